/*
 * Builds a multi-line debug summary and shows it in a CWToast. The summary holds the SDK version,
 * the package name, the app's version name and code, the SourceInfo fields from SdkSession2's init
 * config, and the app id and key. Each optional section is left out when its source is null, so
 * the toast still appears with the remaining lines.
 */
package com.mellevia.sdk.moduel.logout;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mellevia.sdk.local.SdkSession2;
import com.mellevia.sdk.moduel.init.SourceInfo;
import com.mellevia.sdk.widget.CWToast;

public class DebugInfoHelper {

    /**
     * 版本显示
     */
    public static void showMsg(Context context) {
        StringBuilder msg = new StringBuilder();
        SdkSession2 session = SdkSession2.getInstance();
        msg.append("sdk版本(Juhe):" + session.getSdkVersion());
        msg.append("\n游戏包名:" + context.getPackageName());
        PackageInfo pkgInfo = getPackageInfo(context);
        if (pkgInfo != null) {
            msg.append("\n游戏版本Name:").append(pkgInfo.versionName);
            msg.append("\n游戏版本Code:").append(pkgInfo.versionCode);
        }

        // The SourceId, UserId and SourceVersion lines are left out when the session holds no init
        // config.
        SourceInfo entry = session.getInitConfig();
        if (entry != null) {
            msg.append("\nSourceId:" + entry.sourceId);
            msg.append("\nUserId:" + entry.userId);
            msg.append("\nSourceVersion:" + entry.version);
        }
        msg.append("\nAppId:" + session.getAppId());
        msg.append("\nAppKey:" + session.getAppKey());

        CWToast.show(context, msg.toString());
    }

    /**
     * 获取应用程序信息
     */
    private static PackageInfo getPackageInfo(Context context) {
        // Returns null when the lookup throws, and showMsg then leaves out the version name and
        // code.
        PackageInfo pi = null;
        try {
            PackageManager pm = context
                    .getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }
}
