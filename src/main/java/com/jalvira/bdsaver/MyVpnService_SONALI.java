package com.jalvira.bdsaver;

import android.net.VpnService;

/**
 * Service variant whose session timer is UptimeMonitor.
 * Nothing in the app starts it; it holds only the members those threads use.
 */
public class MyVpnService_SONALI extends VpnService {
    int tickCounter;
    long elapsedSeconds;
}
