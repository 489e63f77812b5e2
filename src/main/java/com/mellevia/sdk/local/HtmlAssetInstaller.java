/*
 * Installs an html bundle, shipped as a zip in the app's assets, into the local html save path and
 * checks whether the installed copy is complete. The constructor takes the zip name from the first
 * entry of the asset directory and at once hands the extracted directory path, root plus zip name,
 * to SdkSession2, before any unzipping happens. checkHtmlCache returns true when the installed
 * copy is absent, a stale entry was removed, or the current copy fails verification against the
 * comma-separated lists in version.txt. copyAssetHtml unzips the asset into the root and returns 0
 * or an error code.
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

public class HtmlAssetInstaller {
    private static final String TAG = HtmlAssetInstaller.class.getSimpleName();
    private static final String ASSET_HTML_DIR = "CWSDK/Html";//assets目录下html包所在的目录
    private static final String VERSION_FILE_NAME = "version.txt";
    private Context context;
    private String htmlRootDir;
    private String htmlZipName;

    /**
     * Error codes returned by copyAssetHtml; success is 0, which differs from both.
     */
    public static final int ERROR_NO_SPACE=1;//装载assets目录下的html出现空间不足错误
    public static final int ERROR_UNZIP=2;//装载assets目录下的html解压失败

    public HtmlAssetInstaller(Context context) {
        this.context = context;
        htmlRootDir=FileUtil.getHtmlSavePath(context);
        htmlZipName = getHtmlZipName();
        //把html目录路径设置进会话
        SdkSession2.getInstance().saveHtmlDir(htmlRootDir + htmlZipName + File.separator);
    }

    private String getHtmlZipName() {
        try {
            // An empty asset directory makes files[0] throw, which the catch logs before the
            // constructor fails with FjdException.
            String[] files = context.getAssets().list(ASSET_HTML_DIR);
            return new File(files[0]).getName();
        } catch (Exception e) {
            LogUtil.errorLog(TAG, "getHtmlZipName:" + e.getMessage());
        }
        throw new FjdException("assets目录下是否放置CWSDK/Html下的文件");
    }

    /**
     * 根据version.txt中的文件列表验证目录是否完整
     * */
    private boolean verifyHtmlFiles(String dirPath) {
        // Each directory needs its own version.txt. Without one, or with an empty one, that
        // directory fails verification.
        File versionfile=new File(dirPath,VERSION_FILE_NAME);
        if(!versionfile.exists()){
            return false;
        }
        String[] fileNames = readFileList(versionfile.getAbsolutePath());
        if(fileNames==null){
            return false;
        }
        for(String name:fileNames){
            File file=new File(dirPath,name);
            // A listed name that does not exist is not a directory, so it falls to the file check
            // and fails there; directories recurse into their own version.txt.
            if(file.isDirectory()){
                if(!verifyHtmlFiles(file.getAbsolutePath())){
                    return false;
                }
            }else{
                if(!file.exists()||file.length()==0){
                    return  false;
                }
            }
        }
        return true;
    }

    /***
     * 读取版本文件中以逗号分隔的文件列表
     * */
    private String[] readFileList(String versionFilePath) {
        String content= FileUtil.readTxtFile(versionFilePath);
        if(!TextUtils.isEmpty(content)){
            // split drops trailing empty parts and keeps spaces: "a.js,b.css," gives two names, "
            // b.css" keeps its leading space, and "," gives an empty array, which makes this
            // return null.
            String[] fileNames=content.split(",");
            if(fileNames!=null&&fileNames.length>0){
                return fileNames;
            }
        }
        return null;
    }

    /**
     * 解压
     * */
    public int copyAssetHtml() {
        try {
            String zipAssetPath = ASSET_HTML_DIR + File.separator + htmlZipName;
            LogUtil.debugLog(TAG, "copyAssetHtml unZip");
            FileUtil.unZip(context, zipAssetPath, htmlRootDir);
            LogUtil.debugLog(TAG, "copyAssetHtml unZip end");
        } catch (IOException e) {
            LogUtil.errorLog(TAG, "copyAssetHtml:" + e.getMessage());
            Log.e("ch","chcopyHtml "+e.getMessage());
            // ENOSPC gets its own code; any other IO failure returns ERROR_UNZIP.
            if(String.valueOf(e.getMessage()).contains("ENOSPC")){
               return ERROR_NO_SPACE;
            }
            // String.valueOf turns a null message into the text "null", so a failure without a
            // message returns ERROR_UNZIP instead of throwing.
            return ERROR_UNZIP;
        }
        return 0;
    }

    public boolean checkDirNeedUpdate(String dirPath) {
        File file=new File(dirPath);
        String[] fileNames=file.list();
        // A missing directory makes list return null, which is treated the same as an empty one.
        if(fileNames==null||fileNames.length==0){
            return true;
        }

        return !verifyHtmlFiles(dirPath);
    }

    /**
     * 删除缓存：检测缓存包是否跟assets下的一致，不一致则删除
     * */
    public boolean checkHtmlCache() {
        // Returns true when there is no root, the root is empty, or a stale entry was just
        // deleted. Otherwise it returns the result of checkDirNeedUpdate for the current zip.
        File htmlRootFile=new File(htmlRootDir);
        if(!htmlRootFile.exists()){
            return true;
        }
        String[] fileNames= htmlRootFile.list();
        if(fileNames==null||fileNames.length==0){
            return true;
        }
        if(fileNames.length>0){
            // Only the first entry is examined, and File.list gives no guaranteed order, so with
            // several entries the one checked or deleted may vary.
            String name= fileNames[0];
            if(name.compareTo(htmlZipName)==0){
                return checkDirNeedUpdate(htmlRootDir+htmlZipName);
            }else{
                // After deleting a differently named entry the method returns true; any further
                // entries stay until later calls.
                FileUtil.deleteFile(new File(htmlRootDir+name));
            }
        }
        return true;

    }
}
