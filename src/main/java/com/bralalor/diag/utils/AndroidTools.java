/*
 * Reads the app's version code and name from the package manager, and builds a MAC address by
 * first choosing a local IPv4 address and then asking that address's network interface for its
 * hardware address. getMacAddress depends on getLocalInetAddress, while the two version getters
 * work independently. Each method returns a fallback (0, an empty string or null) instead of
 * throwing.
 */
package com.bralalor.diag.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Utility class to get data from the android device such as software version,
 * network ip/mac addresses.
 */

public class AndroidTools {

    /**
     * Used only by the two version getters; the network methods print stack traces instead.
     */
    private static Logger logger = LogManager.getLogger(AndroidTools.class);

    /**
     * get App versionCode
     * @param context
     * @return
     */
    public static long getAppVersionCode(Context context) {
        long appVersionCode = 0;
        try {
            PackageInfo packageInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // API 28 and later expose the long version code, whose upper 32 bits hold the major
            // version; older releases only have the int field.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                appVersionCode = packageInfo.getLongVersionCode();
            } else {
                appVersionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            logger.error(e.getMessage());
        }
        return appVersionCode;
    }

    /**
     * get App versionName
     * @param context
     * @return
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pi=context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logger.error(e.getMessage());
        }
        return versionName;
    }

    /**
     * Get IP address
     */
    protected static InetAddress getLocalInetAddress() {
        InetAddress ip = null;
        try {
            // List of all network interfaces on the device
            Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces();

            // Iterate all network interfaces
            while(enNetI.hasMoreElements()) {
                NetworkInterface netI = enNetI.nextElement();

                // Iterate all IP addresses for a given interface
                Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses();
                while(enumIpAddr.hasMoreElements()) {
                    // Get IP address (exclude loopback address & ipv6 addresses)
                    ip = enumIpAddr.nextElement();
                    // Keeps an address only if it is not loopback and its text has no colon, which
                    // excludes IPv6 forms; a rejected candidate is reset to null, so only the
                    // break leaves ip set when the inner loop ends.
                    if(!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1) {
                        break;
                    } else {
                        ip = null;
                    }
                }
                if(ip != null) break;
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * Get MAC Address
     */
    public static String getMacAddress() {
        byte[] macByte;
        try {
            // A null from getLocalInetAddress or a null hardware address ends in an exception that
            // the catch below turns into a null result.
            macByte = NetworkInterface.getByInetAddress(getLocalInetAddress()).getHardwareAddress();
            StringBuffer strMacBuf = new StringBuffer();
            for(int i = 0; i < macByte.length; i++) {
                // Masking with 0xFF drops sign extension and single digits get a leading zero, so
                // bytes 0A 1B give 0a1b, uppercased at the end to 0A1B with no separators.
                String str = Integer.toHexString(macByte[i] & 0xFF);
                if(str.length() == 1) {
                    str =  "0"+ str;
                }
                strMacBuf.append(str);
            }
            return strMacBuf.toString().toUpperCase();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
