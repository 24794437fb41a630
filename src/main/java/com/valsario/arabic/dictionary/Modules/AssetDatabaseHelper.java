package com.valsario.arabic.dictionary.Modules;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's databases ship in assets under their file names; the first use copies one to its path
 * under databases/, where the loaders open it.
 */
public class AssetDatabaseHelper {

    /** Copies assets/name to path unless a file is already there; returns path. */
    public static String copyIfMissing(Context context, String name, String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                file.delete();
                throw new IllegalStateException("database asset " + name, e);
            }
        }
        return path;
    }
}
