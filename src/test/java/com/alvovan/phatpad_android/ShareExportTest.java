/*
 * Tests that drive the drawing screen's share and export menu items, each on a fresh install built
 * by Screen.freshInstall. The setup runs background tasks inline, so the PDF, the PNG and the send
 * intent are ready as soon as a menu action and its choice return. One test instead swaps in an
 * executor that drops tasks, so the export stays at its progress dialog. Share results are read
 * back from the chooser intent the activity started last. Export results are read from the toast
 * text and from the files under stored().
 */
package com.alvovan.phatpad_android;

import static com.alvovan.phatpad_android.Screen.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.lowagie.text.pdf.PdfReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Share and export of the drawing screen's menu. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareExportTest {

    private DrawingFragment fragment;

    @Before
    public void freshInstall() {
        // Runs every AsyncTask on the calling thread so a share or export finishes inside the menu
        // call; it must be set before the screen starts any task.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        fragment = Screen.freshInstall();
    }

    /** What the share chooser the screen started last sends. */
    private Intent sent() {
        // getNextStartedActivity takes the intent off the recorded queue, so sent() gives a
        // different result if it is called twice after one share.
        Intent chooser = shadowOf(fragment.getSherlockActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as its EXTRA_INTENT extra, and that inner
        // intent is what the assertions check.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        return send;
    }

    @Test
    public void shareSendsTheCurrentPageAsPdfWithTheEmailSettings() throws Exception {
        // commit writes the email settings synchronously, so the share step already sees them.
        fragment.getSherlockActivity().getSharedPreferences("EMAIL_SETTINGS", 0).edit()
                .putString("DEFAULT_EMAIL_TO_ADDRESS", "team@example.org").putString("DEFAULT_EMAIL_TEXT", "Notes attached").commit();
        Screen.stroke(fragment);
        // Runs for pages 1 and 2, each time adding a page through the "#addpage" tab and drawing
        // on it, which leaves three pages that each hold a stroke.
        for (int page = 1; page < 3; page++) {
            fragment.tabHost.setCurrentTabByTag("#addpage");
            Screen.stroke(fragment);
        }
        // Tab index 1 is the second page, which is why the expected file name ends in page_2.
        fragment.tabHost.setCurrentTab(1);
        Screen.menu(fragment, R.id.share);
        // Choice 1 shares only the page that is showing, as the single-page PDF asserted below
        // shows.
        Screen.choose(1);

        Intent send = sent();
        File pdf = stored("Document1_page_2.pdf");
        assertEquals(Uri.fromFile(pdf), send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
        // The PDF holds one page although the document has three.
        assertEquals(1, new PdfReader(pdf.getPath()).getNumberOfPages());
        assertEquals("team@example.org", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Notes attached", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareWithoutPdfSendsTheDocumentFile() {
        Screen.stroke(fragment);
        // With EMAIL_AS_PDF set to "false", sharing attaches the .pwd file itself, so the document
        // is saved first to have that file on disk.
        fragment.getSherlockActivity().getSharedPreferences("EMAIL_SETTINGS", 0).edit().putString("EMAIL_AS_PDF", "false").commit();
        Screen.save(fragment);
        Screen.menu(fragment, R.id.share);

        assertEquals(Uri.fromFile(stored("Document1.pwd")), sent().<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
    }

    @Test
    public void exportWritesTheDocumentToPdf() {
        Screen.stroke(fragment);
        Screen.menu(fragment, R.id.exportToPdf);
        // Choice 0 exports the whole document as Document1.pdf.
        Screen.choose(0);

        assertTrue(ShadowToast.showedToast("The document was saved to \"" + stored("Document1.pdf").getPath() + "\" folder"));
    }

    @Test
    public void exportCancelledKeepsTheZoom() {
        Screen.stroke(fragment);
        fragment.inkView.setZoomFactor(1.5f);
        // An executor that drops every task, so the export never runs and the cancel below lands
        // while the progress dialog is showing.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        Screen.menu(fragment, R.id.exportToPdf);
        Screen.choose(0);
        ShadowDialog.getLatestDialog().cancel();
        // Lets the work posted by the cancel run before the zoom is checked against the 1.5 it
        // held before the export.
        Screen.idle();

        assertEquals(1.5f, fragment.inkView.getZoomFactor(), 0);
    }

    @Test
    public void exportWritesThePageToPng() throws Exception {
        Screen.stroke(fragment);
        Screen.menu(fragment, R.id.exportToPdf);
        // Choice 2 writes the current page as a PNG named after the document and the page number.
        Screen.choose(2);

        File png = stored("Document1_page_1.png");
        // Bytes 1 to 3 of the file, read as ASCII, must spell PNG.
        assertEquals("PNG", new String(Files.readAllBytes(png.toPath()), 1, 3, "US-ASCII"));
        assertTrue(ShadowToast.showedToast("The document was saved to \"" + png.getPath() + "\" folder"));
    }

    @Test
    public void anEmptyDocumentIsNeitherSharedNorExported() {
        Screen.menu(fragment, R.id.share);
        assertEquals(fragment.getString(R.string.empty_document_cannot_be_shared_error_message), ShadowToast.getTextOfLatestToast());

        // Clears the last recorded alert dialog, so the null check below sees only what the export
        // item opens.
        ShadowAlertDialog.reset();
        Screen.menu(fragment, R.id.exportToPdf);
        // On an empty document the export item opens no choice dialog at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
