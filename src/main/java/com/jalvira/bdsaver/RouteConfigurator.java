package com.jalvira.bdsaver;

/**
 * The split-tunnel rules of VpnAppRules under the name MyVpnService_One_Minute uses.
 */
public class RouteConfigurator extends VpnAppRules {
}
