/*
 * Static helpers that act as a user on the drawing screen: launching the app, drawing, tapping
 * menus, dialogs and the action mode, saving, and reading back what is shown. Nearly every action
 * ends by idling the main looper, so posted work is done before the test asserts. Touches reach
 * the ink view as synthetic motion events that share one down time. The dialog helpers always act
 * on the alert dialog shown last, so they must follow the call that opened it.
 */
package com.alvovan.phatpad_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.paper.AppPaths;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

/** What a user does on the drawing screen, for the tests of its jobs. */
final class Screen {

    /** The app started on a fresh install. */
    static DrawingFragment freshInstall() {
        // An empty card gives a fresh install; the started fragment is reached through its static
        // instance.
        AppLauncher.start(AppLauncher.emptySdcard());
        return DrawingFragment.instance;
    }

    static void idle() {
        // Runs every task due now on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A black pen stroke across the visible part of the page. */
    static void stroke(DrawingFragment fragment) {
        // Opaque black is set first, so the stroke's colour does not depend on earlier palette
        // choices.
        fragment.inkView.setPenColor(0xFF000000);
        // The stroke is about 208.8 px long, split by trace into 21 move events.
        trace(fragment, 40, 120, 240, 180);
    }

    /** The entities on the page, in their order. */
    static List<CanvasEntity> entities(DrawingFragment fragment) {
        return fragment.inkView.getEntityManager().getEntities();
    }

    /** The page as it is drawn now. */
    static Bitmap page(DrawingFragment fragment) {
        // The view must be laid out, since createBitmap rejects a zero width or height.
        Bitmap page = Bitmap.createBitmap(fragment.inkView.getWidth(), fragment.inkView.getHeight(), Bitmap.Config.ARGB_8888);
        fragment.inkView.draw(new Canvas(page));
        return page;
    }

    /** A voice note for the open document that the media player can play that long (Robolectric has no audio). */
    static void voiceNote(int millis) throws IOException {
        // The file sits at the path the open document gives for its voice note. It holds only zero
        // bytes, because the shadow player takes its length from the info registered below: millis
        // long, with no preparation delay.
        File voice = new File(PadState.getInstance().sdkManager.getFileAttributes().getVoiceFilePath());
        try (FileOutputStream out = new FileOutputStream(voice)) {
            out.write(new byte[64]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(voice)),
                new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    /** The file of that name in the app's storage. */
    static File stored(String name) {
        return new File(AppPaths.storageDir, name);
    }

    /** Taps the item of the drawing screen's options menu. */
    static void menu(DrawingFragment fragment, int itemId) {
        // Dispatches the item to the activity as a tap would.
        shadowOf(fragment.getSherlockActivity()).clickMenuItem(itemId);
        idle();
    }

    /** Taps an entry of the list dialog shown last. */
    static void choose(int which) {
        // Taps the list item at that position.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        idle();
    }

    /** Types into the name field of the rename dialog shown last and taps its Rename button. */
    static void rename(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.renamed_edit_text)).setText(name);
        confirm();
    }

    /** Taps Yes (the positive button) of the dialog shown last. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The document name shown in the title bar. */
    static String title(DrawingFragment fragment) {
        return ((TextView) fragment.getSherlockActivity().getSupportActionBar().getCustomView()
                .findViewById(R.id.actionbar_document_title)).getText().toString();
    }

    /** Taps the title, which saves the document. */
    static void save(DrawingFragment fragment) {
        // The tap goes to the custom action bar view that holds the title.
        fragment.getSherlockActivity().getSupportActionBar().getCustomView().performClick();
        idle();
    }

    /** A finger down at the first point, along the others in steps of at most 10 px, lifted at the last. */
    static void trace(DrawingFragment fragment, float... xy) {
        long down = SystemClock.uptimeMillis();
        touch(fragment, down, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        // Coordinates come in x,y pairs; i indexes the end of each segment. A segment is cut into
        // ceil(length / 10) steps, so no step exceeds 10 px, and a zero-length segment gives no
        // move events.
        for (int i = 2; i < xy.length; i += 2) {
            int steps = (int) Math.ceil(Math.hypot(xy[i] - xy[i - 2], xy[i + 1] - xy[i - 1]) / 10);
            for (int j = 1; j <= steps; j++) {
                // Points at fractions j / steps along the segment; the last equals the segment's
                // end.
                touch(fragment, down, MotionEvent.ACTION_MOVE, xy[i - 2] + (xy[i] - xy[i - 2]) * j / steps,
                        xy[i - 1] + (xy[i + 1] - xy[i - 1]) * j / steps);
            }
        }
        // With a single point this is a down followed by an up, a tap.
        touch(fragment, down, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
        idle();
    }

    /** A finger held at the point past the long-press time, then lifted. */
    static void hold(DrawingFragment fragment, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(fragment, down, MotionEvent.ACTION_DOWN, x, y);
        // Moving the looper one second ahead passes the long-press timeout, so the view's pending
        // long press runs before the up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(fragment, down, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private static void touch(DrawingFragment fragment, long down, int action, float x, float y) {
        // Every event keeps the gesture's down time, takes the current time as its event time, and
        // has meta state 0.
        fragment.inkView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** The options menu as the action bar builds it now. */
    static Menu options(DrawingFragment fragment) {
        // A new menu runs through the activity's create and prepare callbacks, so item visibility
        // reflects the current state.
        MenuBuilder menu = new MenuBuilder(fragment.getSherlockActivity());
        fragment.getSherlockActivity().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        fragment.getSherlockActivity().onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** The contextual action mode shown last. */
    static Menu actionMode() {
        return PadState.getInstance().actionMode.getMenu();
    }

    /** Taps the item of the contextual action mode shown last. */
    static void action(int itemId) {
        // Flags 0 run the item's action as a tap would.
        actionMode().performIdentifierAction(itemId, 0);
        idle();
    }
}
