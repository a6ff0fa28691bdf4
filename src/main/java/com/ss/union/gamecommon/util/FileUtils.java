/*
 * Reads and writes whole text files as UTF-8.
 */
package com.ss.union.gamecommon.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /** Writes content as UTF-8 to path, creating the missing parent folders. */
    public static void writeFile(String content, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        // A failed mkdirs stops the write here with an IOException naming the folder.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        // Opening the stream replaces any existing content; the stream is closed even when the
        // write throws.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The file's content as UTF-8, or null when there is no such file. */
    public static String readFile(String path) throws IOException {
        File file = new File(path);
        // A directory also gives null, since isFile is false for it.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            // Reads in 4 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
