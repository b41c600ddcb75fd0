package com.alvovan.phatpad_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

/** What a user does on the drawing screen, for the tests of its jobs. */
final class Screen {

    /** The app started on a fresh install. */
    static DrawingFragment freshInstall() {
        AppLauncher.start(AppLauncher.emptySdcard());
        return DrawingFragment.instance;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A black pen stroke across the visible part of the page. */
    static void stroke(DrawingFragment fragment) {
        fragment.inkView.setPenColor(0xFF000000);
        long now = SystemClock.uptimeMillis();
        fragment.inkView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 120, 0));
        for (int i = 1; i <= 20; i++) {
            fragment.inkView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 40 + 10 * i, 120 + 3 * i, 0));
        }
        fragment.inkView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 240, 180, 0));
        idle();
    }

    /** Taps the item of the drawing screen's options menu. */
    static void menu(DrawingFragment fragment, int itemId) {
        shadowOf(fragment.getSherlockActivity()).clickMenuItem(itemId);
        idle();
    }

    /** Taps an entry of the list dialog shown last. */
    static void choose(int which) {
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
        fragment.getSherlockActivity().getSupportActionBar().getCustomView().performClick();
        idle();
    }
}
