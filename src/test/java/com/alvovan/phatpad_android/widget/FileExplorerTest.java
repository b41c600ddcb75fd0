package com.alvovan.phatpad_android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListAdapter;

import com.alvovan.phatpad_android.AppTestRunner;
import com.alvovan.phatpad_android.paper.AppPaths;
import com.alvovan.phatpad_android.preference.ImportFileDictionary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(AppTestRunner.class)
public class FileExplorerTest {

    private static void write(final String name, final String text) throws IOException {
        final FileWriter writer = new FileWriter(new File(AppPaths.storageDir, name));
        writer.write(text);
        writer.close();
    }

    @Test
    public void listsOnlyItsExtensionAndImportsTheFileTapped() throws IOException {
        new File(AppPaths.storageDir).mkdirs();
        write("words.TXT", "quokka\n");
        write("notes.pwd", "x");
        write("list.csv", "a,b\n");

        final ImportFileDictionary explorer = Robolectric.buildActivity(ImportFileDictionary.class).setup().get();
        // The storage may hold other tests' files too.
        final ListAdapter files = explorer.getListAdapter();
        final List<String> names = new ArrayList<String>();
        for (int i = 0; i < files.getCount(); i++)
            names.add(((String) files.getItem(i)).toLowerCase(Locale.US));
        assertTrue(names.contains("words.txt"));
        for (final String name : names)
            assertTrue(name, name.endsWith(".txt"));

        explorer.getListView().performItemClick(null, names.indexOf("words.txt"), 0);
        final AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[words.TXT] was imported", shadowOf(result).getTitle().toString());
    }
}
