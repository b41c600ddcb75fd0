/*
 * Robolectric tests of saving and opening documents. The first test builds a two-page document
 * through an InkView and DocumentController and saves it. It then opens the saved file with a
 * second controller and checks page names, colours, presentation times, the voice file and the
 * first page's entities. The other tests check that an unreadable file is refused while the shown
 * document stays, and that a new document gets its default name when the storage folder is
 * missing.
 */
package com.alvovan.phatpad.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Environment;

import com.alvovan.phatpad_android.AppTestRunner;
import com.alvovan.phatpad_android.PadState;
import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.entity.ImageEntity;
import com.alvovan.phatpad_android.entity.InkEntity;
import com.alvovan.phatpad_android.entity.TextEntity;
import com.alvovan.phatpad_android.paper.AppPaths;
import com.alvovan.phatpad_android.paper.PaperSize;
import com.alvovan.phatpad_android.paper.ToolMode;
import com.alvovan.phatpad_android.util.FontCache;
import com.alvovan.phatpad_android.util.StorageUtils;
import com.alvovan.phatpad_android.widget.InkView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A document saved to its .pwd file and opened again. */
@RunWith(AppTestRunner.class)
public class DocumentFileTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startApp() {
        // Storage must count as mounted before the storage folder is created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageUtils.ensureDirectory(AppPaths.storageDir);
        FontCache.init(context.getAssets());
        // far from low memory (the test JVM's native heap counts), so that a page loads its images
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.threshold = 1L << 40;
        Shadows.shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    @Test
    public void documentIsSavedAndOpenedAgain() throws Exception {
        InkView view = new InkView(context, null, 0, false);
        DocumentController doc = new DocumentController(view, callbacks(view));
        PadState.getInstance().sdkManager = doc;
        List<PointF> ink = points(10, 10, 60, 40, 110, 10, 160, 40, 210, 10, 260, 40);
        // The entity gets a copy of the points, so the ink list keeps the drawn coordinates for
        // the comparison after reopening.
        view.addEntity(new InkEntity(view, new StrokeAttributes(points(ink), Color.RED, 4, 0)));
        view.addEntity(new TextEntity(view, new TextAttributes(1, 120, 40, 30, 200, 5, "Hello", "Helvetica", 24, 0,
                Color.BLUE, Color.YELLOW, false)));
        view.addEntity(new ImageEntity(view, new ImageAttributes(2, 40, 30, 200, 300, png())));
        view.setBackgroundColor(0xFFFFEEDD);
        doc.getCurrentPage().setPageName("Intro");
        doc.setPresentationTime(0, 7);
        // The new page is added and then made current, so the next entity, colour, name and time
        // all go to page 1.
        doc.addPage(true);
        doc.goToPage(1);
        view.addEntity(new InkEntity(view, new StrokeAttributes(points(ink), Color.GREEN, 6, 0)));
        view.setBackgroundColor(0xFF3E72B6);
        doc.getCurrentPage().setPageName("Details");
        doc.setPresentationTime(1, 12);
        byte[] voice = { 1, 2, 3, 4, 5 };
        // The voice bytes are written at the path the document reports, so the save must carry
        // them and the open must restore them to doc2's path.
        Files.write(new File(doc.getFileAttributes().getVoiceFilePath()).toPath(), voice);
        doc.requestSave();

        InkView view2 = new InkView(context, null, 0, false);
        DocumentController doc2 = new DocumentController(view2, callbacks(view2));
        PadState.getInstance().sdkManager = doc2;
        // openDocument receives only the file name, not the full path.
        assertTrue(doc2.openDocument(new File(doc.getFileAttributes().getFilePath()).getName()));
        assertSame(PaperSize.mLetter_1152x1656, doc.getFileAttributes().getPaperSize());
        assertEquals(2, doc2.getPageCount());
        assertEquals("Intro", doc2.getPages().get(0).getPageName());
        assertEquals("Details", doc2.getPages().get(1).getPageName());
        assertEquals(0xFFFFEEDD, doc2.getPages().get(0).getColor());
        assertEquals(0xFF3E72B6, doc2.getPages().get(1).getColor());
        assertEquals(7.0, doc2.getPages().get(0).getPresentationTime(), 0);
        assertEquals(12.0, doc2.getPages().get(1).getPresentationTime(), 0);
        assertArrayEquals(voice, Files.readAllBytes(new File(doc2.getFileAttributes().getVoiceFilePath()).toPath()));

        doc2.goToPage(0);
        // Copied into a list so entities can be read by index, in the order they were added.
        List<CanvasEntity> entities = new ArrayList<CanvasEntity>(view2.getEntityManager().getEntities());
        assertEquals(3, entities.size());
        assertEquals(ToolMode.Ink, entities.get(0).getType());
        // Compares the string forms, so every point must come back with the same coordinates in
        // the same order.
        assertEquals(ink.toString(), Arrays.asList(((InkEntity) entities.get(0)).getPolygon()).toString());
        assertEquals(Color.RED, ((InkEntity) entities.get(0)).getColor());
        TextEntity text = (TextEntity) entities.get(1);
        assertEquals("Hello", text.getText().toString());
        assertEquals(Color.BLUE, text.getStyle().getTextColor());
        assertEquals(ToolMode.Image, entities.get(2).getType());
    }

