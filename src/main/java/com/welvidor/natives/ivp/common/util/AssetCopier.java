package com.welvidor.natives.ivp.common.util;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies bundled assets to files, e.g. the default gift images into the gift folder.
 */
public class AssetCopier {
    private static final String TAG = "AssetCopier";
    private static final String ASSETS_PREFIX = "/assets/";

    /**
     * Copies every file directly in assetDir into destDir (which ends with a separator). Files
     * already there are kept, so downloaded images are not replaced; sub-folders are skipped.
     */
    public static void copyAssets(Context context, String assetDir, String destDir) {
        if (destDir == null) {
            return;
        }
        String[] names;
        try {
            names = context.getAssets().list(assetDir);
        } catch (IOException e) {
            Logger2.error(TAG, "list " + assetDir + " failed", e);
            return;
        }
        if (names == null) {
            return;
        }
        for (String name : names) {
            String destPath = destDir + name;
            if (!new File(destPath).exists()) {
                copyFile(context, assetDir + "/" + name, destPath);
            }
        }
    }

    /**
     * Returns false when the asset is missing (or is a folder) or the file cannot be written.
     */
    public static boolean copyFile(Context context, String assetPath, String destPath) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getAssets().open(assetPath);
            File dest = new File(destPath);
            if (dest.getParentFile() != null && !dest.getParentFile().exists()) {
                dest.getParentFile().mkdirs();
            }
            os = new FileOutputStream(dest);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
            return true;
        } catch (IOException e) {
            Logger2.error(TAG, "copy " + assetPath + " failed", e);
            if (os != null) {
                // a half-written file would pass the exists check of copyAssets later
                closeQuietly(os);
                os = null;
                new File(destPath).delete();
            }
            return false;
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }
    }

    /**
     * The path may be given as inside the APK, "/assets/quavevo/...", or relative to the assets
     * folder, "quavevo/...".
     */
    public static boolean assetExists(Context context, String path) {
        if (path.startsWith(ASSETS_PREFIX)) {
            path = path.substring(ASSETS_PREFIX.length());
        }
        InputStream is = null;
        try {
            is = context.getAssets().open(path);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(is);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
