/*
 * Wraps one AppDatabase in a process-wide singleton, so every caller shares a single database
 * object for file-change records, device entries, text styles and pen styles. getInstance or init
 * builds the instance on the first call, using that call's Context; after that they keep the
 * existing instance and ignore their argument. Each data method locks the database object's
 * monitor before it delegates, so calls made through this class from different threads reach the
 * database one at a time. The constructor also passes the same Context to the FileWatcher this
 * class owns.
 */
package com.alvovan.phatpad_android.cache;

import android.content.Context;

import com.alvovan.phatpad_android.database.AppDatabase;
import com.alvovan.phatpad_android.filesync.ChangeState;
import com.alvovan.phatpad_android.filesync.FileChange;
import com.alvovan.phatpad_android.filesync.PenStyle;
import com.alvovan.phatpad_android.filesync.TextStyle;
import com.alvovan.phatpad_android.watcher.FileWatcher;

import java.io.File;
import java.util.Collection;
import java.util.List;

public final class CacheManager
{
	/**
	 * Holds the Context from the call that created the singleton; a Context passed to later
	 * getInstance calls is never stored.
	 */
	public Context context;
    /**
     * Creates the instance lazily on the first call and returns the stored one afterwards, so the
     * context argument only matters the first time.
     */
    public static CacheManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new CacheManager(context);
        }
        return instance;
    }

    /**
     * Same lazy creation as getInstance without returning the instance; calling it early fixes
     * which Context the singleton keeps.
     */
    public static void init(Context context)
    {
        if (instance == null)
        {
            instance = new CacheManager(context);
        }
    }

    public final void updateDocuments(Collection<FileChange> items)
    {
        // Every method locks this one monitor, so a batch update cannot interleave with a read or
        // a style change made through this class.
        synchronized (database)
        {
            database.updateDocuments(items);
        }
    }

    public final void updateDocument(FileChange change)
    {
        synchronized (database)
        {
            database.updateDocument(change);
        }
    }

    public final void updateState(FileChange change)
    {
        synchronized (database)
        {
            database.updateDocumentState(change);
        }
    }

    public final void insertDocuments(Collection<FileChange> items)
    {
        synchronized (database)
        {
            database.insertDocuments(items);
        }
    }

    /**
     * The device entries are passed as raw File objects, not FileChange records; the database
     * layer converts them.
     */
    public final void replaceDeviceEntries(Collection<File> files)
    {
        synchronized (database)
        {
            database.replaceDeviceEntries(files);
        }
    }

    public final void addState(ChangeState state)
    {
        synchronized (database)
        {
            database.addDocumentState(state);
        }
    }

    public final void replaceChange(FileChange file)
    {
        synchronized (database)
        {
            database.replaceDocument(file);
        }
    }

    public final void saveChange(FileChange file)
    {
        synchronized (database)
        {
            database.saveDocument(file);
        }
    }

    /**
     * Returns whatever list the database builds; callers get it after the lock is released, so
     * later writes are not reflected in it.
     */
    public final List<FileChange> getAll()
    {
        synchronized (database)
        {
            return database.getDocuments();
        }
    }

    public final List<FileChange> getDeviceEntries()
    {
        synchronized (database)
        {
            return database.getDeviceEntries();
        }
    }

    /**
     * Only the document records are deleted here; styles and pen styles are left in place.
     */
    public final void clear()
    {
        synchronized (database)
        {
            database.deleteAllDocuments();
        }
    }

    public final List<FileChange> listPwdFiles()
    {
        synchronized (database)
        {
            return database.listPwdFiles();
        }
    }

    // Text Styles
    /**
     * Retrieve a list of all txt styles
     */
    public final List<TextStyle> getStyles()
	{
        synchronized (database)
        {
            return database.getTextStyles();
        }
    }

    public final TextStyle getActiveTextStyle()
    {
        synchronized (database)
        {
            return database.getActiveTextStyle();
        }
    }

    /**
     * Return current pen style from database
     */
    public final PenStyle getLatestPenStyle()
	{
        synchronized (database)
        {
            return database.getLatestPenStyle();
        }
    }
    /**
     * Adds a new pen style into the database
     */
    public final long addPenStyle(PenStyle pen)
    {
        synchronized (database)
        {
            return database.addPenStyle(pen);
        }
    }

    /**
     * Adds a new style into the txt style database
     *
     * @param st
     *            - a new text style
     */
    public final long addStyle(TextStyle st)
    {

        synchronized (database)
        {
            return database.addTextStyle(st);
        }
    }

    /**
     * Updates specified style in the database
     *
     * @param st
     */
    public final long updateStyle(TextStyle st)
    {
        synchronized (database)
        {
            return database.updateTextStyle(st);
        }
    }

    /**
     * Deletes style by searching for style name
     *
     * @param name
     */
    public final long deleteStyle(String name)
    {
        // Matches by name, so every stored style with that name is affected, whereas removeStyle
        // targets a single row by id.
        synchronized (database)
        {
            return database.deleteTextStyle(name);
        }
    }


    /**
     * Deletes that style alone, by its id.
     */
    public final long removeStyle(TextStyle style)
    {
        synchronized (database)
        {
            // getId returns a boxed Long, so a style that was never stored or read back (id still
            // null) fails when it is unboxed here.
            return database.deleteTextStyle(style.getId());
        }
    }

    public final void close()
    {
        synchronized (database)
        {
            if (database != null)
            {
                database.close();
            }
        }
    }


    /**
     * Both the data store and the lock object for every method, assigned once in the constructor.
     */
    private final AppDatabase database;

    /**
     * Created per instance, and therefore once per process, and given the Context in the
     * constructor.
     */
    public FileWatcher fileWatcher = new FileWatcher();


    /**
     * Private so that instances come only from getInstance or init.
     */
    private CacheManager(Context context)
    {
        database = new AppDatabase(context);

        this.context = context;
        fileWatcher.context = context;
    }


    /**
     * Single shared instance; it stays null until getInstance or init is first called.
     */
    private static CacheManager instance;
}
