package com.alvovan.phatpad.sdk;

import android.app.Activity;

import com.alvovan.phatpad_android.entity.CanvasEntity;

/**
 * Calls from the document and the screens back into the drawing screen. Each comment says what
 * the call does in the one implementation.
 */
public interface PadCallbacks {

    /** Adds an entity to the canvas while a page loads. */
    void addEntity(CanvasEntity entity);

    /** Duplicates the current page. */
    void duplicatePage();

    /** Starts handwriting recognition of the strokes. */
    void recognizeStrokes();

    /** The attributes of the open document; never null. */
    FileAttributes currentFile();

    /** Shares the document (as PDF, page, picture or the document file). */
    void share();

    /** Stores the document's new full path and shows its name as the title. */
    void setDocumentPath(String path);

    /** Sends the file at path (or the document file) with its voice note. */
    void sendFile(String path);

    /** Whether the document is new. */
    boolean isNewDocument();

    /** Prepares the canvas and its paper after a document is loaded or made. */
    void prepareCanvas(FileAttributes fileAttr);

    /** Exports the document, a page or a page picture. */
    void exportDocument();

    /** Moves the current page one place forward. */
    void movePageForward();

    /** Clears the canvas before a page's entities are added. */
    void resetCanvas();

    /** Deletes the current page. */
    void deletePage();

    /** Starts a new document. */
    void newDocument();

    /** Starts a sync with the first enabled provider. */
    void synchronize(boolean showProgress, Activity context);

    /** Opens and shows the document of that name. */
    void openDocument(String fileName);

    /** Turns the vertical grid lines on or off. */
    void setVerticalLinesEnabled(boolean enabled);

    /** Adds a page, at the end or after the current one. */
    void addPage(boolean atEnd);

    /** Opens the PNG file at path in a viewer. */
    void viewPng(String path);

    /** Turns the horizontal grid lines on or off. */
    void setHorizontalLinesEnabled(boolean enabled);

    /** Opens the PDF file at path in a viewer. */
    void viewPdf(String path);

    /** Moves the current page one place back. */
    void movePageBackward();

    /** Marks the document changed, so that it is saved with its voice note. */
    void markNeedToSave();

    /** Reopens the current document after a sync, if its file exists. */
    void reopenDocument();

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
