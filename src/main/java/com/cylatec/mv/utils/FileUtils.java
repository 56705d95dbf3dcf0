package com.cylatec.mv.utils;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /** Creates the folder when it is missing; false when it cannot be made. */
    public static boolean checkDirPath(String dirPath) {
        File dir = new File(dirPath);
        // mkdirs also creates missing parents. A plain file at dirPath gives false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** The extension of a path or URL without the dot, or "" when it has none. */
    public static String getFileExt(String path) {
        String name = getFileNameByPath(path);
        int dot = name.lastIndexOf('.');
        // e.g. "a/b.tar.gz?x=1" gives "gz", and a name like ".git" gives "git".
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** The last segment of a path or URL, without a query. */
    public static String getFileNameByPath(String path) {
        if (path == null) {
            return "";
        }
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        // A path ending in "/" gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The size of a file or folder: type 1 bytes, 2 KB, 3 MB, 4 GB. */
    public static double getFileOrFilesSize(String path, int type) {
        double size = sizeOf(new File(path));
        // Each step divides by 1024: type 3 turns 3145728 bytes into 3.0. A type of 1 or less
        // stays in bytes.
        for (int i = 1; i < type; i++) {
            size /= 1024;
        }
        return size;
    }

    private static long sizeOf(File file) {
        if (!file.isDirectory()) {
            // A missing file counts as 0, as File.length returns.
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles gives null for an unreadable folder, which then counts as empty.
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    public static String getMIMEType(File file) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExt(file.getName()).toLowerCase());
        return type == null ? "*/*" : type;
    }

    public static boolean isFilePathExist(String path) {
        return path != null && new File(path).exists();
    }

    public static void writeFile(InputStream in, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // Both streams, including the caller's in, are closed when done or on failure.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
