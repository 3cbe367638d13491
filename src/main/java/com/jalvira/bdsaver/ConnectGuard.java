package com.jalvira.bdsaver;

import util.helper;

/**
 * Posted 5 s after connect claims connectStarted. It releases the claim, so the next connect can
 * run; a second tap within those 5 s still returns silently.
 */
class ConnectGuard implements Runnable {

    ConnectGuard(MainActivity activity) {
    }

    @Override
    public void run() {
        synchronized (helper.stateLockObj) {
            helper.connectStarted = false;
        }
    }
}
