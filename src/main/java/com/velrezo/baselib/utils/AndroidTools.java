/*
 * Reads the app's version code and name from the package manager, and finds a MAC address for the
 * device. getMacAddress first calls getLocalInetAddress to pick an interface address, then asks
 * for that interface's hardware address. Every method catches its own failures and returns a
 * fallback: 0, an empty string or null.
 */
package com.velrezo.baselib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class AndroidTools {//Android工具

    private static final String TAG = "AndroidTools";

    /**
     * 获取应用的版本号
     *
     * @param ctx
     * @return
     */
    public static long getAppVersionCode(Context ctx) {
        // Stays 0 if the package lookup fails.
        long versionCode = 0;
        try {
            PackageInfo packageInfo = ctx.getApplicationContext().getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            // From API 28 the long form is read; older levels read the int field, widened to long.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }

        return versionCode;
    }

    public static String getAppVersionName(Context ctx) {
        // Returned as is when the package lookup fails.
        String versionName = "";

        try {
            PackageInfo packageInfo = ctx.getApplicationContext().getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return versionName;
    }

    /**
     * 获取IP
     *
     * @return
     */
    protected static InetAddress getLocalInetAddress() {
        // Returns the first address that is not loopback and has no ':' in its text form, which
        // rules out IPv6. Returns null if no address qualifies or the interface list cannot be
        // read.
        InetAddress ip = null;
        //列举
        try {
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
            while (en_netInterface.hasMoreElements()) {
                NetworkInterface ni = en_netInterface.nextElement();//得到下一个网卡
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();//得到这个网卡的ip
                while (en_ip.hasMoreElements()) {
                    // A rejected address is reset to null, so ip is non-null after this loop only
                    // when a match broke out of it.
                    ip = en_ip.nextElement();
                    if (!ip.isLoopbackAddress()
                            && ip.getHostAddress().indexOf(":") == -1)
                        break;
                    else
                        ip = null;
                }
                // Stops at the first interface that supplied a match.
                if (ip != null)
                    break;
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * Builds uppercase hex with no separators, two digits per byte. For example, bytes 0x0A and
     * 0xFF give "0AFF".
     */
    public static String getMacAddress() {
        String macStr =null;
        byte[] macBytes;

        try {
            // Any exception along this chain, such as one caused by having no local address, is
            // printed and leaves the result null.
            macBytes = NetworkInterface.getByInetAddress(getLocalInetAddress()).getHardwareAddress();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < macBytes.length; i++) {
                // The mask treats the byte as 0–255, so 0x0A becomes "a" and is then padded to
                // "0a".
                String temp = Integer.toHexString(macBytes[i] & 0xFF);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                sb.append(temp);
            }
            macStr=sb.toString().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macStr;
    }

}
