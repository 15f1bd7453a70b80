/*
 * File helpers: the MD5 of a file as lowercase hex, extracting a zip into one directory,
 * downloading a URL to a path with OkHttp, and creating a directory tree. getFileMd5 throws on
 * failure, while the other helpers report failure by returning false.
 */
package util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import logging.Logger;
import logging.Log;

public abstract class FileUtil {
    public static String getFileMd5(String path) throws IOException, NoSuchAlgorithmException {
        File file = new File(path);
        // Missing paths and directories are rejected with IllegalArgumentException before any
        // digest work starts.
        if (!file.exists() || !file.isFile()) {
            throw new IllegalArgumentException("Illegal file path: " + path);
        }
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        FileInputStream fileInputStream = new FileInputStream(file);
        byte[] buffer = new byte[8192];
        // Reads 8 KB at a time, so large files are hashed without being loaded whole. An empty
        // file still yields the MD5 of zero bytes.
        while (true) {
            int read = fileInputStream.read(buffer);
            if (read == -1) {
                break;
            }
            messageDigest.update(buffer, 0, read);
        }
        fileInputStream.close();
        byte[] digest = messageDigest.digest();
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff drops the sign, so each byte gives two lowercase hex digits. For
            // example, byte -1 becomes "ff" and 10 becomes "0a", and the 16-byte digest gives 32
            // characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static boolean unzip(String zipPath, String destinationDir) {
        // Any exception, such as a missing archive or destination directory, is logged and gives
        // false. Entries already written stay on disk.
        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipPath))) {
            while (true) {
                ZipEntry nextEntry = zipInputStream.getNextEntry();
                if (nextEntry != null) {
                    // Directory entries produce no output, and the files inside them still land
                    // directly in destinationDir.
                    if (!nextEntry.isDirectory()) {
                        // Only the entry's own file name is kept, so folders inside the archive are flattened
                        File file = new File(new File(nextEntry.getName()).getName());
                        // Because names are flattened, a later entry with the same file name
                        // overwrites an earlier one. The target directory must already exist.
                        try (OutputStream fileOutputStream = new FileOutputStream(new File(destinationDir, file.getName()))) {
                            byte[] buffer = new byte[4096];
                            while (true) {
                                int read = zipInputStream.read(buffer);
                                // ZipInputStream.read returns -1 at the end of the current entry,
                                // which ends the copy for that entry.
                                if (read > 0) {
                                    fileOutputStream.write(buffer, 0, read);
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                    // Closing the entry positions the stream for the next getNextEntry call.
                    zipInputStream.closeEntry();
                } else {
                    // A null entry means the archive is exhausted, and this is the only path that
                    // returns true.
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.log(e);
            return false;
        }
    }

    public static boolean downloadFile(OkHttpClient okHttpClient, String url, String destinationPath) {
        Request request = new Request.Builder().url(url).build();
        try {
            // execute runs the request synchronously on the calling thread.
            Response response = okHttpClient.newCall(request).execute();
            try {
                if (!response.isSuccessful()) {
                    // A non-2xx status is turned into an IOException. The catch below closes the
                    // response, and the outer handler then logs the error and returns false.
                    throw new IOException("Unexpected code " + response);
                }
                ResponseBody body = response.body();
                if (body == null) {
                    // A missing body is a failure without an exception, so the response is closed
                    // here and false is returned.
                    response.close();
                    return false;
                }
                InputStream inputStream = body.byteStream();
                // An existing file at destinationPath is overwritten, and if copying fails the
                // partial file remains.
                try (OutputStream fileOutputStream = new FileOutputStream(new File(destinationPath))) {
                    byte[] buffer = new byte[4096];
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read != -1) {
                            fileOutputStream.write(buffer, 0, read);
                        } else {
                            // At end of stream, everything is flushed and closed before success is
                            // reported.
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            inputStream.close();
                            response.close();
                            return true;
                        }
                    }
                }
            } catch (Throwable th) {
                // Any failure closes the response, attaching a close error as suppressed, and is
                // rethrown. The outer catch logs Exceptions and returns false, while Errors
                // propagate.
                if (response != null) {
                    try {
                        response.close();
                    } catch (Throwable closeError) {
                        th.addSuppressed(closeError);
                    }
                }
                throw th;
            }
        } catch (Exception e) {
            Logger.log(e);
            return false;
        }
    }

    public static boolean createDirectory(String path) {
        File file = new File(path);
        // exists() is also true for an existing plain file, so that case returns true too. mkdirs
        // creates any missing parent directories.
        if (file.exists() || file.mkdirs()) {
            return true;
        }
        Log.d("Create directory fail, path=%s", path);
        return false;
    }
}
