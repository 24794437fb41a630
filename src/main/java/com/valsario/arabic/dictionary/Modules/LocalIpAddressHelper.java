/*
 * Walks interfaces and their addresses in the order the system lists them and returns the first
 * address that is not loopback and is IPv4.
 */
package com.valsario.arabic.dictionary.Modules;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The device's own IPv4 address on its network, sent with payment orders.
 */
public class LocalIpAddressHelper {

    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // A raw address of 4 bytes is IPv4; IPv6 addresses have 16.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            // getNetworkInterfaces can return null, which makes Collections.list throw
            // NullPointerException; that is caught here too.
            e.printStackTrace();
        }
        // Falls back to the loopback text when no address matched or the lookup failed.
        return "127.0.0.1";
    }
}
