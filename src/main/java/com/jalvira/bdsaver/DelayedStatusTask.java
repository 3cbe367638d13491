package com.jalvira.bdsaver;

import util.helper;

/**
 * Posted by StatusReceiver half a second after a state-1 broadcast: refreshes the remaining time on
 * the main screen, under connectLock as refreshTimeLeft requires.
 */
class DelayedStatusTask implements Runnable {
	final StatusReceiver receiver;

	DelayedStatusTask(StatusReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		synchronized (helper.connectLock) {
			receiver.activity.refreshTimeLeft();
		}
	}
}
