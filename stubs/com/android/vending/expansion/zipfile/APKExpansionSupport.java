// Stand-in for the APK expansion zip library's APKExpansionSupport (not served here): opens the
// main and then the patch .obb of the app, each only when it exists.
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

    /**
     * Reads <external storage>/Android/obb/<package>/main.<mainVersion>.<package>.obb and
     * patch.<patchVersion>.<package>.obb; patch entries replace main ones. With neither file the
     * result has no entries.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion)
            throws IOException {
        String packageName = context.getPackageName();
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
        ZipResourceFile result = new ZipResourceFile();
        File main = new File(dir, "main." + mainVersion + "." + packageName + ".obb");
        if (main.isFile()) {
            result.addPatchFile(main.getPath());
        }
        File patch = new File(dir, "patch." + patchVersion + "." + packageName + ".obb");
        if (patch.isFile()) {
            result.addPatchFile(patch.getPath());
        }
        return result;
    }
}