    @Test
    public void fileThatIsNoDocumentIsNotOpened() throws Exception {
        File file = new File(AppPaths.storageDir, "Broken.pwd");
        Files.write(file.toPath(), "not a document, but long enough".getBytes("UTF-8"));
        // Both a text file and an empty file must give null from openFile.
        assertNull(PhatPadSDKManager.openFile(file.getPath()));
        Files.write(file.toPath(), new byte[0]);
        assertNull(PhatPadSDKManager.openFile(file.getPath()));

        // the document shown stays as it was
        InkView view = new InkView(context, null, 0, false);
        DocumentController doc = new DocumentController(view, callbacks(view));
        PadState.getInstance().sdkManager = doc;
        FileAttributes shown = doc.getFileAttributes();
        assertFalse(doc.openDocument("Broken.pwd"));
        // assertSame requires the very same FileAttributes object, so a failed open must not
        // replace the document's attributes.
        assertSame(shown, doc.getFileAttributes());
    }

    @Test
    public void newDocumentIsNamedWhenItsFolderIsGone() {
        // the folder moved away
        assertTrue(new File(AppPaths.storageDir).renameTo(new File(AppPaths.storageDir + System.nanoTime())));
        InkView view = new InkView(context, null, 0, false);
        DocumentController doc = new DocumentController(view, callbacks(view));
        // The controller must still name its first document Document1 under the storage folder.
        assertEquals(AppPaths.storageDir + "/Document1.pwd", doc.getFileAttributes().getFilePath());
    }

    /** Forwards the two calls a document makes while it shows a page, as the drawing screen does. */
    private static PadCallbacks callbacks(final InkView view) {
        // A dynamic proxy implements PadCallbacks; every call other than the two forwarded ones is
        // ignored and answered with null.
        return (PadCallbacks) Proxy.newProxyInstance(PadCallbacks.class.getClassLoader(), new Class<?>[] { PadCallbacks.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("addEntity")) {
                        view.addEntity((CanvasEntity) args[0]);
                    } else if (method.getName().equals("resetCanvas")) {
                        view.resetCanvas();
                    }
                    return null;
                });
    }

    private static List<PointF> points(float... xy) {
        List<PointF> points = new ArrayList<PointF>();
        // Reads the numbers in x, y pairs; an odd count would throw ArrayIndexOutOfBoundsException
        // on the last x.
        for (int i = 0; i < xy.length; i += 2) {
            points.add(new PointF(xy[i], xy[i + 1]));
        }
        return points;
    }

    private static List<PointF> points(List<PointF> points) {
        List<PointF> copy = new ArrayList<PointF>();
        for (PointF p : points) {
            copy.add(new PointF(p.x, p.y));
        }
        return copy;
    }

    private static byte[] png() {
        // A 4 by 3 magenta bitmap compressed to PNG gives real image bytes for the image entity to
        // store.
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
