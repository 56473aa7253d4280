// Stand-in for the APK expansion zip library's ZipResourceFile (not served here): reads entries
// with java.util.zip from the expansion files added to it; a later file's entries win.
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    private final Map<String, ZipFile> entryFiles = new HashMap<String, ZipFile>();

    ZipResourceFile() {
    }

    void addPatchFile(String path) throws IOException {
        ZipFile zip = new ZipFile(path);
        Enumeration<? extends ZipEntry> entries = zip.entries();
        while (entries.hasMoreElements()) {
            entryFiles.put(entries.nextElement().getName(), zip);
        }
    }

    /** The entry's stream, or null when no added file has the entry, as the library answers. */
    public InputStream getInputStream(String entryPath) throws IOException {
        ZipFile zip = entryFiles.get(entryPath);
        if (zip == null) {
            return null;
        }
        return zip.getInputStream(zip.getEntry(entryPath));
    }
}
