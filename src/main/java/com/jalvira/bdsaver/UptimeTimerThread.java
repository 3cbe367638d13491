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
				service.tickCount = service.tickCount + 1;
				if (service.tickCount == 48) {
					service.tickCount = 0;
					helper.periodicTask();
				}
			}
		} catch (Exception e) {
			return;
		}
	}
}
