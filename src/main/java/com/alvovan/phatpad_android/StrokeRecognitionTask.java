/*
 * Recognises the owner fragment's ink as text off the UI thread and places the result on the
 * canvas. doInBackground syncs the strokes through the owner and asks PhatPadSDKManager for text.
 * onPostExecute runs back on the UI thread: it shows the owner's error dialog when the result
 * contains the <---> marker, and otherwise bounds all ink and shape entities and adds a text
 * entity centred on them. A setting decides whether the new text replaces those strokes or is
 * added alongside them.
 */
package com.alvovan.phatpad_android;

import android.graphics.Rect;
import android.os.AsyncTask;

import com.alvovan.phatpad.sdk.PhatPadSDKManager;
import com.alvovan.phatpad.sdk.TextAttributes;
import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.entity.TextEntity;
import com.alvovan.phatpad_android.filesync.TextStyle;
import com.alvovan.phatpad_android.paper.ToolMode;
import com.alvovan.phatpad_android.preference.MainSettings;
import com.alvovan.phatpad_android.util.InkGeometry;

import java.util.ArrayList;
import java.util.Collection;

final class StrokeRecognitionTask extends AsyncTask<Object, Object, String> {
    final DrawingFragment owner;

    StrokeRecognitionTask(final DrawingFragment fragment) {
        this.owner = fragment;
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected String doInBackground(final Object[] params) {
        int strokeCount = owner.syncStrokes();
        // With no strokes the SDK is not called and an empty string is returned.
        return strokeCount > 0 ? PhatPadSDKManager.recognizeInkData(strokeCount, true, false, false) : "";
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(final String result) {
        // The fragment may have lost its ink view while recognition ran, and in that case nothing
        // is placed.
        if (owner.inkView == null) {
            return;
        }

        if (result != null && (result.length() >= 0)) {
            if (result.contains("<--->")) {
                owner.getRecognitionErrorDialog().show();
            } else {
                // An empty Rect grows to cover the bounds of every ink and shape entity at the
                // current zoom, so its centre is the centre of the written area.
                final Rect rect = new Rect();
                final Collection<CanvasEntity> strokes = owner.inkView.getEntityManager().getEntities();
                final Collection<CanvasEntity> list = new ArrayList<CanvasEntity>();
                for (final CanvasEntity e : strokes) {
                    if (e.getType() == ToolMode.Ink || e.getType() == ToolMode.Shape) {
                        rect.union(InkGeometry.toRect(e.getScaledBounds(owner.inkView.getZoomFactor())));
                        list.add(e);
                    }
                }

                // The text box is a fixed 300 by 200 scaled by zoom; at zoom 1.5 that gives 450 by
                // 300.
                final int w = (int) (300 * owner.inkView.getZoomFactor());
                final int h = (int) (200 * owner.inkView.getZoomFactor());

                if (MainSettings.isEraseRecognizedStrokesEnabled(owner.getSherlockActivity().getBaseContext())) {
                    // With erasing on but no ink or shape entities, no text is added at all.
                    if (list.size() > 0) {

                        final TextStyle ts = owner.inkView.getActiveTextStyle();

                        final TextAttributes at = new TextAttributes(owner.inkView.getChildCount(), w, h, rect.centerX(), rect.centerY(), result.length(), result, ts.getFontName(), (int) ts.getTextSize(), ts.getGravity(), ts.getTextColor(), ts
                            .getBackColor(), false);
                        final TextEntity t = owner.inkView.addText(at, true, false);
                        owner.inkView.replaceEntities(list.toArray(new CanvasEntity[list.size()]), t);
                    }
                } else {
                    final TextStyle ts = owner.inkView.getActiveTextStyle();
                    final TextAttributes at = new TextAttributes(owner.inkView.getChildCount(), w, h, rect.centerX(), rect.centerY(), result.length(), result, ts.getFontName(), (int) ts.getTextSize(), ts.getGravity(), ts.getTextColor(), ts
                        .getBackColor(), false);
                    owner.inkView.addTextSimple(at, true);
                }
            }
        }
    }
}
