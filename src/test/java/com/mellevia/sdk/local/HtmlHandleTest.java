/*
 * Checks the html bundle's lifecycle. Constructing HtmlHandle points SdkSession's html dir at the
 * current versioned folder and removes an older one. copyAssetHtml unpacks the assets.
 * needCopyHtmlZip reports whether the unpacked files still match version.txt. The second test
 * covers HtmlAssetInstaller and the unzip error code of both classes.
 */
package com.mellevia.sdk.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mellevia.sdk.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The html bundle: unpacked once, checked against version.txt, a stale version replaced. */
@RunWith(RobolectricTestRunner.class)
public class HtmlHandleTest {

    @Test
    public void bundleIsUnpackedCheckedAndReplaced() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = new File(FileUtil.getHtmlSavePath(app));
        // A folder for a lower bundle number, expected to be gone once HtmlHandle is constructed.
        File old = new File(root, "fjd_html_0.zip");
        old.mkdirs();

        HtmlHandle handle = new HtmlHandle(app);
        String dir = SdkSession.getInstance().getHtmlDir();
        // The html dir is the save path plus the current bundle name and a trailing separator, for
        // example root/fjd_html_1.zip/.
        assertEquals(root.getPath() + File.separator + "fjd_html_1.zip" + File.separator, dir);
        assertTrue(handle.needCopyHtmlZip());
        assertFalse(old.exists());

        // 0 is the success code. Afterwards the files match version.txt, so no copy is needed.
        assertEquals(0, handle.copyAssetHtml());
        assertTrue(new File(dir, "Kefu.html").length() > 0);
        assertFalse(handle.needCopyHtmlZip());

        // Truncating Notice.html to zero bytes makes the check report a copy as needed again.
        new FileOutputStream(new File(dir, "Notice.html")).close();
        assertTrue(handle.needCopyHtmlZip());
    }

    @Test
    public void aFailedUnpackOrAnEmptyFileListIsNoGoodBundle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File unpacked = new File(app.getFilesDir(), "unpacked");
        unpacked.mkdirs();
        // A version.txt with no entries counts as a folder that needs updating.
        new FileOutputStream(new File(unpacked, "version.txt")).close();
        assertTrue(new HtmlAssetInstaller(app).checkDirNeedUpdate(unpacked.getPath()));

        // a file where the html folder belongs: nothing can be unpacked
        File root = new File(FileUtil.getHtmlSavePath(app));
        root.getParentFile().mkdirs();
        // A plain file at the html root path blocks creating the folder, so both unpackers return
        // their ERROR_UNZIP code.
        new FileOutputStream(root).close();
        assertEquals(HtmlHandle.ERROR_UNZIP, new HtmlHandle(app).copyAssetHtml());
        assertEquals(HtmlAssetInstaller.ERROR_UNZIP, new HtmlAssetInstaller(app).copyAssetHtml());
    }
}
