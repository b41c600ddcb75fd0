package com.alvovan.phatpad.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.widget.Toast;

import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.alvovan.phatpad_android.PadState;
import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.cache.CacheManager;
import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.entity.ImageEntity;
import com.alvovan.phatpad_android.entity.InkEntity;
import com.alvovan.phatpad_android.entity.InkEntityBase;
import com.alvovan.phatpad_android.entity.ShapeEntity;
import com.alvovan.phatpad_android.entity.TextEntity;
import com.alvovan.phatpad_android.watcher.DocumentSync;
import com.alvovan.phatpad_android.watcher.FileWatcher;
import com.alvovan.phatpad_android.paper.AppPaths;
import com.alvovan.phatpad_android.paper.ExportScope;
import com.alvovan.phatpad_android.paper.PaperSize;
import com.alvovan.phatpad_android.paper.ToolMode;
import com.alvovan.phatpad_android.preference.MainSettings;
import com.alvovan.phatpad_android.util.StorageUtils;
import com.alvovan.phatpad_android.util.PathUtils;
import com.alvovan.phatpad_android.widget.InkView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

public class DocumentController {
	public static final String TAG = DocumentController.class.getSimpleName();

	private int cursor;
	LinkedList<PageAttributes> pages;

	private final Collection<String> standardFonts = new ArrayList<String>();
	
	private String filePath;
	private boolean newDocument = true;
	
	public FileAttributes fileAttributes;
	FileWatcher contextHolder;
	public InkView inkView;
	private PadCallbacks listener;
	
	private Context context;
	
	public final PaperSize paperSize;

    /**
     * Constructor
     * @param inkView InkView
     * @param callbacks PadCallbacks
     */
	public DocumentController(InkView inkView, PadCallbacks callbacks) {
		paperSize = PaperSize.mLetter_1152x1656;
		contextHolder = new FileWatcher();
		initialize(inkView, callbacks);
		// A single empty page keeps currentPage 0 valid.
		pages.add(new PageAttributes());
		fileAttributes = new FileAttributes(paperSize, 1, true, false, getDefaultFilePath());
		// This deletes any voice file at the new attributes' path. The path-based constructor does
		// not do this.
		deleteVoiceFile();
	}

    /**
     * Constructor
     * @param filePath String
     * @param inkView InkView
     * @param callbacks PadCallbacks
     */
    
	public DocumentController(String filePath, InkView inkView, PadCallbacks callbacks) {
		contextHolder = new FileWatcher();
		paperSize = PaperSize.mLetter_1152x1656;
		initialize(inkView, callbacks);
		pages.add(new PageAttributes());
		
		this.filePath = filePath;
		fileAttributes = new FileAttributes(paperSize, 1, true, false, this.filePath);
	}

    /**
     * Initialize variables
     * @param inkView
     * @param callbacks
     */
	private void initialize(InkView inkView, PadCallbacks callbacks) {
		this.inkView = inkView;
		contextHolder.context = inkView.getContext();
		this.context = inkView.getContext();
		this.pages = new LinkedList<PageAttributes>();
		this.listener = callbacks;
				
		// These are the fourteen standard PDF font names. In lightweight mode the list stays
		// empty, so writePage loads every font from assets.
		if (!inkView.lightweight) {
			standardFonts.add("Courier");
			standardFonts.add("Courier-Bold");
			standardFonts.add("Courier-BoldOblique");
			standardFonts.add("Courier-Oblique");
			standardFonts.add("Helvetica");
			standardFonts.add("Helvetica-Bold");
			standardFonts.add("Helvetica-BoldOblique");
			standardFonts.add("Helvetica-Oblique");
			standardFonts.add("Symbol");
			standardFonts.add("Times-Roman");
			standardFonts.add("Times-Bold");
			standardFonts.add("Times-BoldItalic");
			standardFonts.add("Times-Italic");
			standardFonts.add("ZapfDingbats");
		}
	}
	
	/**
	 * Get pages count
	 * @return
	 */
	public final int getPageCount() {
		return pages.size();
	}

	/**
	 * Is next page exist?
	 * @return
	 */
	public final boolean hasNextPage() {
		return fileAttributes.isNextPageExist();
	}

	/**
	 * Is previous page exist?
	 * @return
	 */
	public final boolean hasPreviousPage() {
		return fileAttributes.isPreviousPageExist();
	}

	/**
	 * Return current page
	 * @return
	 */
	public final PageAttributes getCurrentPage() {
		return pages.get(fileAttributes.currentPage);
	}
	
