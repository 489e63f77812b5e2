/*
 * Installs the HTML bundle shipped in the assets folder CWSDK/Html into local storage and checks
 * any existing install. The constructor takes the first asset entry's name as the version, then
 * records savePath plus that name as the HTML folder in SdkSession. needCopyHtmlZip reports
 * whether the unpacked folder is missing, stale or incomplete, and deletes a saved entry whose
 * name differs. copyAssetHtml unzips the asset into savePath and returns a status code.
 * Completeness rests on version.txt files, each listing with commas what its folder must contain.
 */
package com.mellevia.sdk.local;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mellevia.sdk.api.FjdException;
import com.mellevia.sdk.utils.FileUtil;
import com.mellevia.sdk.utils.LogUtil;

import java.io.File;
import java.io.IOException;

public class HtmlHandle {
    private static final String TAG = HtmlHandle.class.getSimpleName();
    /**
     * Only copyAssetHtml returns these codes.
     */
    public static final int ERROR_NO_SPACE = 1;
    public static final int ERROR_UNZIP = 2;//解压html包失败
    private static final String ASSET_DIR = "CWSDK/Html";
    private static final String VERSION_FILE = "version.txt";
    private Context mContext;
    private String savePath;
    private String mVersion;

    public HtmlHandle(Context context) {
        mContext = context;
        savePath = FileUtil.getHtmlSavePath(context);
        // mVersion must be known before the next line builds the HTML folder path, because that
        // path ends in it.
        mVersion = getHtmlZipName();
        SdkSession.getInstance().saveHtmlDir(savePath + mVersion + File.separator);
    }

    private String getHtmlZipName() {
        try {
            String[] files = mContext.getAssets().list(ASSET_DIR);
            // getName keeps only the last path part. An empty asset list fails the index and, like
            // a failed listing, is rethrown as FjdException, so the constructor throws when the
            // bundle is absent.
            return new File(files[0]).getName();
        } catch (Exception e) {
            LogUtil.errorLog(TAG, "getHtmlZipName:" + e.getMessage());
            throw new FjdException("assets目录下是否放置" + ASSET_DIR + "下的文件");
        }
    }

    public boolean needCopyHtmlZip() {
        File dir = new File(savePath);
        if (!dir.exists()) {
            return true;
        } else {
            String[] arr = dir.list();
            if (arr == null || arr.length == 0) {
                return true;
            }
            // Only the first listed entry is compared with the asset name. A match is then checked
            // for completeness, while any other name is deleted and a copy requested; for example,
            // a saved v1 against an asset v2 deletes v1 and returns true.
            if (arr.length > 0) {
                String name = arr[0];
                int result = name.compareTo(mVersion);
                if (result == 0) {
                    return checkDirNeedUpdate(savePath + mVersion);
                } else {
                    //是新版本，需要更新
                    FileUtil.deleteFile(new File(savePath + name));
                    return true;
                }
            } else {
                return true;
            }
        }
    }

    public boolean checkDirNeedUpdate(String parentDir) {
        // An empty or unreadable folder needs a copy; otherwise the version.txt check decides.
        String[] arr = new File(parentDir).list();
        if (arr == null || arr.length == 0) {
            return true;
        } else {
            return !verifyHtmlFiles(parentDir);
        }

    }


    private boolean verifyHtmlFiles(String parentDir) {
        // Each name in this folder's version.txt must exist. A directory is checked recursively
        // and so needs its own version.txt, and a file must be non-empty. For the content
        // index.html,js this needs a non-empty index.html and a js folder that passes the same
        // test. Names are used as written, spaces included.
        File version = new File(parentDir, VERSION_FILE);
        if (!version.exists()) {
            return false;
        }
        String[] fileList = readVersion(version.getAbsolutePath());
        if (fileList == null) {
            return false;
        }
        for (String path : fileList) {
            File file = new File(parentDir, path);
            if (file.isDirectory()) {
                boolean result = verifyHtmlFiles(file.getAbsolutePath());
                if (!result) {
                    return false;
                }
            } else {
                if (!file.exists() || file.length() == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    // 读取版本文件中以逗号分隔的文件列表，为空时返回null
    private String[] readVersion(String absolutePath) {
        String content = FileUtil.readTxtFile(absolutePath);
        if (!TextUtils.isEmpty(content)) {
            String[] files = content.split(",");
            if (files != null && files.length > 0) {
                return files;
            }
        }
        return null;
    }

    /**
     * Returns 0 on success, ERROR_NO_SPACE when the IOException message mentions ENOSPC and
     * ERROR_UNZIP for any other IOException.
     */
    public int copyAssetHtml() {
        //解压html包到指定路径
        try {
            LogUtil.debugLog(TAG, "copyAssetHtml unZip");
            // The archive is unpacked under savePath, the folder that needCopyHtmlZip lists.
            FileUtil.unZip(mContext, ASSET_DIR + File.separator + mVersion, savePath);
            LogUtil.debugLog(TAG, "copyAssetHtml unZip end");
        } catch (IOException e) {
            LogUtil.errorLog(TAG, "copyAssetHtml:" + e.getMessage());
            Log.e("ch", "chcopyHtml " + e.getMessage());
            // String.valueOf turns a null message into the text null, so this check cannot throw,
            // and such a failure counts as ERROR_UNZIP.
            if (String.valueOf(e.getMessage()).contains("ENOSPC")) {
                return ERROR_NO_SPACE;
            }
            return ERROR_UNZIP;
        }
        return 0;
    }
}
