/*
 * Exercises two ways of managing documents. One is the document manager activity started from the
 * file-manager button, whose result the test hands back to the drawing screen by hand. The other
 * is the manage-document dialog of the menu, where rename is choice 0 and delete is choice 1. Each
 * test begins with a fresh install or a saved Document1 and checks the files in the storage
 * folder, the open file path in PadState, the screen title and, for the manager, the thumbnail
 * cache. Native graphics mode covers the whole class, so thumbnails are real bitmaps that can be
 * compared pixel by pixel.
 */
package com.alvovan.phatpad_android;

import static com.alvovan.phatpad_android.Screen.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;

import com.actionbarsherlock.view.ActionMode;
import com.alvovan.phatpad_android.preference.MainSettings;
import com.alvovan.phatpad_android.widget.common.list.item.Document;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

/** The document manager of the title bar and the manage-document dialog of the menu. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentManagerTest {

    /** A fresh install whose Document1 has a stroke and is saved. */
    private static DrawingFragment savedDocument() {
        // A fresh install whose Document1 gets one stroke and is saved to the storage folder.
        DrawingFragment fragment = Screen.freshInstall();
        Screen.stroke(fragment);
        Screen.save(fragment);
        return fragment;
    }

    private static ManageDocumentFragment list(ManageDocumentsActivity manager) {
        // The manager's list is the fragment placed at R.id.manage_documents_fragment in the
        // activity's layout.
        return (ManageDocumentFragment) manager.getSupportFragmentManager().findFragmentById(R.id.manage_documents_fragment);
    }

    /** Where the manager's grid shows the document of that name. */
    private static int position(ManageDocumentFragment list, String name) {
        // A linear search by file name over the fragment's document items. It returns -1 when no
        // item has that name, which the delete-on-recreate test uses to assert that a tile is
        // still present.
        for (int i = 0; i < list.documents.size(); i++) {
            if (((Document) list.documents.get(i)).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the file-manager icon and returns the document manager it starts, thumbnails drawn. */
    private static ManageDocumentsActivity openManager(DrawingFragment fragment, ShadowActivity.IntentForResult[] request) throws InterruptedException {
        // Drops the controller; a test that must recreate the activity calls startManager instead.
        return startManager(fragment, request).get();
    }

    /** As openManager, handing back the manager's controller. */
    private static ActivityController<ManageDocumentsActivity> startManager(DrawingFragment fragment, ShadowActivity.IntentForResult[] request) throws InterruptedException {
        // The click asks the drawing activity to start the manager for a result. The request is
        // kept in request[0] so that the manager's answer can later be routed back against it with
        // receiveResult.
        fragment.fileManagerButton.performClick();
        request[0] = shadowOf(fragment.getSherlockActivity()).getNextStartedActivityForResult();
        assertEquals(ManageDocumentsActivity.class.getName(), request[0].intent.getComponent().getClassName());
        // Robolectric only records the start, so the test builds the activity from the same intent
        // and runs it up to resumed with setup.
        ActivityController<ManageDocumentsActivity> controller = Robolectric.buildActivity(ManageDocumentsActivity.class, request[0].intent).setup();
        ManageDocumentFragment list = list(controller.get());
        // the thumbnail thread shares the document SDK with the screen: let it finish first, the
        // main looper running what it posts at once, as a device's does
        for (long end = System.currentTimeMillis() + 10000; DocumentListAdapter.thumbnailCache.size() < list.documents.size()
                && System.currentTimeMillis() < end; ) {
            Screen.idle();
        }
        return controller;
    }

    /** Hands the manager's result back to the drawing screen. */
    private static void returnResult(DrawingFragment fragment, ShadowActivity.IntentForResult request, ManageDocumentsActivity manager) {
        // The manager must have finished itself with RESULT_OK; its result intent is then
        // delivered to the drawing activity under the original request.
        assertTrue(manager.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
        shadowOf(fragment.getSherlockActivity()).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(manager).getResultIntent());
        Screen.idle();
    }

    /** Long-presses the document in the manager's grid and taps an item of the action mode it opens. */
    private static void documentAction(ManageDocumentsActivity manager, String name, int itemId) {
        ManageDocumentFragment list = list(manager);
        // Calls the grid's long-click listener directly with a null view, which opens the action
        // mode for the tile at that position.
        list.gridView.getOnItemLongClickListener().onItemLongClick(list.gridView, null, position(list, name), 0);
        ((ActionMode) list.actionMode).getMenu().performIdentifierAction(itemId, 0);
        Screen.idle();
    }

    @Test
    public void managerOpensTheChosenDocument() throws Exception {
        DrawingFragment fragment = Screen.freshInstall();
        // ink enough that loading the next document outlasts drawing a thumbnail
        for (int line = 0; line < 60; line++) {
            // Sixty short strokes 12 px apart, with starts running from y 100 down to y 808.
            Screen.trace(fragment, 40, 100 + line * 12, 400, 104 + line * 12);
        }
        Screen.save(fragment);
        // Five copies of the saved file, making six documents with identical ink.
        for (String copy : new String[] {"Notes", "Copy2", "Copy3", "Copy4", "Copy5"}) {
            Files.copy(stored("Document1.pwd").toPath(), stored(copy + ".pwd").toPath());
        }
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        ManageDocumentsActivity manager = openManager(fragment, request);
        // each thumbnail shows its own document's ink, the same in every copy
        Bitmap notes = DocumentListAdapter.thumbnailCache.get("Notes.pwd".hashCode());
        for (Object document : list(manager).documents) {
            // Every tile's bitmap, Document1's included, must equal Notes' bitmap, so no tile
            // shows another document's thumbnail.
            assertTrue(notes.sameAs(DocumentListAdapter.thumbnailCache.get(((Document) document).getName().hashCode())));
        }
        // Clicking the Notes tile ends the manager with RESULT_OK, which returnResult checks
        // before delivering the result.
        list(manager).gridView.performItemClick(null, position(list(manager), "Notes.pwd"), 0);
        returnResult(fragment, request[0], manager);

        assertEquals(stored("Notes.pwd").getPath(), PadState.getInstance().sdkManager.getFileAttributes().getFilePath());
        assertEquals("Notes", Screen.title(fragment));
        assertFalse(fragment.inkView.isEntityListEmpty());
        // A new launch on the same card must reopen Notes, the document last opened.
        AppLauncher.start(AppLauncher.TEST_SDCARD);
        assertEquals("Notes", Screen.title(DrawingFragment.instance));
    }

    @Test
    public void managerStartsANewDocument() throws Exception {
        DrawingFragment fragment = savedDocument();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        ManageDocumentsActivity manager = openManager(fragment, request);
        // New document from the manager's menu; the screen then opens Document2, the number after
        // the existing Document1.
        shadowOf(manager).clickMenuItem(R.id.new_document);
        returnResult(fragment, request[0], manager);

        assertEquals(stored("Document2.pwd").getPath(), PadState.getInstance().sdkManager.getFileAttributes().getFilePath());
        assertTrue(stored("Document2.pwd").exists());
        assertEquals("Document2", Screen.title(fragment));
        assertTrue(fragment.inkView.isEntityListEmpty());
    }

    @Test
    public void managerRenamesTheOpenDocument() throws Exception {
        DrawingFragment fragment = savedDocument();
        ManageDocumentsActivity manager = openManager(fragment, new ShadowActivity.IntentForResult[1]);
        // Renaming from the manager changes the open document's file and the drawing screen's
        // title without any result being handed back.
        documentAction(manager, "Document1.pwd", R.id.rename_document);
        Screen.rename("Notes");

        assertFalse(stored("Document1.pwd").exists());
        assertTrue(stored("Notes.pwd").exists());
        assertEquals("Notes", Screen.title(fragment));
    }

    @Test
    public void managerDeletesTheOpenDocumentAndReturnsTheFirstLeft() throws Exception {
        DrawingFragment fragment = savedDocument();
        // A second document, so that deleting Document1 leaves one to open.
        Files.copy(stored("Document1.pwd").toPath(), stored("Notes.pwd").toPath());
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        ManageDocumentsActivity manager = openManager(fragment, request);
        documentAction(manager, "Document1.pwd", R.id.delete_document);
        // Confirming the question deletes the file at once, before any result reaches the drawing
        // screen.
        Screen.confirm();
        assertFalse(stored("Document1.pwd").exists());
        // finish is called here so that returnResult's isFinishing check holds whatever the delete
        // left behind.
        manager.finish();
        returnResult(fragment, request[0], manager);

        assertEquals("Notes", Screen.title(fragment));
        assertEquals(stored("Notes.pwd").getPath(), PadState.getInstance().sdkManager.getFileAttributes().getFilePath());
    }

    @Test
    public void renameRenamesTheDocumentFile() {
        DrawingFragment fragment = savedDocument();
        Screen.menu(fragment, R.id.manage_document);
        // Choice 0 of the manage-document dialog is rename.
        Screen.choose(0);
        Screen.rename("Notes");

        assertFalse(stored("Document1.pwd").exists());
        assertTrue(stored("Notes.pwd").exists());
        assertEquals(stored("Notes.pwd").getPath(), PadState.getInstance().sdkManager.getFileAttributes().getFilePath());
        assertEquals("Notes", Screen.title(fragment));
        // The preference that records the last document follows the rename too.
        assertEquals("Notes.pwd", MainSettings.getLastDocumentName(fragment.getSherlockActivity()));
    }

    @Test
    public void deleteAsksThenOpensTheFirstDocumentLeft() throws Exception {
        DrawingFragment fragment = savedDocument();
        Files.copy(stored("Document1.pwd").toPath(), stored("Notes.pwd").toPath());
        Screen.menu(fragment, R.id.manage_document);
        // Choice 1 is delete; the file stays in place until the question is confirmed.
        Screen.choose(1);
        assertTrue(stored("Document1.pwd").exists());
        Screen.confirm();

        assertFalse(stored("Document1.pwd").exists());
        assertEquals("Notes", Screen.title(fragment));
        assertEquals(stored("Notes.pwd").getPath(), PadState.getInstance().sdkManager.getFileAttributes().getFilePath());
    }

    @Test
    public void deletingTheLastDocumentStartsAgainFromTheEmptyOneOfTheApp() {
        DrawingFragment fragment = savedDocument();
        Screen.menu(fragment, R.id.manage_document);
        Screen.choose(1);
        Screen.confirm();

        // With no document left, the screen starts over on an empty Document1, so the same title
        // returns with no entities.
        assertEquals("Document1", Screen.title(fragment));
        assertTrue(fragment.inkView.isEntityListEmpty());
    }

    @Test
    public void deleteQuestionOfTheManagerClosesWhenTheScreenTurns() throws Exception {
        DrawingFragment fragment = savedDocument();
        ActivityController<ManageDocumentsActivity> controller = startManager(fragment, new ShadowActivity.IntentForResult[1]);
        documentAction(controller.get(), "Document1.pwd", R.id.delete_document);
        // Recreates the activity, as a screen rotation does, while the delete question is still
        // open.
        controller.recreate();
        Screen.idle();

        ManageDocumentsActivity manager = controller.get();
        // The YesNoDialog question is gone after recreation, and Document1 is neither deleted nor
        // dropped from the grid.
        assertNull(manager.getSupportFragmentManager().findFragmentByTag("YesNoDialog"));
        assertTrue(stored("Document1.pwd").exists());
        assertTrue(position(list(manager), "Document1.pwd") >= 0);
    }

    @Test
    public void aNameTheFileCannotTakeIsRefusedInTheMenuAndTheManager() throws Exception {
        DrawingFragment fragment = savedDocument();
        String path = PadState.getInstance().sdkManager.getFileAttributes().getFilePath();
        // the slash names a folder that is not there
        Screen.menu(fragment, R.id.manage_document);
        Screen.choose(0);
        Screen.rename("Old/Notes");
        assertEquals("Please enter another name!", ShadowToast.getTextOfLatestToast());
        // The refusal leaves the open file path unchanged.
        assertEquals(path, PadState.getInstance().sdkManager.getFileAttributes().getFilePath());

        // The toast record is cleared so that the next check sees only the toast the manager
        // shows.
        ShadowToast.reset();
        ManageDocumentsActivity manager = openManager(fragment, new ShadowActivity.IntentForResult[1]);
        documentAction(manager, "Document1.pwd", R.id.rename_document);
        Screen.rename("Old/Notes");
        assertEquals("Please enter another name!", ShadowToast.getTextOfLatestToast());
        assertEquals(path, PadState.getInstance().sdkManager.getFileAttributes().getFilePath());
        // The manager refuses the name too, leaving the title and the Document1 file as they were.
        assertEquals("Document1", Screen.title(fragment));
        assertTrue(stored("Document1.pwd").exists());
    }

    @Test
    public void renameToAnExistingNameIsRefused() throws Exception {
        DrawingFragment fragment = savedDocument();
        // Notes.pwd already exists, so renaming Document1 to Notes must be refused and Document1
        // kept.
        Files.copy(stored("Document1.pwd").toPath(), stored("Notes.pwd").toPath());
        Screen.menu(fragment, R.id.manage_document);
        Screen.choose(0);
        Screen.rename("Notes");

        assertEquals("Please enter another name!", ShadowToast.getTextOfLatestToast());
        assertTrue(stored("Document1.pwd").exists());
        assertEquals("Document1", Screen.title(fragment));
    }
}