	/**
	 * Get all pages
	 * @return
	 */
	public final LinkedList<PageAttributes> getPages() {
		return pages;
	}

    /**
     * Set presentation time for a page
     * @param index int Page index
     * @param value double Time in seconds
     */
	public final void setPresentationTime(int index, double value) {
		pages.get(index).setPresentationTime(value);
	}

    /**
     * Get file attributes
     * @return
     */
	public final FileAttributes getFileAttributes() {
		return this.fileAttributes;
	}

	/**
	 * Gather all entities and metadata and save the page
	 */
	public final void saveCurrentPage() {
		// disable shape recognition temporarily
		boolean shapeRecognitionEnabled = MainSettings.isDetectShapesEnabled(context);
		
		// Shape recognition is switched off while the SDK context is rebuilt from the view's
		// entities. The saved value is written back at the end.
		if (shapeRecognitionEnabled) {
			MainSettings.setShapeRecognitionEnabled(context, false);
		}
		
		// Only a page whose pageChanged flag is set is serialized, and the
		// flag is cleared once its data is stored.
		if (inkView.pageChanged) {
			Log.d("PhatPad", "serializeCurrentPage()");
			// The SDK context is emptied first, so the serialized data holds only this page's
			// entities.
			PhatPadSDKManager.initializeData(context);
			PhatPadSDKManager.inkErase();
			PhatPadSDKManager.deleteObjects();

			// gather all strokes, text and images
			Collection<CanvasEntity> entities = inkView.getEntityManager().getEntities();
			
			// An out-of-range index is clamped to the last page. With no pages at all, nothing is
			// saved.
			if (fileAttributes.currentPage >= pages.size()) {
				if (pages.size() == 0) {
					return;
				}
				
				fileAttributes.currentPage = pages.size() - 1;
			}

			PageAttributes pageAttributes = pages.get(fileAttributes.currentPage);
			// The cache is cleared and then refilled, so it mirrors exactly what the view holds
			// now.
			pageAttributes.clearCacheEntities();
			pageAttributes.setColor(InkView.getBackgroundColor());

			for (CanvasEntity entity: entities) {
				pageAttributes.addCacheEntities(entity);
				
				// add them to SDK context for serialization
				switch (entity.getType()) {
				default: break;
				case Ink:
					PhatPadSDKManager.addStroke((InkEntity)entity);
					break;
				case Image:
					PhatPadSDKManager.addImage((ImageEntity)entity);
					break;
				case Shape:
					// Shapes go through addStroke just like ink.
					PhatPadSDKManager.addStroke((ShapeEntity)entity);
					break;
				case Text:
					PhatPadSDKManager.addText((TextEntity)entity);
					break;
				}
			}
			
			// serialize ink
			getCurrentPage().pageData = null;
			byte[] data = PhatPadSDKManager.inkSerialize();
			// store ink data
			getCurrentPage().setPageData(data);
			
			inkView.pageChanged = false;
			
            fileAttributes.isNeedToSave = true;
		}
		
		// restore original shape recognition setting
		MainSettings.setShapeRecognitionEnabled(context, shapeRecognitionEnabled);
	}

    /**
     * Construct and return a new path for newly created document
     * @return
     */
	private static String getDefaultFilePath() {
		String fileName = StorageUtils.nextDocumentName("Document");
		return String.format("%s/%s", AppPaths.storageDir, fileName);
	}

	/**
	 * Mark the current page as changed and save the current document
	 */
	public final void requestSave() {
		inkView.pageChanged = true;
		saveDocument();
	}
	
