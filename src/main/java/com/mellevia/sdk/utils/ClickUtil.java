/*
 * Debounces taps with one static timestamp shared by every caller; the first call always passes,
 * since lastClickTime starts at 0.
 */
package com.mellevia.sdk.utils;

public class ClickUtil {
    // 两次点击按钮之间的点击间隔不能少于500毫秒
    private static final int MIN_CLICK_DELAY_TIME = 500;
    private static long lastClickTime;

    public static boolean isOnceClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            flag = true;
        }
        // The timestamp is updated on rejected calls too, so taps at 1000, 1300 and 1700 ms return
        // true, false, false.
        lastClickTime = curClickTime;
        return flag;
    }
}
