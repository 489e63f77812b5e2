/*
 * Handles the SDK's files: the channel number carried in an entry name inside the installed APK,
 * the device-number file for each appId, and the html bundle unpacked from assets into internal
 * storage. getChannelInfo parses what getPlanID finds. getDeviceFile picks the device file's
 * location again on every read and save. readDeviceFile and saveDeviceFile therefore agree only
 * while the storage conditions it checks stay the same. Helpers log errors instead of throwing,
 * except unZip, which passes IOExceptions to its caller.
 */
package com.mellevia.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.mellevia.sdk.moduel.account.ChannelInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * 文件操作：渠道文件、设备号文件、html 包的解压与读写。
 */
public class FileUtil {
    private static final String TAG = FileUtil.class.getSimpleName();
    /**
     * 渠道文件：APK 的 META-INF 下名为 前缀+渠道号 的条目
     */
    private static final String CHANNEL_ENTRY_PREFIX = "META-INF/cwchannel_";
    /**
     * 外部存储上存放设备号文件的文件夹
     */
    private static final String DEVICE_DIR_NAME = ".com.cwsdk.dn";
    /**
     * Each appId gets its own file, e.g. dn_1001 for appId 1001.
     */
    private static final String DEVICE_FILE_PREFIX = "dn_";
    /**
     * 内部存储上 html 包的解压目录
     */
    private static final String HTML_DIR_NAME = "cwsdk_html";

    /**
     * 从安装包读取渠道号（META-INF/cwchannel_&lt;渠道号&gt;），没有则返回 null。
     */
    public static String getPlanID(Context context) {
        ZipFile zipFile = null;
        try {
            // The installed APK is itself a zip, so the channel is found in an entry's name, not
            // its content.
            zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(CHANNEL_ENTRY_PREFIX)) {
                    // Only the first matching entry counts: META-INF/cwchannel_1001 yields "1001".
                    return name.substring(CHANNEL_ENTRY_PREFIX.length());
                }
            }
        } catch (Exception e) {
            LogUtil.errorLog(TAG, "getPlanID:" + e.getMessage());
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * 渠道信息：渠道号取自安装包的渠道文件；没有渠道文件时为空的 ChannelInfo。
     */
    public static ChannelInfo getChannelInfo(Context context) {
        ChannelInfo info = new ChannelInfo();
        String planId = getPlanID(context);
        // The trimmed string channel is always set. The numeric id is set only when the whole
        // string parses, so "1001" fills both and "abc" leaves the id at ChannelInfo's default.
        if (!TextUtils.isEmpty(planId)) {
            planId = planId.trim();
            info.setUCchannel(planId);
            try {
                info.setChannelID(Integer.parseInt(planId));
            } catch (NumberFormatException e) {
                LogUtil.errorLog(TAG, "getChannelInfo:" + e.getMessage());
            }
        }
        return info;
    }

    /**
     * 读取某个 appId 保存的设备号，没有则返回 null。
     */
    public static String readDeviceFile(Context context, int appId) {
        // Returns the content exactly as stored, without trimming, or null when there is no file
        // at the location getDeviceFile picks now.
        return readTxtFile(getDeviceFile(context, appId).getAbsolutePath());
    }

    /**
     * 把设备号写入该 appId 的设备号文件，失败只记日志。
     */
    public static void saveDeviceFile(Context context, String deviceNo, int appId) {
        File file = getDeviceFile(context, appId);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream out = null;
        try {
            // Opening without append replaces any earlier number for this appId. A null deviceNo
            // fails inside the try and is only logged.
            out = new FileOutputStream(file);
            out.write(deviceNo.getBytes("UTF-8"));
        } catch (Exception e) {
            LogUtil.errorLog(TAG, "saveDeviceFile:" + e.getMessage());
        } finally {
            close(out);
        }
    }

    /**
     * Like UserDatabase: on external storage when it is mounted, the write permission is granted
     * and targetSdkVersion is at most O, so the number survives a reinstall; otherwise in the app's
     * own files directory.
     */
    private static File getDeviceFile(Context context, int appId) {
        File dir = context.getFilesDir();
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        boolean hasPermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        // All three conditions must hold for external storage, so targetSdkVersion 28 uses
        // internal storage even with the permission granted. A number saved externally is not
        // found once the permission is revoked or the storage is unmounted.
        if (targetSdkVersion <= Build.VERSION_CODES.O && hasPermission
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = new File(Environment.getExternalStorageDirectory(), DEVICE_DIR_NAME);
        }
        return new File(dir, DEVICE_FILE_PREFIX + appId);
    }

    /**
     * html 包的解压目录，以分隔符结尾
     */
    public static String getHtmlSavePath(Context context) {
        // The trailing separator lets callers append a relative name directly.
        return context.getFilesDir().getAbsolutePath() + File.separator + HTML_DIR_NAME + File.separator;
    }

    /**
     * 删除文件或整个目录
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children go first because a directory can only be deleted once it is empty. A failed
        // delete is silently ignored.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * 读取文本文件的全部内容（UTF-8，原样返回），文件不存在或读取失败返回 null。
     */
    public static String readTxtFile(String path) {
        File file = new File(path);
        // isFile is false for directories as well as for missing paths, so both give null.
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding after all bytes are gathered keeps a multi-byte UTF-8 character intact even
            // when it is split across buffer reads.
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtil.errorLog(TAG, "readTxtFile:" + e.getMessage());
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * 把 assets 下的 zip 包解压到 outPath。Entries keep their paths inside the zip, so a bundle
     * whose top folder has the zip's own name unpacks to outPath/&lt;zip name&gt;/, where
     * HtmlHandle looks for it.
     *
     * @param assetName assets 下 zip 的相对路径
     * @param outPath   解压目录
     */
    public static void unZip(Context context, String assetName, String outPath) throws IOException {
        File outDir = new File(outPath);
        if (!outDir.exists()) {
            outDir.mkdirs();
        }
        ZipInputStream zipIn = new ZipInputStream(context.getAssets().open(assetName));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zipIn.getNextEntry()) != null) {
                // Entry names are resolved under outDir and existing files are overwritten, so
                // unpacking again refreshes the bundle in place.
                File target = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are made here too, because a zip may list a file without a
                // separate entry for its directory.
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream out = new FileOutputStream(target);
                try {
                    int len;
                    // A read on the zip stream ends at the current entry, so this copies one file
                    // and the outer loop moves to the next entry.
                    while ((len = zipIn.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zipIn.close();
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