	/**
	 * Save current document
	 */
	public final void saveDocument() {
		if (StorageUtils.isExternalStorageReady() != false) {
			Log.d("PhatPad saveDocument", String.valueOf(Debug.getNativeHeapAllocatedSize()));

			// Without isNeedToSave nothing happens, including the redisplay at the end.
			if (fileAttributes.isNeedToSave) {
				PadState state = PadState.getInstance();
				state.dirty = true;
			
					saveCurrentPage();
					
					// count non-empty pages
					Log.d("PhatPad saveDocument 1", String.valueOf(Debug.getNativeHeapAllocatedSize()));
					Log.d("PhatPad saveDocument 1", String.valueOf(Debug.getGlobalAllocSize()));
					
					int pageCount = 0;
					for (PageAttributes page : pages) {
						if (page.isNotEmpty()) {
							pageCount++;
						}
					}
					
					fileAttributes.setPagesCount(pageCount);
			
					
					// A document holding only a voice note, or one already on file whose content is
					// all gone, still counts as one page, so it gets written.
					if (fileAttributes.getPagesCount() == 0 && (fileAttributes.isVoiceExist() || !newDocument)) {
						fileAttributes.setPagesCount(1);
					}
					
					// A new document with no pages and no voice note is not written, and
					// isNeedToSave stays set.
					if (fileAttributes.getPagesCount() > 0) {
						// On the first save with content, a .pmi document is renamed to .pwd. For
						// example, "notes.pmi" becomes "notes.pwd". The cache is cleared and
						// DocumentSync runs after the rename.
						if (fileAttributes.getFilePath().endsWith(".pmi")) {
							String filePath = fileAttributes.getFilePath().replace(".pmi", ".pwd");
							File pmiFile = new File(fileAttributes.getFilePath());
							pmiFile.renameTo(new File(filePath));
							
							fileAttributes.setFilePath(filePath);
							
							CacheManager cacheManager = CacheManager.getInstance(context);
							cacheManager.clear();

							DocumentSync.sync(context);
						}
						
						// Empty pages are skipped, except that while a voice note exists, or no page
						// has content, the first page reached is written even if empty. After that
						// page is written, this flag makes later empty pages skip again.
						Boolean voiceFileWritten = false;
						fileAttributes.voiceExists = fileAttributes.isVoiceExist();
						boolean success = PhatPadSDKManager.fileCreate(fileAttributes);
						newDocument = false;
						
						if (success) {
							for (PageAttributes pageAttributes : pages) {
								// do not write data for empty pages
								if (!pageAttributes.isNotEmpty()) {
									if (!fileAttributes.isVoiceExist() && pageCount > 0 || voiceFileWritten) {
										continue;
									}
								}
								
								// data might be set to null to free system memory when page is displayed on canvas
								if (!PhatPadSDKManager.saveToFile(context, pageAttributes)) {
									PhatPadSDKManager.closeFile();
								}
								
								if (fileAttributes.isVoiceExist() || pageCount == 0) {
									voiceFileWritten = true;
								}
							}
						}
						
						if (fileAttributes.isVoiceExist()) {
							PhatPadSDKManager.saveVoiceNote(fileAttributes.getVoiceFilePath());
						}
						
						// close file
						fileAttributes.isNeedToSave = false;					
						PhatPadSDKManager.closeFile();
					}
					Log.d("PhatPad saveDocument END", String.valueOf(Debug.getNativeHeapAllocatedSize()));
					Log.d("PhatPad saveDocument END", String.valueOf(Debug.getGlobalAllocSize()));
					
					// pageChanged is forced true so the saveCurrentPage call below rebuilds the
					// page, which is then redisplayed.
					PadState.getInstance().sdkManager.inkView.pageChanged = true;
					inkView.updateEntityScale();
					PadState.getInstance().sdkManager.saveCurrentPage();
					PadState.getInstance().sdkManager.displayCurrentPage();
			}
		}
	}

    /**
     * Create a new document
     */
	public final void newDocument() {
		// This must run before fileAttributes is replaced, because it deletes the voice file at
		// the path held by the outgoing document's attributes.
		deleteVoiceFile();
		MainSettings.savePaperSize(context, paperSize);
		
		newDocument = true;
		fileAttributes = new FileAttributes(paperSize, 1, true, false, getDefaultFilePath());
		inkView.setDefaultColor();
		inkView.resetZoom();
		inkView.getScrollView().scrollToPosition(0, 0);
		
		RecognizerSettings.applySettings(context);
		
		for (PageAttributes page : pages) {
			page.setPageData(null);
			page.clearCacheEntities();
		}
		
		pages.clear();
		pages.add(new PageAttributes());
		listener.prepareCanvas(fileAttributes);
		
		// A new document is marked unsaved, so the first save writes it even before any edits.
		fileAttributes.isNeedToSave = true;		
	}
	
	public final void clearPages() {
		for (PageAttributes page : pages) {
			page.setPageData(null);
			page.clearCacheEntities();
		}
		
		pages.clear();
	}

    /**
     * Open document and notify UI when done
     * @param fileName String
     * @return
     */
	public final boolean openDocument(String fileName) {
		filePath = fileName;
		return loadDocument();
	}
	
	public final String getFilePath() {
		return filePath;
	}

