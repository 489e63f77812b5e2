/*
 * Collects device identifiers for the SDK: a random device number, the IMEI, the SIM operator code
 * and the MAC address from four independent sources. It also hides the soft keyboard. Every getter
 * catches its own failures and returns a fallback: an empty string for IMEI and operator, null for
 * the MAC sources. A caller can therefore try the MAC sources one after another until one gives a
 * value.
 */
package com.mellevia.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * 设备信息：设备号、IMEI、运营商、MAC 地址，以及收起软键盘。
 */
public class DeviceUtil {

    /**
     * 生成一个新的设备号（32位十六进制）。LocalDataLoader keeps it in a file, so it is only
     * generated when none was saved before.
     */
    public static String getDeviceNo(Context context) {
        // Each call returns a new value: a random UUID with its four hyphens removed leaves 32 hex
        // characters, and nothing here remembers an earlier number.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * IMEI，需要 READ_PHONE_STATE 权限；取不到时返回空串。
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        // A missing permission or a null TelephonyManager raises an exception that is caught here,
        // so the caller only ever gets a string.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 运营商代码（MCC+MNC，如 46000）；没有 SIM 卡时返回空串。
     */
    public static String getOperators(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm.getSimOperator();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 收起 view 所在窗口的软键盘
     */
    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * MAC 来源一：WifiManager
     */
    @SuppressLint("HardwareIds")
    public static String getMacFromWifiManager(Context context) {
        try {
            // The Wi-Fi service comes from the application context; a null connection info or any
            // exception gives null.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            return info == null ? null : info.getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * MAC 来源二：wlan0 网络接口的硬件地址
     */
    public static String getMacFromWlan0Interface() {
        try {
            // Only the interface named wlan0, in any letter case, is used, and the first match
            // returns at once: an empty hardware address there gives null without looking further.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                return formatMac(nif.getHardwareAddress());
            }
        } catch (Exception e) {
            LogUtil.errorLog("DeviceUtil", "getMacFromWlan0Interface:" + e.getMessage());
        }
        return null;
    }

    /**
     * MAC 来源三：/sys/class/net/wlan0/address
     */
    public static String getMacFromWlan0File() {
        return readFirstLine("/sys/class/net/wlan0/address");
    }

    /**
     * MAC 来源四：/sys/class/net/eth0/address
     */
    public static String getMacFromEth0File() {
        return readFirstLine("/sys/class/net/eth0/address");
    }

    /**
     * Turns address bytes into upper-case hex pairs joined by colons. %X prints a byte unsigned,
     * so bytes {0x02, 0xAB} give "02:AB". Null or empty input gives null.
     */
    private static String formatMac(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /**
     * Returns the first line, trimmed, or null when the file is missing, unreadable or empty. The
     * reader is closed on every path, and a failure to close is ignored.
     */
    private static String readFirstLine(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line = reader.readLine();
            return line == null ? null : line.trim();
        } catch (Exception e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
