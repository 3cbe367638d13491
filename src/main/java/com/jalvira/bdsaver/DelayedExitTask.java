package com.jalvira.bdsaver;

import android.os.Process;

import util.helper;

/**
 * Posted by VpnAppRules.verifySignature when the app's signature does not match: closes the main
 * screen and ends the process.
 */
class DelayedExitTask implements Runnable {

	@Override
	public void run() {
		if (helper.mainActivity != null) {
			helper.mainActivity.finish();
		}
		Process.killProcess(Process.myPid());
	}
}
