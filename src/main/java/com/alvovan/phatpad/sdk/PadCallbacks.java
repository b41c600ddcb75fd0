package com.alvovan.phatpad.sdk;

import android.app.Activity;

import com.alvovan.phatpad_android.entity.CanvasEntity;

/**
 * Calls from the document and the screens back into the drawing screen. The names are those of
 * the one implementation; each comment says what the call does there.
 */
public interface PadCallbacks {

    /** Adds an entity to the canvas while a page loads. */
    void addEntity(CanvasEntity entity);

    /** Duplicates the current page. */
    void close();

    /** Starts handwriting recognition of the strokes. */
    void copy();

    /** The attributes of the open document; never null. */
    FileAttributes currentFile();

    /** Shares the document (as PDF, page, picture or the document file). */
    void share();

    /** Stores the document's new full path and shows its name as the title. */
    void exportFile(String path);

    /** Sends the file at path (or the document file) with its voice note. */
    void importFile(String path);

    /** Whether the document is new. */
    boolean isDirty();

    /** Prepares the canvas and its paper after a document is loaded or made. */
    void loadFile(FileAttributes fileAttr);

    /** Exports the document, a page or a page picture. */
    void exportToPdf();

    /** Moves the current page one place forward. */
    void redo();

    /** Clears the canvas before a page's entities are added. */
    void reset();

    /** Deletes the current page. */
    void save();

    /** Starts a new document. */
    void selectAll();

    /** Starts a sync with the first enabled provider. */
    void setEditing(boolean enabled, Activity context);

    /** Opens and shows the document of that name. */
    void setFileName(String fileName);

    /** Turns the vertical grid lines on or off. */
    void setLocked(boolean enabled);

    /** Adds a page, at the end or after the current one. */
    void setModified(boolean atEnd);

    /** Opens the PNG file at path in a viewer. */
    void setPath(String path);

    /** Turns the horizontal grid lines on or off. */
    void setReadOnly(boolean enabled);

    /** Opens the PDF file at path in a viewer. */
    void setTitle(String path);

    /** Moves the current page one place back. */
    void undo();

    /** Asks the canvas to zoom in. */
    void zoomIn();

    /** Reopens the current document after a sync, if its file exists. */
    void zoomOut();

    /** Shows the recognition error dialog; call on the UI thread. */
    void showRecognitionFailed();

    /** Refreshes the page tabs on the UI thread. */
    void runOnUiRefresh();

    /** Inserts the pending picture and redraws. */
    void refreshUiState();

    /** Rebuilds the recognizer's strokes from the canvas; returns how many. */
    int syncStrokes();

    /** Shows a message dialog on the UI thread. */
    void showMessage(String message, String caption);
}
