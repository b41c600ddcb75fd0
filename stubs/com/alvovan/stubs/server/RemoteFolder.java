package com.alvovan.stubs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

/**
 * Stands in for the storage of a cloud drive, for the four server replacements: the remote files
 * and folders live in a folder on this machine; names that start with a dot are the store's own
 * and stay hidden. DriveServer and SkyDriveServer give each item an id that stays with it through
 * renames. The ids are kept in the hidden file ".ids" at the top of the folder; a file put there
 * by hand gets an id when it is first listed.
 */
final class RemoteFolder {

    static final String ROOT_ID = "root";

    final File root;
    private final File index;
    // id -> path below the root, '/'-separated
    private final Properties paths = new Properties();

    RemoteFolder(File root) throws IOException {
        this.root = root.getAbsoluteFile();
        if (!this.root.isDirectory() && !this.root.mkdirs())
            throw new IOException("cannot create " + root);
        index = new File(this.root, ".ids");
        load(paths, index);
    }

    /** Reads a hidden file of the store into properties; a missing file leaves them as they are. */
    static void load(Properties properties, File file) throws IOException {
        if (file.exists()) {
            InputStream in = new FileInputStream(file);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        }
    }

    static void store(Properties properties, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            properties.store(out, null);
        } finally {
            out.close();
        }
    }

    synchronized String idOf(File file) throws IOException {
        String path = relative(file);
        if (path.length() == 0)
            return ROOT_ID;
        for (String id : paths.stringPropertyNames())
            if (paths.getProperty(id).equals(path))
                return id;
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        paths.setProperty(id, path);
        save();
        return id;
    }

    /** The file or folder with that id; a missing one is a 404. */
    synchronized File find(String id) {
        File file = ROOT_ID.equals(id) ? root : paths.getProperty(id) == null ? null : new File(root, paths.getProperty(id));
        if (file == null || !file.exists())
            throw new LocalServer.Failure(404, "Not found: " + id);
        return file;
    }

    /** The files and folders directly in dir, by name; hidden files are the store's own. */
    List<File> children(File dir) {
        List<File> list = new ArrayList<File>();
        File[] files = dir.listFiles();
        if (files != null)
            for (File file : files)
                if (!file.getName().startsWith("."))
                    list.add(file);
        Collections.sort(list);
        return list;
    }

    /** Every file and folder below the root, each folder before its contents. */
    List<File> all() {
        List<File> list = new ArrayList<File>();
        for (int i = -1; i < list.size(); i++)
            for (File child : children(i < 0 ? root : list.get(i)))
                list.add(child);
        return list;
    }

    /** The entry named name in dir, which must be a folder; the name must be a plain, visible one. */
    File child(File dir, String name) {
        if (!dir.isDirectory())
            throw new LocalServer.Failure(400, "Not a folder: " + dir.getName());
        if (name == null || name.length() == 0 || name.startsWith(".") || !new File(name).getName().equals(name))
            throw new LocalServer.Failure(400, "Invalid name: " + name);
        return new File(dir, name);
    }

    void write(File file, byte[] content) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(content);
        } finally {
            out.close();
        }
    }

    synchronized void rename(File file, String name) throws IOException {
        File target = child(file.getParentFile(), name);
        if (target.exists())
            throw new LocalServer.Failure(409, name + " already exists");
        String from = relative(file);
        String to = relative(target);
        if (!file.renameTo(target))
            throw new IOException("cannot rename " + from);
        for (String id : paths.stringPropertyNames()) {
            String path = paths.getProperty(id);
            if (path.equals(from) || path.startsWith(from + "/"))
                paths.setProperty(id, to + path.substring(from.length()));
        }
        save();
    }

    synchronized void delete(File file) throws IOException {
        String from = relative(file);
        if (from.length() == 0)
            throw new LocalServer.Failure(400, "The root cannot be deleted");
        // Deletion is final, and no trash or revision history is kept, while Dropbox, Box and
        // Drive all keep deleted items recoverable for a time.
        deleteTree(file);
        int known = paths.size();
        for (String id : paths.stringPropertyNames()) {
            String path = paths.getProperty(id);
            if (path.equals(from) || path.startsWith(from + "/"))
                paths.remove(id);
        }
        if (paths.size() < known)
            save();
    }

    private static void deleteTree(File file) throws IOException {
        File[] files = file.listFiles();
        if (files != null)
            for (File child : files)
                deleteTree(child);
        if (!file.delete())
            throw new IOException("cannot delete " + file);
    }

    private String relative(File file) {
        String path = file.getAbsolutePath().substring(root.getPath().length());
        return path.replace(File.separatorChar, '/').replaceFirst("^/", "");
    }

    private void save() throws IOException {
        store(paths, index);
    }
}
