/*
 * Static helpers for the app's external storage folders. isExternalStorageReady gates almost every
 * helper: when storage is not mounted writable, listing gives an empty array, copies do nothing
 * and the boolean methods return false. Documents are .pwd files, with .pmi also listed.
 * nextDocumentName builds new names by scanning listDocuments and probing documentExists.
 * copyAssetsToStorage seeds bundled .pwd assets, records each copy as an added change in the
 * CacheManager and resets the last sync time. Byte copying uses a 1024-byte buffer throughout.
 */
package com.alvovan.phatpad_android.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.alvovan.phatpad_android.cache.CacheManager;
import com.alvovan.phatpad_android.filesync.FileChange;
import com.alvovan.phatpad_android.paper.AppPaths;
import com.alvovan.phatpad_android.preference.MainSettings;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StorageUtils {

    /**
     * Reads to end of stream. The input is closed only when reading finishes without an exception.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        final ByteArrayOutputStream arrayBuf = new ByteArrayOutputStream();

        try {
            final byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream, so the loop stops there; a read of 0 bytes writes
            // nothing and the loop continues.
            while ((read = inputStream.read(buffer)) >= 0) {
                arrayBuf.write(buffer, 0, read);
            }


            inputStream.close();
            return arrayBuf.toByteArray();
        } finally {
            // Closing a ByteArrayOutputStream has no effect; the bytes were already copied out by
            // toByteArray.
            arrayBuf.flush();
            arrayBuf.close();
        }
    }

    /**
     * Only MEDIA_MOUNTED counts as ready; read-only storage returns false.
     */
    public static boolean isExternalStorageReady() {
        // getExternalStorageState reports the state of primary shared storage as one of the
        // Environment string constants.
        final String state = Environment.getExternalStorageState();
        final boolean mExternalStorageAvailable;
        final boolean mExternalStorageWriteable;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            mExternalStorageAvailable = false;
            mExternalStorageWriteable = false;
        }

        // Writeable implies available here, so the result is true exactly when the state is
        // MEDIA_MOUNTED.
        return mExternalStorageAvailable && mExternalStorageWriteable;
    }

    /**
     * Deletes only direct children of cacheDir. File.delete fails on non-empty subdirectories, so
     * they stay.
     */
    public static void clearCache() {
        if (isExternalStorageReady()) {
            final File cacheDir = new File(AppPaths.cacheDir);
            // listFiles returns null if the folder is missing or unreadable, which the check below
            // treats as nothing to delete.
            final File[] files = cacheDir.listFiles();
            if (files != null) {
                final int len = files.length;

                for (int i = 0; i < len; i++) {
                    File f = files[i];
                    // The boolean result is ignored, so a file that fails to delete is simply left
                    // in place.
                    f.delete();
                }
            }
        }
    }

    /**
     * Lists only .pwd and .pmi files. listFiles gives null when storageDir is missing or can't be
     * read.
     */
    public static File[] listDocuments() {
        if (!isExternalStorageReady()) {
            // An empty array, not null, when storage is unavailable; the listFiles branch below
            // can still return null.
            return new File[0];
        } else {

            final File[] files = (new File(AppPaths.storageDir)).listFiles(new FileFilter() {

                @Override
                public final boolean accept(final File pathname) {
                    // Matching is case-sensitive, so "Notes.PWD" is not listed.
                    return pathname.getName().endsWith(".pwd") || pathname.getName().endsWith(".pmi");
                }
            });
            return files;
        }
    }

    /**
     * Copies bundled .pwd assets into storage. Returns false only when storage is not ready or
     * can't be listed.
     */
    public static boolean copyAssetsToStorage(Context context, boolean overwrite) {
        if (!isExternalStorageReady()) {
            return false;
        } else {

            final AssetManager manager = context.getAssets();

            String[] files = null;

            try {

                // An empty path lists the top level of the assets folder.
                files = manager.list("");
            } catch (IOException e) {

                e.getMessage();
            }

            // Created before listing so a fresh install gets a folder; if mkdir fails, listFiles
            // returns null and the method returns false.
            ensureDirectory(AppPaths.storageDir);

            File[] filesInStorage = (new File(AppPaths.storageDir)).listFiles();

            if (null == filesInStorage) {

                return false;
            }


            // If the storage folder already holds a .pwd document, nothing is copied, yet the
            // result is still true.
            if (CacheManager.getInstance(context).listPwdFiles().size() != 0) {
                return true;
            } else {
                for (String assetFile : files) {
                    // Only .pwd assets are copied; other bundled assets are left where they are.
                    if (assetFile.endsWith(".pwd")) {

                        try {
                            // The storage path and asset name are joined with the platform
                            // separator, and the same path builds the File checked below.
                            final String path = AppPaths.storageDir + File.separator + assetFile;
                            final File internalFile = new File(path);
                            // An existing document is replaced only when overwrite is set.
                            if (!internalFile.exists() || overwrite) {
                                // The last sync time is reset to 0 for every asset copied.
                                MainSettings.setLastSyncTime(context, 0L);
                                final InputStream is = manager.open(assetFile);
                                final OutputStream os = new FileOutputStream(path);
                                copyStream(is, os);
                                is.close();
                                os.flush();
                                os.close();
                                // The file is recorded as an added change only after it has been
                                // fully written and both streams are closed.
                                final FileChange fileChange = FileChange.forAdded(internalFile);
                                CacheManager.getInstance(context).replaceChange(fileChange);
                            }
                        } catch (RuntimeException e) {
                            e.getMessage();
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                }

                // True even if some copies failed.
                return true;
            }
        }
    }

    public static boolean documentExists(String name) {
        if (!isExternalStorageReady()) {
            return false;
        } else {
            // name is taken relative to storageDir.
            final File target = new File(AppPaths.storageDir + File.separator + name);
            return target.exists();
        }
    }

    /**
     * Replaces to with the contents of from. Failures are ignored, and nothing happens when
     * storage is not ready.
     */
    public static void copyFile(final File from, File to) {
        if (isExternalStorageReady()) {
            try {
                // The FileInputStream is opened here; writeFileIfAbsent closes it only when the
                // copy completes.
                writeFileIfAbsent(new FileInputStream(from), to.getPath());
            } catch (Exception e) {
            }
        }


    }

    /**
     * The scan looks for the "Document" prefix whatever baseName is. For example, Document3.pwd
     * and Document7.pmi give baseName + "8.pwd".
     */
    public static String nextDocumentName(final String baseName) {
        final File[] files = listDocuments();
        int maxIndex = 0;

        // Find the highest number used by "Document<n>.xxx" files; a folder that can't be listed
        // has none
        for (File file : files != null ? files : new File[0]) {
            String name = file.getName();
            if (name.startsWith("Document")) {
                try {

                    final String digits = name.substring("Document".length(), name.length());
                    // Assumes a four-character extension including the dot: "Document12.pwd" gives
                    // "12". Names that don't parse as numbers are skipped.
                    final String value = digits.substring(0, digits.length() - 4);
                    // For "Document.pwd" the digits are empty and valueOf throws. For "Documentx"
                    // the substring end goes negative and substring throws. Both end in the catch
                    // below.
                    final Integer indexValue = Integer.valueOf(value);
                    if (maxIndex < indexValue) {
                        maxIndex = indexValue;
                    }
                } catch (RuntimeException ignored) {
                }
            }


        }
        // One past the highest index found, or 1 when none was found.
        maxIndex++;
        String documentName;
        // The index keeps increasing until no document with that name exists.
        for (documentName = String.format("%s%s.pwd", baseName, String.valueOf(maxIndex)); documentExists(documentName); documentName = String.format("%s%s.pwd", baseName, String.valueOf(maxIndex))) {

            ++maxIndex;
        }
        return documentName;
    }

    /**
     * Null is ignored and an IOException from close is swallowed, so the method can be called in
     * finally blocks without hiding an earlier error.
     */
    public static void closeQuietly(final Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * The old file is deleted first. If the delete fails, nothing is written and the input stays
     * open.
     */
    private static void writeFileIfAbsent(InputStream inputStream, String path) throws IOException {
        final File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        final File parentDirectory = file.getParentFile();
        if (!parentDirectory.exists()) {
            // mkdir creates only the last level, so the grandparent directory must already exist.
            parentDirectory.mkdir();
        }

        if (!file.exists()) {

            // Opened in append mode, but the file is known not to exist here, so writing starts
            // from an empty file.
            final OutputStream outputStream = new FileOutputStream(path, true);

            int read;
            byte[] bytes = new byte[1024];

            while ((read = inputStream.read(bytes)) >= 0) {
                outputStream.write(bytes, 0, read);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        }
    }

    public static void ensureDirectory(final String path) {
        final File dir = new File(path);
        // mkdir fails when a plain file already sits at this path or when the parent is missing.
        if (!dir.exists() || !dir.isDirectory()) {
            // The result of mkdir is ignored; callers notice a missing folder when listFiles
            // returns null, as copyAssetsToStorage does.
            dir.mkdir();
        }
    }

    /**
     * Neither stream is closed here; the caller closes both.
     */
    private static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int length;

        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
    }
}
