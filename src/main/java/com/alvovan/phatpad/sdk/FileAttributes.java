/*
 * Holds the settings of one open document: its page size, page count, current page, title, path
 * and grid-line flags. The primary constructor resolves a paper size from the given width and
 * height, and setPaperSize later keeps the width and height in step with it. The title starts as a
 * placeholder until setFileTitle replaces it, and isDocumentNew tests for that placeholder. The
 * voice recording path depends only on the app storage directory and a fixed file name, not on
 * this document.
 */
package com.alvovan.phatpad.sdk;

import com.alvovan.phatpad_android.paper.AppPaths;
import com.alvovan.phatpad_android.paper.PaperSize;
import com.alvovan.phatpad_android.preference.MainSettings;
import com.alvovan.phatpad_android.util.PathUtils;

import java.io.File;

public class FileAttributes {

    /**
     * Placeholder title; because isDocumentNew compares with equals, a document whose real title
     * is this exact text also counts as new.
     */
    private final String NEW_DOCUMENT_TITLE = "<New Document>";
    private PaperSize paperSize;
    private int pagesCount;
    private int backColor = 0x3e72b6;
    private String fileTitle;
    /**
     * Zero-based index, as isNextPageExist and isPreviousPageExist treat it.
     */
    public int currentPage;
    private String filePath;
    private int width;
    private int height;
    public boolean isVerticalLinesEnabled, isHorizontalLinesEnabled, isFitToScreen;
    public boolean voiceExists = false;
    public boolean isNeedToSave;
    public boolean forceSave;

    /**
     * Instantiates a new file attributes.
     *
     * @param width             the width
     * @param height            the height
     * @param pagesCount        the pages count
     * @param currentPageNumber the current page number
     */
    public FileAttributes(int width, int height, int pagesCount, int currentPageNumber, boolean isVertical, boolean isHorizontal, boolean isFitToScreen, String filePath) {
        super();
        this.width = width;
        this.height = height;
        this.isFitToScreen = isFitToScreen;
        // A standard paper size of this width and height is kept as it is; other dimensions are
        // given to the shared custom paper size, so getPaperSize agrees with getWidth and getHeight.
        this.paperSize = MainSettings.findPaperSize(width, height);
        this.paperSize.setWidth(width);
        this.paperSize.setHeight(height);
        this.isVerticalLinesEnabled = isVertical;
        this.isHorizontalLinesEnabled = isHorizontal;
        this.fileTitle = NEW_DOCUMENT_TITLE;
        this.filePath = filePath;
        this.pagesCount = pagesCount;
        this.currentPage = currentPageNumber;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public String getFileTitle() {
        return this.fileTitle;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getPagesCount() {
        return this.pagesCount;
    }

    public PaperSize getPaperSize() {
        return paperSize;
    }

    /**
     * Width and height are copied from the new size so getWidth and getHeight report it too.
     */
    public void setPaperSize(PaperSize paperSize) {
        this.paperSize = paperSize;
        this.height = paperSize.getHeight();
        this.width = paperSize.getWidth();
    }

    public boolean isNextPageExist() {
        // With 3 pages, pages 0 and 1 have a next page and page 2 does not; with 0 pages and
        // currentPage 0, 0 < -1 gives false.
        return (this.currentPage < this.pagesCount - 1);
    }

    public boolean isPreviousPageExist() {
        return (this.currentPage > 0);
    }

    public int getCurrentPage() {
        return this.currentPage;
    }

    /**
     * currentPage is left unchanged, so it can end up past the new last page.
     */
    public void setPagesCount(int newPagesCount) {
        this.pagesCount = newPagesCount;
    }

    public FileAttributes(PaperSize paperSize, int pagesCount, boolean isHorizontal, boolean isVertical, String filePath) {
        // Starts on page 0 with fit-to-screen off, passing isVertical and isHorizontal into the
        // primary constructor's own parameter order.
        this(paperSize.getWidth(), paperSize.getHeight(), pagesCount, 0, isVertical, isHorizontal, false, filePath);
    }

    public void setVoiceFile(String voice) {
    }

    String getDocumentName() {
        return PathUtils.removeExtension(getFilePath());
    }

    public boolean isDocumentNew() {
        return fileTitle.equals(NEW_DOCUMENT_TITLE);
    }

    public String getVoiceFileName() {
        // The name is fixed, so every instance resolves to the same voice file.
        return String.format("%s.m4v", "tmp_voice_file");
    }

    public String getVoiceFilePath() {
        return getFilePath(getVoiceFileName());
    }

    public boolean isVoiceExist() {
        // Checks the disk each call and does not read or update voiceExists.
        return new File(getVoiceFilePath()).exists();
    }

    private String getFilePath(String fileName) {
        return String.format("%s/%s", AppPaths.storageDir, fileName);
    }
}
