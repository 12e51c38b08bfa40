/*
 * Resolves <filesDir>/adb/<name>, seeding that file from the app's assets the first time it is
 * asked for.
 */
package com.lanvenex.cast.framework.core.upgrade.install.adb;

import android.content.Context;
import android.text.TextUtils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Finds an ADB key file: the asset of that name is copied once into the app's "adb" folder. Without
 * such an asset the returned file does not exist yet, so a generated key can be saved there. Null
 * only without a context, a name or a folder.
 */
public final class KeyFileLocator {

    private KeyFileLocator() {
    }

    public static File locate(String name, Context context) {
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }
        File dir = new File(context.getFilesDir(), "adb");
        // Returns null when the folder neither exists nor can be created.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, name);
        // An existing non-empty file is returned as it is, so the asset is copied at most once and
        // a key saved there later is not replaced by it.
        if (file.isFile() && file.length() > 0) {
            return file;
        }
        // try-with-resources closes the asset stream; the same File is returned whether or not the
        // copy succeeded.
        try (InputStream in = context.getAssets().open(name)) {
            FileUtils.copyInputStreamToFile(in, file);
        } catch (IOException e) {
            // No such asset: the caller generates a key pair and saves it here.
        }
        return file;
    }
}
