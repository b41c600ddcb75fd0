/*
 * File-name helpers that treat both '/' and '\' as separators. getFileName keeps the text after
 * the last separator, and removeExtension then drops the last dot and what follows it. A null
 * input gives null.
 */
package com.alvovan.phatpad_android.util;

public final class PathUtils {

    public static String getFileName(final String str) {
        if (str == null) {
            return null;
        } else {
            int index = indexOfLastSeparator(str);
            // With no separator the index is -1 and substring(0) keeps the whole string, so
            // "a/b\c.txt" gives "c.txt".
            return str.substring(index + 1);
        }
    }

    private static int indexOfLastSeparator(final String filename) {
        if (filename == null) {
            return -1;
        } else {
            // These are the character codes for '/' (47) and '\' (92); the later of the two marks
            // the last separator.
            int lastUnixPos = filename.lastIndexOf(47);
            int lastWindowsPos = filename.lastIndexOf(92);
            return Math.max(lastUnixPos, lastWindowsPos);
        }
    }

    public static String removeExtension(final String str) {
        if (str == null) {
            return null;
        } else {
            String fileName = getFileName(str);
            int index;
            if (fileName == null) {
                index = -1;
            } else {
                // 46 is '.', and the last dot is used, so "c.tar.gz" becomes "c.tar", ".hidden"
                // becomes an empty string, and a name without a dot comes back whole.
                int extensionPos = fileName.lastIndexOf(46);
                int lastSeparator = indexOfLastSeparator(fileName);
                // getFileName has already removed every separator, so lastSeparator is -1 here and
                // extensionPos alone decides.
                index = lastSeparator > extensionPos ? -1 : extensionPos;
            }


            if (index == -1) {
                return fileName;
            } else {
                return fileName.substring(0, index);
            }
        }
    }
}
