/*
 * Installs an APK, reads its versionCode, and reads a float version from a zip entry. Installation
 * builds an ACTION_VIEW intent with the package-archive MIME type. Reading the versionCode parses
 * the archive through PackageManager. Reading the zip entry streams it into
 * XmlUtil.parseSourceInfo.
 */
package com.mellevia.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.mellevia.sdk.moduel.init.SourceInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkUtil {

    /*
    * 安装APK
    * */
    public static void installApk(Context context, String apkPath) {
        // From Android 7 a file URI in an intent throws FileUriExposedException, so the installer
        // gets a content URI from the FileProvider and the right to read it.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(apkPath))
                : Uri.fromFile(new File(apkPath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Without NEW_TASK, starting an activity from a context that is not an Activity throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The URI needs an authority of the form packageName + ".fileprovider" registered in the
        // manifest, otherwise FileProvider rejects the file before this point.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 获取APK文件的版本号
     */
    public static int getVersionCode(final Context context, final String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, 0);
        // A path that can't be parsed as a package gives null here, which is reported as version
        // 0.
        if (packageInfo == null) return 0;

        return packageInfo.versionCode;
    }


    private static float readZipEntry(ZipFile zipfile, ZipEntry zipentry) {
        InputStream inputstream = null;
        // Is returned unchanged when the entry can't be read or holds no SourceInfo.
        float version = 0f;
        try {
            inputstream = zipfile.getInputStream(zipentry);
            SourceInfo sourceInfo = XmlUtil.parseSourceInfo(inputstream);
            if (sourceInfo != null) {
                version = sourceInfo.version;
            }
        } catch (IOException e) {
        } finally {
            // Closing happens in finally, whatever the parse outcome, and an IOException from
            // close is ignored.
            if (inputstream != null) {
                try {
                    inputstream.close();
                } catch (IOException e) {
                }
            }
        }
        return version;
    }

}
