package com.dradario.network.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.net.URI;

/**
 * Address helpers of the network layer.
 */
public final class Utils {

    /**
     * "host:port" with an IPv6 host put in brackets ("::1:80" gives "[::1]:80"); with hostOnly,
     * just the host.
     */
    public static String formatAddress(String hostPort, boolean hostOnly) {
        // The last colon splits off the port, so an IPv6 host stays whole. Input with no colon
        // throws StringIndexOutOfBoundsException.
        int colon = hostPort.lastIndexOf(':');
        String host = hostPort.substring(0, colon);
        // A host that already has brackets, as in "[::1]:80", is left as it is.
        if (host.indexOf(':') >= 0 && !host.startsWith("[")) {
            host = "[" + host + "]";
        }
        return hostOnly ? host : host + hostPort.substring(colon);
    }

    /** The base URL of an address, in the scheme of the server setting (api.url). */
    public static String toHttpUrl(String address) {
        return URI.create(ServerConfig.apiUrl()).getScheme() + "://" + address;
    }

    /** Whether the device is on a network in China (the network's country code is CN). */
    public static boolean isChinaIp() {
        TelephonyManager telephony = (TelephonyManager) com.blankj.utilcode.util.Utils.getApp()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service counts as not CN.
        return telephony != null && "cn".equalsIgnoreCase(telephony.getNetworkCountryIso());
    }
}
