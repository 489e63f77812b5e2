/*
 * Masks phone numbers for display and opens QQ and WeChat from the account screens. Every launch
 * goes through open, which asks the package manager whether any activity takes the intent before
 * starting it. Starting only after that check turns a missing app into a false return instead of
 * an exception.
 */
package com.mellevia.sdk.moduel.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mellevia.sdk.utils.LogUtil;

/**
 * Phone number masking and the jumps into QQ and WeChat. callQQ and callQQClub report false when
 * no installed app takes the link, so the caller can copy the contact instead.
 */
public class SocialHelper {

    /**
     * 13812345678 -> 138****5678; a number shorter than 7 characters is returned as it is.
     */
    public static String getMosaicPhone(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() < 7) {
            return phone;
        }
        // Keeps the first three characters and everything from index 7 on: 13812345678 gives "138"
        // + "****" + "5678", and a seven-character number such as 1234567 becomes 123****.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * 打开QQ与客服聊天
     */
    public static boolean callQQ(Context context, String qq) {
        // An empty QQ number gives false without trying a launch.
        if (TextUtils.isEmpty(qq)) {
            return false;
        }
        return open(context, new Intent(Intent.ACTION_VIEW,
                Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq)));
    }

    /**
     * 打开QQ加群页面
     */
    public static boolean callQQClub(Context context, String key) {
        return open(context, new Intent(Intent.ACTION_VIEW,
                Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key)));
    }

    /**
     * 打开微信
     */
    public static void openWechat(Context context) {
        // A null launch intent means WeChat's package has nothing to launch; the method then does
        // nothing, and the caller gets no result either way.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (intent != null) {
            open(context, intent);
        }
    }

    private static boolean open(Context context, Intent intent) {
        // Null means no installed app handles the intent, and the false return lets callers fall
        // back.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        try {
            // The context need not be an Activity, and starting an activity from any other context
            // requires the new-task flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtil.errorLog("open " + intent + " failed: " + e);
            return false;
        }
    }
}
