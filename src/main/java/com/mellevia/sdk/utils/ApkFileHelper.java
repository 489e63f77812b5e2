/*
 * Works with APK files on disk. getVersionCode reads the versionCode from an archive without
 * installing it, and installApk hands the file to the system installer. readZipEntry opens one
 * entry of a zip, parses it with XmlUtil.parseSourceInfo and returns the version it finds as a
 * float.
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

/**
 * Same behaviour as ApkUtil, except readZipEntry parses through XmlUtil into SourceInfo.
 */
public class ApkFileHelper {


    /**
     * 获取APK文件的版本号
     */
    public static int getVersionCode(final Context context, final String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, 0);
        // getPackageArchiveInfo returns null when the file is missing or is not a readable
        // package. That case gives 0, which callers cannot tell apart from a real versionCode of
        // 0.
        if (packageInfo == null) return 0;

        return packageInfo.versionCode;
    }

    /**
     * 安装APK
     */
    public static void installApk(Context context, String apkPath) {
        // From Android 7 a file URI in an intent throws FileUriExposedException, so the installer
        // gets a content URI from the FileProvider and the right to read it.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(apkPath))
                : Uri.fromFile(new File(apkPath));
        // The authority built above must match a FileProvider declared in the manifest, or
        // getUriForFile throws and no intent is sent.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets startActivity work even when the context is an Application or Service and
        // not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // This MIME type is what sends the ACTION_VIEW intent to the package installer.
        intent.setDataAndType(uri,
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 读取压缩包条目中的资源版本号
     */
    private static float readZipEntry(ZipFile zipfile, ZipEntry zipentry) {
        InputStream inputstream = null;
        // Stays 0 when the stream can't be opened, when parsing returns null or when an
        // IOException occurs, so 0 means "no version found".
        float version = 0f;
        try {
            inputstream = zipfile.getInputStream(zipentry);
            SourceInfo sourceInfo = XmlUtil.parseSourceInfo(inputstream);
            if (sourceInfo != null) {
                version = sourceInfo.version;
            }
        } catch (IOException e) {
        } finally {
            // The stream is closed in finally, so it is released on success and on IOException,
            // and any error from close is ignored.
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
