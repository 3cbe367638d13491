package com.jalvira.bdsaver;

import java.util.Locale;

import util.helper;

/**
 * Runs on the UI thread for UptimeMonitor: shows the session's elapsed time as h:mm:ss.
 */
class UptimeDisplayUpdater implements Runnable {
	final UptimeMonitor monitor;

	UptimeDisplayUpdater(UptimeMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void run() {
		long seconds = monitor.service.elapsedSeconds;
		if (helper.titleText != null) {
			helper.titleText.setText(String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
		}
	}
}