    /**
     * Load document from file
     * @return
     */
	public final boolean loadDocument() {		
		if (!inkView.lightweight) {
			RecognizerSettings.applySettings(context);
		}
		
		String path = filePath;
		// The stored path is relative to AppPaths.storageDir. If the open fails, the attributes
		// and pages of the previous document are kept.
		FileAttributes openedAttributes = PhatPadSDKManager.openFile(String.format("%s/%s", AppPaths.storageDir, path));
		
		if (openedAttributes == null) {
			return false;
		}
		fileAttributes = openedAttributes;
		
		newDocument = false;
		
		if (!inkView.lightweight) {
			MainSettings.setHorizontalGridEnabled(context, fileAttributes.isHorizontalLinesEnabled);
			MainSettings.setVerticalGridEnabled(context, fileAttributes.isVerticalLinesEnabled);
		}

        PaperSize paperSize = MainSettings.findPaperSize(fileAttributes.getPaperSize().getWidth(), fileAttributes.getPaperSize().getHeight());

        fileAttributes.setPaperSize(paperSize);
				
		if (!inkView.lightweight) {
			MainSettings.savePaperSize(context, fileAttributes.getPaperSize());
            MainSettings.setCustomPaperSizeEnabled(context, MainSettings.loadPaperSize(context));
			inkView.resetZoom();
			inkView.setInkPaperSettings(fileAttributes);
		}
		else {
			// find out zoom factor by selecting smallest to match the thumbnail bitmap 
			PaperSize ps = fileAttributes.getPaperSize();			
			Resources r = context.getResources();
			float destWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 108, r.getDisplayMetrics());
			float destHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, r.getDisplayMetrics());
			
			float hf = destHeight / ps.getHeight();
			float wf = destWidth / ps.getWidth();
			
			float factor = Math.min(hf, wf);
			
