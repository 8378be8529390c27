package com.lb.library;

import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Quiet closing, whole-file text reads and writes, and stream copies.
 */
public class IoUtil {

    public static void close(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void endTransaction(SQLiteDatabase database) {
        if (database != null) {
            try {
                database.endTransaction();
            } catch (Exception ignored) {
            }
        }
    }

    /** The text of the file in UTF-8, or null if it cannot be read. */
    public static String readString(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return readString(in);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /** The rest of the stream as UTF-8 text, or null if it cannot be read. The stream is left open. */
    public static String readString(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(in, out, null, null);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the text in UTF-8, appending or replacing; false if it could not be written. */
    public static boolean writeString(String text, File file, boolean append) {
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8);
            writer.write(text);
            writer.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(writer);
        }
    }

    /**
     * Copies in to out with the given buffer (a new one if null) until the end of the stream or
     * until canceled (if given) is set. Neither stream is closed.
     */
    public static long copyStream(InputStream in, OutputStream out, byte[] buffer, AtomicBoolean canceled) throws IOException {
        byte[] buf = buffer != null ? buffer : new byte[8192];
        long total = 0;
        int len;
        while ((canceled == null || !canceled.get()) && (len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
            total += len;
        }
        out.flush();
        return total;
    }
}
