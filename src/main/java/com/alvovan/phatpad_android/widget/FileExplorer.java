/*
 * Lists matching files in the storage folder as plain names, sorted by path, and passes the tapped
 * file to a subclass's importFile. The files list and the adapter's names are filled in the same
 * loop, so one list position indexes both.
 */
package com.alvovan.phatpad_android.widget;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alvovan.phatpad_android.paper.AppPaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Lists the files in the app's storage that end with {@link #getFileExtension()} and hands the one
 * tapped to {@link #importFile(File)}.
 */
public abstract class FileExplorer extends ListActivity {
    private final List<File> files = new ArrayList<File>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extension is lower-cased with a fixed locale, as is each name, so the match ignores
        // case: "Words.CSV" matches ".csv".
        final String extension = getFileExtension().toLowerCase(Locale.US);
        final List<String> names = new ArrayList<String>();
        final File[] found = new File(AppPaths.storageDir).listFiles();
        // listFiles returns null for a missing or unreadable folder, which leaves the list empty.
        if (found != null) {
            Arrays.sort(found);
            for (final File file : found) {
                // Directories are skipped even if their names end with the extension.
                if (file.isFile() && file.getName().toLowerCase(Locale.US).endsWith(extension)) {
                    files.add(file);
                    names.add(file.getName());
                }
            }
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(final ListView list, final View view, final int position, final long id) {
        importFile(files.get(position));
    }

    /**
     * The word list the autocorrector exports is a .csv file.
     */
    protected String getFileExtension() {
        return ".csv";
    }

    protected abstract void importFile(File file);
}