			inkView.zoomFactor = factor;
		}
		
		for (PageAttributes page : pages) {
			page.setPageData(null);
			page.clearCacheEntities();
		}
		
		pages.clear();
		
		int numberOfPages = fileAttributes.getPagesCount();
		
		// load one first page only if lightweight view
		if (inkView.lightweight) {
			numberOfPages = 1;
		}
		
		for (int i = 0; i < numberOfPages; i++) {
			PageAttributes page = PhatPadSDKManager.loadPage();
			
			// Loading stops at the first page the SDK cannot return. The page count is then reset
			// to the number of pages actually loaded.
			if (page == null) {
				break;
			}

			// presentation time above 1000 seconds is reset to 5 seconds
			if (page.presentationTime > 1000) {
				page.presentationTime = 5;
			}
			
			page.presentationTime = Math.round(page.presentationTime);
			
			if (page != null) {
				pages.add(page);
			}
		}
		
		fileAttributes.setPagesCount(pages.size());
		
		if (pages.size() == 0) {
			return false;
		}
			
		if (!inkView.lightweight) {
			// The old voice file is removed before this document's note is extracted to the same
			// path. If extraction fails, the partial file is removed as well.
			deleteVoiceFile();
		}
		
		if (fileAttributes.currentPage >= pages.size()) {
			fileAttributes.currentPage = pages.size() - 1;
		}
		
		if (!inkView.lightweight) {
			if (PhatPadSDKManager.hasVoiceNote()) {
				if (!PhatPadSDKManager.extractVoiceNote(fileAttributes.getVoiceFilePath())) {
					deleteVoiceFile();
				}
			}
		}
		
		// The SDK file stays open until all pages and the voice note have been read from it.
		PhatPadSDKManager.closeFile();
		
		if (listener != null) {
			listener.prepareCanvas(fileAttributes);
		}
		
		return (pages.size() > 0);
	}

    /**
     * Delete voice file if exist
     */
	private void deleteVoiceFile() {
		// A null or empty voice path is ignored.
		if (fileAttributes != null
				&& fileAttributes.getVoiceFilePath() != null
				&& fileAttributes.getVoiceFilePath().length() > 0) {
			File file = new File(fileAttributes.getVoiceFilePath());
			
			if (file.exists()) {
				file.delete();
			}
		}
	}
	
	/**
	 * Display current page
	 */
	public final void displayCurrentPage() {
		// clear undo buffer
		PhatPadSDKManager.emptyUndoBuffer();
		
		if (listener != null) {
			listener.resetCanvas();
		}
		
		ToolMode mode = InkView.getMode();
		int pageIndex = fileAttributes.currentPage;
		
		// A lightweight view loads only page 0, whatever currentPage says.
		if (inkView.lightweight) {
			pageIndex = 0; // only the first page is loaded for lightweight view
		}
		
		PageAttributes page = pages.get(pageIndex);
		
		if (!inkView.lightweight) {
			inkView.setBackgroundColor(page.getColor());
		}
		
		// Data is deserialized only for a non-empty page without a cache. A cached page reuses its
		// entities, and an empty uncached page adds nothing.
		if (page.isNotEmpty() && !page.isCached()) {
			PhatPadSDKManager.initializeData(context);
			PhatPadSDKManager.inkErase();
			PhatPadSDKManager.deleteObjects();
			
			// deserialize ink data
			if (!PhatPadSDKManager.inkDeserialize(page.getPageData())) {
				return;
			}
			
			page.clearCacheEntities();
			
			// load images
			int count = PhatPadSDKManager.getImagesCount();
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			
			// clean other pages caches before allocating memory for new images
			activityManager.getMemoryInfo(memoryInfo);
			long allocated = Debug.getNativeHeapAllocatedSize();
			// When the native heap reaches 60% of the system low-memory threshold, every page's
			// entity cache is dropped before images are decoded. For example, a 64 MB threshold
			// gives a 38.4 MB trigger.
			if (allocated >= memoryInfo.threshold * .6f) {
				for (PageAttributes pageAttributes : pages) {
					pageAttributes.clearCacheEntities();
				}
				
				System.gc();
			}
			
			for (int index = 0; index < count; index++) {
				ImageAttributes image = PhatPadSDKManager.getImage(index);
				
				if (image != null) {
					activityManager.getMemoryInfo(memoryInfo);
					allocated = Debug.getNativeHeapAllocatedSize();
					// At 90% of the threshold, image loading stops and the remaining images on
					// this page are skipped. Texts and strokes below are still loaded.
					if (allocated >= memoryInfo.threshold * .9f) {
						Toast.makeText(context, R.string.out_of_memory, 7).show();
						break;
					}
	
					try {
						ImageEntity entity = new ImageEntity(inkView, image);
						page.addCacheEntities(entity);
					} catch (NullPointerException e) {
						
					}
				}
			}
			
			// load texts
			count = PhatPadSDKManager.getTextsCount();
			
			for (int index = 0; index < count; index++) {
				TextAttributes text = PhatPadSDKManager.getText(index);
				
				if (text != null) {
					TextEntity textEntity = new TextEntity(inkView, text);
					page.addCacheEntities(textEntity);
				}
			}
			
			// load ink
			count = PhatPadSDKManager.getStrokesCount();
			CanvasEntity entity = null;
			
			for (int index = 0; index < count; index++) {
				StrokeAttributes stroke = PhatPadSDKManager.getStroke(index);
				
				if (stroke != null) {
					// check if this is a shape (regular)
					if (stroke.getPoints().size() < 6) {
						entity = new ShapeEntity(inkView, stroke);
					} else {
						entity = new InkEntity(inkView, stroke);
					}
					
					page.addCacheEntities(entity);
				}
			}
			
			page.sortCacheEntities();
			addCachedEntities(page.getCacheEntities());
			// A freshly loaded page does not count as changed.
			inkView.pageChanged = false;
		} else if (page.isCached()) {
			// re-use page cache as much as possible
			page.sortCacheEntities();
			addCachedEntities(page.getCacheEntities());
		}
		
		if (!inkView.lightweight) {
			inkView.setMode(mode);
		
			// handle zoom
			if (mode == ToolMode.Presentation) {
				DisplayMetrics metrics = new DisplayMetrics();
				Display display = PadState.getInstance().getFragment().getSherlockActivity().getWindowManager().getDefaultDisplay();
				display.getMetrics(metrics);
				int screenHeight = metrics.heightPixels;
				float scaleFactor = screenHeight / (float)listener.currentFile().getPaperSize().getHeight();
				inkView.applyZoom(scaleFactor);
			}
		}
	}

    /**
     * Load image and text entities into the View
     * @param entities Iterable<CanvasEntity>
     */
	private void addCachedEntities(Iterable<CanvasEntity> entities) {
		// A lightweight view adds nothing here; restoreView adds its entities instead.
		for (CanvasEntity entity : entities) {
			if (!inkView.lightweight) {
				listener.addEntity(entity);
			}
		}

		if (!inkView.lightweight) {
			inkView.requestLayout();
		}
	}
	
	/**
	 * Get current page index
	 * @return
	 */
	public final int getCurrentPageIndex() {
		return fileAttributes.currentPage;
	}
	
	/**
	 * Get cursor position (bookmark)
	 * @return
	 */
	public final int getCursor() {
		return cursor;
	}

    /**
     * Save cursor position (bookmark)
     * @param value int position
     */
	public final void setCursor(int value) {
		cursor = value;
	}
	
	/**
	 * Switch to a page by index
	 * @param index
	 */
	public final void goToPage(int index) {
		// Indexes past the end, or equal to the current page, are ignored.
		if (index >= pages.size() || index == fileAttributes.currentPage) {
			return;
		}
		
		// The current page is saved before the index changes, so edits are stored at the old
		// index.
		saveCurrentPage();
		fileAttributes.currentPage = index;
		displayCurrentPage();
	}

	/**
	 * Go to next page
	 */
	public final void nextPage() {
		if (fileAttributes.isNextPageExist()) {
			saveCurrentPage();
			fileAttributes.currentPage++;
			displayCurrentPage();
		}
	}

	/**
	 * Go to previous page
	 */
	public final void previousPage() {
		if (fileAttributes.currentPage > 0) {
			saveCurrentPage();
			fileAttributes.currentPage--;
			displayCurrentPage();
		}
	}

	/**
	 * Delete current page
	 */
	public final void deletePage() {
		if (pages == null || pages.size() == 0) {
			return;
		}
		
		int index = fileAttributes.currentPage;

		// When the last page is deleted, the index steps back. Otherwise the same index now points
		// at the following page.
		boolean atEnd = (pages.size() == index + 1);
		pages.remove(index);
		
		if (atEnd) {
			if (fileAttributes.currentPage > 0) {
				fileAttributes.currentPage--;
			}
		}
		
		fileAttributes.setPagesCount(pages.size());
		
		// A document never stays empty; a fresh page replaces the last deleted one.
		if (pages.size() == 0) {
			addPage(true);
		}
		
		fileAttributes.isNeedToSave = true;
		displayCurrentPage();
	}

	/**
	 * Add a new page
	 * @param atEnd
	 */
	public final void addPage(boolean atEnd) {
		// A failed save of the current page does not prevent adding the new page.
		try {
			saveCurrentPage();
		} catch (Exception e) {
			
		}

		if (atEnd) {
			pages.addLast(new PageAttributes());
		} else {
			// The new page is inserted after the current one, and currentPage is not moved.
			pages.add(fileAttributes.currentPage + 1, new PageAttributes());
		}


		// The page count is incremented here rather than recounted from pages.
		fileAttributes.setPagesCount(fileAttributes.getPagesCount() + 1);
	}

	/**
	 * Duplicate current page
	 */
	public final void duplicatePage() {
		saveCurrentPage();
		PageAttributes page = getCurrentPage().clone();
		// The clone is inserted at the current index. It becomes the current page, and the
		// original moves one place later.
		pages.add(fileAttributes.currentPage, page);
		fileAttributes.setPagesCount(fileAttributes.getPagesCount() + 1);
		fileAttributes.isNeedToSave = true;
	}

	/**
	 * Move current page scrolling forward (next page)
	 */
	public final void movePageForward() {
		if (pages == null || pages.size() <= 1) {
			return;
		}
		
		int index = fileAttributes.currentPage;
		boolean atEnd = (pages.size() == index + 1);
		
		if (atEnd) {
			return;
		}

		index = fileAttributes.currentPage + 1;
		PageAttributes page = pages.get(index);

		// The current page must be read before currentPage changes. For example, [A,B,C] with
		// current 0 becomes [B,A,C] with current 1.
		pages.set(index, getCurrentPage());
		pages.set(fileAttributes.currentPage, page);	
		fileAttributes.currentPage = index;
		fileAttributes.isNeedToSave = true;
	}

	/**
	 * Move current page scrolling backward (previous page)
	 */
	public final void movePageBackward() {
		if (pages == null || pages.size() <= 1) {
			return;
		}
		
		int index = fileAttributes.currentPage;
		boolean atStart = (index == 0);
		
		if (atStart) {
			return;
		}

		index = fileAttributes.currentPage - 1;
		
		PageAttributes page = pages.get(index);
		// Mirror of movePageForward. [A,B,C] with current 2 becomes [A,C,B] with current 1.
		pages.set(index, getCurrentPage());
		pages.set(fileAttributes.currentPage, page);	
		fileAttributes.currentPage = index;
		fileAttributes.isNeedToSave = true;
	}
	
	/**
	 * Enable or disable horizontal lines for current page
	 * @param value
	 */
	public final void setHorizontalLinesEnabled(boolean value) {
		fileAttributes.isHorizontalLinesEnabled = value;
		fileAttributes.isNeedToSave = true;
	}
	
	/**
	 * Enable or disable vertical lines for current page
	 * @param value
	 */
	public final void setVerticalLinesEnabled(boolean value) {
		fileAttributes.isVerticalLinesEnabled = value;
		fileAttributes.isNeedToSave = true;
	}
	
	/**
	 * Create a PDF document
	 * @param pdfScope
	 * @return
	 * @throws DocumentException 
	 * @throws IOException 
	 */
	public final String exportPdf(ExportScope pdfScope) throws DocumentException, IOException
	{
		String filePath = null;



		int width = fileAttributes.getWidth();
		int height = fileAttributes.getHeight();

		Document doc = new Document(new Rectangle(width, height));

		// A whole-document export goes to "<name>.pdf". A current-page export goes to
		// "<name>_page_N.pdf", where N is getCurrentPage() + 1.
		if (pdfScope.equals(ExportScope.WholeDocument))
		{
			filePath = String.format("%s/%s.pdf", AppPaths.storageDir, PathUtils.removeExtension(fileAttributes.getFilePath()));
		} else if (pdfScope.equals(ExportScope.CurrentPage))
		{
			filePath = String.format("%s/%s_page_%d.pdf", AppPaths.storageDir, PathUtils.removeExtension(fileAttributes.getFilePath()), fileAttributes.getCurrentPage() + 1);
		}

		// For CurrentPageAsPNG nothing is written, and null is returned.
		if (pdfScope != ExportScope.CurrentPageAsPNG)
		{
			if (StorageUtils.documentExists(PathUtils.getFileName(fileAttributes.getFilePath())))
			{
				new File(filePath).delete();
			}

			// The stream is opened in append mode, so only the delete above keeps an older export
			// from being extended.
			PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(filePath, true));
			doc.open();
			PdfContentByte cb = writer.getDirectContent();

			if (pdfScope == ExportScope.WholeDocument)
			{
				for (PageAttributes page : pages)
				{
					writePage(height, doc, writer, cb, page);
				}
			} else if (pdfScope == ExportScope.CurrentPage)
			{
				writePage(height, doc, writer, cb, getCurrentPage());
			}

			doc.close();
		}

		return filePath;
	}

	public final String exportPng(byte[] data) throws IOException
	{
		String filePath = null;

		// With an empty entity list nothing is written, and null is returned.
		if (!inkView.isEntityListEmpty())
		{
			filePath = String.format("%s/%s_page_%d.png", AppPaths.storageDir, PathUtils.removeExtension(fileAttributes.getFilePath()), fileAttributes.getCurrentPage() + 1);

			if (StorageUtils.documentExists(PathUtils.getFileName(fileAttributes.getFilePath())))
			{
				new File(filePath).delete();
			}

			FileOutputStream outStream = new FileOutputStream(filePath, true);
			outStream.write(data);
			outStream.close();
		}
		
		System.gc();
		return filePath;
	}

    /**
     * Write page to a PDF document
     *
     * @param pageHeight  Page height
     * @param doc Document
     * @param docWriter PdfWriter
     * @param cb PdfContentByte
     * @param pageAttributes PageAttributes
     * @throws DocumentException
     * @throws IOException
     */
	private void writePage(int pageHeight, Document doc, PdfWriter docWriter, PdfContentByte cb, PageAttributes pageAttributes) throws DocumentException, IOException {
		// Empty pages produce no PDF page.
		if (pageAttributes.isNotEmpty()) {
			doc.newPage();

			// deserialize page
			PhatPadSDKManager.initializeData(context);
			PhatPadSDKManager.inkErase();
			PhatPadSDKManager.deleteObjects();

			if (!PhatPadSDKManager.inkDeserialize(pageAttributes.getPageData())) {
				return;
			}

			// process images
			int imageCount = PhatPadSDKManager.getImagesCount();

			for (int i = 0; i < imageCount; i++) {
				ImageAttributes imageAttributes = PhatPadSDKManager.getImage(i);

				if (imageAttributes != null) {
					Image image = Image.getInstance(imageAttributes.getData());
					image.scaleAbsoluteWidth(imageAttributes.getWidth());
					image.scaleAbsoluteHeight(imageAttributes.getHeight());
					// y is measured from the bottom of the page. With pageHeight 1656, top 100 and
					// height 200, the image's y is 1356.
					image.setAbsolutePosition(imageAttributes.getLeft(), pageHeight - imageAttributes.getTop() - imageAttributes.getHeight());
					doc.add(image);
				}
			}

			// process texts
			int textCount = PhatPadSDKManager.getTextsCount();

			for (int j = 0; j < textCount; j++) {
				TextAttributes textAttributes = PhatPadSDKManager.getText(j);

				if (textAttributes != null) {
					// standard PDF fonts are built in, others are loaded from the assets
					BaseFont font;

					// Names in standardFonts are used directly. Any other name is read from assets
					// as fonts/<name>.ttf, and a missing asset throws IOException out of
					// exportPdf.
					if (standardFonts.contains(textAttributes.getFontName())) {
						font = BaseFont.createFont(textAttributes.getFontName(), "Cp1252", true);
					} else {
						String fileName = String.format("fonts%c%s.ttf", File.separator.charAt(0), textAttributes.getFontName());
						InputStream inputStream = context.getAssets().open( fileName);
						byte[] fontData = StorageUtils.readAllBytes(inputStream);
						font = BaseFont.createFont(textAttributes.getFontName() + ".ttf", "Cp1252", true, true, fontData, null);
					}

					// coordinates adjusted for the text box and baseline
					float actualTop = pageHeight - textAttributes.getTop() - textAttributes.getHeight();
					ColumnText column = new ColumnText(cb);

					Font textFont = new Font(font);
					textFont.setSize(textAttributes.textSize);
					textFont.setColor(textAttributes.getFontColorRed(), textAttributes.getFontColorGreen(), textAttributes.getFontColorBlue());

					Paragraph text = new Paragraph(textAttributes.getText(), textFont);
					text.setAlignment(textAttributes.getAlignment());

					column.addElement(text);

					// low text boxes get 5 extra units of height
					float height = textAttributes.getHeight() <= 34 ? textAttributes.getHeight() + 5 : textAttributes.getHeight();
					column.setSimpleColumn(textAttributes.getLeft(), actualTop, textAttributes.getLeft() + textAttributes.getWidth(), actualTop + height);
					column.go();

					// draw background
					PdfContentByte nestedCB = docWriter.getDirectContentUnder();
					nestedCB.saveState();
					nestedCB.setRGBColorFill(textAttributes.getBackColorRed(), textAttributes.getBackColorGreen(), textAttributes.getBackColorBlue());
					nestedCB.rectangle(textAttributes.getLeft(), actualTop, textAttributes.getWidth(), height);
					nestedCB.fill();
					nestedCB.restoreState();
				}
			}

			// process strokes
			int strokeCount = PhatPadSDKManager.getStrokesCount();

			for (int i = 0; i < strokeCount; i++) {
				StrokeAttributes strokeAttributes = PhatPadSDKManager.getStroke(i);

				if (strokeAttributes != null) {
					// check if this is a shape (regular)
					InkEntityBase shape;

					// Same 6-point shape rule as displayCurrentPage, so the PDF draws each stroke
					// as the same entity type the canvas showed.
					if (strokeAttributes.getPoints().size() < 6) {
						shape = new ShapeEntity(inkView, strokeAttributes);
					} else {
						shape = new InkEntity(inkView, strokeAttributes);
					}

					Image shapeImage = Image.getInstance(shape.getPngBytes());
					float zoom = inkView.getZoomFactor();
					shapeImage.setAbsolutePosition(shape.getScaledBounds(zoom).left, pageHeight - shape.getScaledBounds(zoom).top - shape.getHeight());
					doc.add(shapeImage);
				}
			}
		}
	}

	public final Context getContext() {
		return this.context;
	}
	
	public final void showToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public final void openFileOrShowError(String path) {
		boolean success = openDocument(path);
		
		if (success) {
			displayCurrentPage();
		}
		else
		{
			Toast.makeText(context, context.getString(R.string.file_is_corrupted), Toast.LENGTH_LONG).show();
		}
	}
	
	public final void restoreView() {
		if (inkView.lightweight) {
			// restore view before laying out on top of parent view
			final PageAttributes page = pages.get(0);
			inkView.setBackgroundColor(page.getColor());
			
			for (CanvasEntity entity : page.getCacheEntities()) {
				inkView.addEntity(entity);
			}
			
			if (!inkView.lightweight) {
				inkView.requestLayout();
			}
		}
	}

	public final int getBackgroundColor() {
		return pages.get(0).getColor();
	}

	public final boolean isNewDocument() {
		return newDocument;
	}

	public final void markNeedToSave() {
		fileAttributes.isNeedToSave = true;
	}
}
