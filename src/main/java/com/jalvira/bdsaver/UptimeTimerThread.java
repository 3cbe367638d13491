package com.jalvira.bdsaver;

import util.helper;

/**
 * Session timer of MyVpnService_new_SSL_HA, as UptimeMonitor is for MyVpnService_SONALI: a helper
 * tick every 5 s and the periodic task every 48 ticks, until interrupted.
 */
class UptimeTimerThread extends Thread {
	final MyVpnService_new_SSL_HA service;

	UptimeTimerThread(MyVpnService_new_SSL_HA service) {
		this.service = service;
	}

	@Override
	public void run() {
		try {
			while (true) {
				Thread.sleep(5000);
				helper.tick();
				service.lastRunTime = service.lastRunTime + 1;
				if (service.lastRunTime == 48) {
					service.lastRunTime = 0;
					helper.periodicTask();
				}
			}
		} catch (Exception e) {
			return;
		}
	}
}
