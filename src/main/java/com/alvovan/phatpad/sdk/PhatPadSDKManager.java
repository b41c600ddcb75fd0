/*
 * Keeps one page's strokes, images and texts in static lists. The add methods fill them from
 * canvas entities, and inkSerialize and inkDeserialize turn them into and out of length-prefixed
 * big-endian page data. Documents go through one shared RandomAccessFile. For reading, openFile
 * indexes the records, then loadPage returns the pages in order and extractVoiceNote copies the
 * voice record. For writing, fileCreate comes first, then saveToFile for each page and
 * saveVoiceNote, then closeFile, which patches in the page count. The writing flag tells the two
 * modes apart, and every file call needs the matching open call first; the user dictionary and
 * word list load lazily on first use and are saved as UTF-8 text and CSV.
 */
package com.alvovan.phatpad.sdk;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.alvovan.phatpad.engine.InkRecognizer;
import com.alvovan.phatpad_android.entity.ImageEntity;
import com.alvovan.phatpad_android.entity.InkEntityBase;
import com.alvovan.phatpad_android.entity.TextEntity;
import com.alvovan.phatpad_android.paper.AppPaths;
import com.alvovan.phatpad_android.util.StorageUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The ink and document engine: the working ink context of one page and its page data, the
 * document file with its voice note, the recognizer settings, the user dictionary and the
 * autocorrector word list. The state is global and used from the UI thread and background tasks
 * alike, so every method is synchronized. Recognition is done by InkRecognizer.
 * <p>
 * Colours reach it with red and blue swapped and leave it as Android ARGB.
 * <p>
 * Page data: magic, then the strokes (z-order, width, colour, points), the images (z-order,
 * bounds, bytes) and the texts (z-order, bounds, text, font, size, alignment, colours).
 * Document file: magic, width, height, page count, current page, vertical lines, horizontal
 * lines, fit to screen and voice flags, then records of a type byte, a length and a body: one
 * per page (data, colour, presentation time, name) and one for the voice note.
 */
public final class PhatPadSDKManager {

    /**
     * Receives each user dictionary word in turn from getEnumUserWordsList, in the dictionary's
     * insertion order.
     */
    public interface OnUserDictionaryListener {
        void onUserWord(String word);
    }

    /**
     * Receives each word list pair from getEnumWordList, in the order each source word was first
     * added.
     */
    public interface OnAutocorrectorListener {
        /**
         * @param flags 1 once, 2 temporary, 4 always
         */
        void onWordCorrected(String src, String dst, int flags);
    }

    /**
     * recognizeInkData returns this marker whenever InkRecognizer.recognize gives null, so callers
     * look for it instead of null.
     */
    private static final String RECOGNITION_FAILED = "<--->";

    private static final int PAGE_MAGIC = 0x50504731;
    private static final int FILE_MAGIC = 0x50574431;
    /** The page count follows the magic, the width and the height. */
    private static final int PAGE_COUNT_OFFSET = 12;
    /**
     * Type bytes that start each record after the 24-byte header; openFile steps over records of
     * any other type.
     */
    private static final byte PAGE_RECORD = 'P';
    private static final byte VOICE_RECORD = 'V';

    /**
     * Fixed files under the storage directory. saveUserDict and saveWordList overwrite them, and
     * the lazy loaders read them on first use.
     */
    private static final String USER_DICTIONARY_FILE = AppPaths.storageDir + "/.userdictionary";
    private static final String WORD_LIST_FILE = AppPaths.storageDir + "/.autocorrector";

    /**
     * The working context. Only inkErase, deleteObjects or a successful inkDeserialize empty these
     * lists.
     */
    private static final List<StrokeAttributes> strokes = new ArrayList<StrokeAttributes>();
    private static final List<ImageAttributes> images = new ArrayList<ImageAttributes>();
    private static final List<TextAttributes> texts = new ArrayList<TextAttributes>();

    /**
     * Read mode has writing false and takes pages in turn from pageRecords. Write mode has writing
     * true and counts pagesWritten for the header. closeFile resets all of this.
     */
    private static RandomAccessFile file;
    private static boolean writing;
    private static int pagesWritten;
    /** Offset and length of each page record body of the open file. */
    private static final List<long[]> pageRecords = new ArrayList<long[]>();
    /**
     * Index into pageRecords of the page that loadPage returns next.
     */
    private static int nextPage;
    /**
     * -1 means the open file has no voice record; voiceLength counts only while voiceOffset is 0
     * or more.
     */
    private static long voiceOffset = -1;
    private static int voiceLength;

    private static int recognizerFlags;
    private static String language;
    /**
     * When true, addStroke replaces a stroke's points with the corners found by
     * InkRecognizer.toShape.
     */
    private static boolean shapeRecognition;

    /**
     * Both stay null until first use, when userWords() and corrections() load them from their
     * files, so reach them only through those methods.
     */
    private static Set<String> userWords;
    private static Map<String, Correction> corrections;
    private static OnUserDictionaryListener userDictionaryListener;
    private static OnAutocorrectorListener autocorrectorListener;

    private static final class Correction {
        final String dst;
        final int flags;

        Correction(String dst, int flags) {
            this.dst = dst;
            this.flags = flags;
        }
    }

    private PhatPadSDKManager() {
    }

    /**
     * Loads the user dictionary and the word list.
     */
    public static synchronized void recoInit(Context context) {
        // Calling the lazy loaders here reads both files now, so later dictionary and word list
        // calls do not touch the disk.
        userWords();
        corrections();
    }

    /**
     * The context always exists; it is emptied by inkErase and deleteObjects.
     */
    public static synchronized void initializeData(Context context) {
    }

    public static synchronized void inkErase() {
        strokes.clear();
    }

    public static synchronized void deleteObjects() {
        images.clear();
        texts.clear();
    }

    /**
     * Leaves the context fully empty, which inkDeserialize relies on before it adds a new page.
     */
    public static synchronized void freeData() {
        inkErase();
        deleteObjects();
    }

    /**
     * There is no undo in the engine: the app keeps its own history.
     */
    public static synchronized void emptyUndoBuffer() {
    }

    public static synchronized boolean addStroke(InkEntityBase entity) {
        // Passes the entity's colour and its z-order from getZOrder(true); the overload below
        // copies the points and swaps the colour.
        return addStroke(entity.getPolygon(), entity.getStrokeWidth(), entity.getColorAbgr(), entity.getZOrder(true));
    }

    /**
     * Appends a stroke; with shape recognition on, a stroke that forms a line or a polygon is
     * stored as its corners (fewer than 6 points), any other keeps its points.
     *
     * @return false for a stroke without points, which is not stored
     */
    public static synchronized boolean addStroke(PointF[] points, int strokeWidth, int colorSwapped, int zOrder) {
        if (points == null || points.length == 0) {
            return false;
        }
        // Copying into new PointF objects keeps the stored stroke apart from the caller's array.
        List<PointF> list = copy(Arrays.asList(points));
        if (shapeRecognition) {
            PointF[] shape = InkRecognizer.toShape(list);
            // A null shape means no line or polygon was found, so the copied points stay. A found
            // shape is wrapped in a new ArrayList so the stored list does not share the returned
            // array.
            if (shape != null) {
                list = new ArrayList<PointF>(Arrays.asList(shape));
            }
        }
        // The colour is stored as ARGB, so inkSerialize and getStroke hand it out without another
        // swap.
        strokes.add(new StrokeAttributes(list, swapRedBlue(colorSwapped), strokeWidth, zOrder));
        return true;
    }

    public static synchronized boolean addImage(ImageEntity entity) {
        // Bounds are taken at scale 1 and rounded to the nearest integer, so a width of 120.6 is
        // stored as 121 and a left of 10.4 as 10.
        RectF bounds = entity.getScaledBounds(1f);
        images.add(new ImageAttributes(entity.getZOrder(true), Math.round(bounds.width()), Math.round(bounds.height()),
                Math.round(bounds.left), Math.round(bounds.top), entity.toPngBytes()));
        return true;
    }

    public static synchronized boolean addText(TextEntity entity) {
        RectF bounds = entity.getScaledBounds(1f);
        // The character count is stored with the text, and both the font and background colours
        // are swapped to ARGB like stroke colours.
        String text = entity.getText().toString();
        texts.add(new TextAttributes(entity.getZOrder(true), Math.round(bounds.width()), Math.round(bounds.height()),
                Math.round(bounds.left), Math.round(bounds.top), text.length(), text, entity.getFontName(),
                entity.getStyle().getTextSize(), entity.getAlignment(), swapRedBlue(entity.getFontAbgr()),
                swapRedBlue(entity.getBackgroundAbgr()), false));
        return true;
    }

    /**
     * Writes the context to page data.
     *
     * @return the page data, or null for an empty context
     */
    public static synchronized byte[] inkSerialize() {
        // An empty context gives null rather than a page holding three zero counts.
        if (strokes.isEmpty() && images.isEmpty() && texts.isEmpty()) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // inkDeserialize reads exactly this order, so any change here needs the same change
            // there.
            out.writeInt(PAGE_MAGIC);
            out.writeInt(strokes.size());
            for (StrokeAttributes stroke : strokes) {
                out.writeInt(stroke.getzOrder());
                out.writeInt(stroke.getStrokeWidth());
                out.writeInt(stroke.getInkColor());
                out.writeInt(stroke.getPoints().size());
                for (PointF p : stroke.getPoints()) {
                    out.writeFloat(p.x);
                    out.writeFloat(p.y);
                }
            }
            out.writeInt(images.size());
            for (ImageAttributes image : images) {
                // Each image and text starts with the five ints of writeBounds, and a null image
                // byte array is written as length -1.
                writeBounds(out, image);
                writeBytes(out, image.getData());
            }
            out.writeInt(texts.size());
            for (TextAttributes text : texts) {
                writeBounds(out, text);
                writeString(out, text.getText());
                writeString(out, text.getFontName());
                out.writeFloat(text.getTextSize());
                out.writeInt(text.getAlignment());
                out.writeInt(text.getFontColor());
                out.writeInt(text.getBackColor());
            }
        } catch (IOException e) {
            // a byte array stream does not fail
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * Reads page data into the context.
     *
     * @return false for missing or corrupt data, which leaves the context as it was
     */
    public static synchronized boolean inkDeserialize(byte[] data) {
        if (data == null) {
            return false;
        }
        // Results go into fresh lists, so a failure partway through leaves the live context
        // untouched.
        List<StrokeAttributes> newStrokes = new ArrayList<StrokeAttributes>();
        List<ImageAttributes> newImages = new ArrayList<ImageAttributes>();
        List<TextAttributes> newTexts = new ArrayList<TextAttributes>();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            if (in.readInt() != PAGE_MAGIC) {
                return false;
            }
            // readCount refuses a count that cannot fit in the bytes left. A stroke takes at least
            // 16 bytes (four ints) and a point 8 (two floats), so 1,000,000 strokes with 100 bytes
            // left fail before any loop runs.
            for (int i = readCount(in, 16); i > 0; i--) {
                int zOrder = in.readInt();
                int width = in.readInt();
                int color = in.readInt();
                List<PointF> points = new ArrayList<PointF>();
                for (int j = readCount(in, 8); j > 0; j--) {
                    points.add(new PointF(in.readFloat(), in.readFloat()));
                }
                newStrokes.add(new StrokeAttributes(points, color, width, zOrder));
            }
            // 24 is an image's smallest size: five bounds ints plus the byte length. The 40 used
            // for texts is below a text's smallest size, so no valid count is refused.
            for (int i = readCount(in, 24); i > 0; i--) {
                int[] b = readBounds(in);
                newImages.add(new ImageAttributes(b[0], b[1], b[2], b[3], b[4], readBytes(in)));
            }
            for (int i = readCount(in, 40); i > 0; i--) {
                int[] b = readBounds(in);
                String text = readString(in);
                String fontName = readString(in);
                float textSize = in.readFloat();
                int alignment = in.readInt();
                // Java evaluates arguments left to right, so the first readInt is the font colour
                // and the second the background colour, matching the write order. Both are already
                // ARGB.
                newTexts.add(new TextAttributes(b[0], b[1], b[2], b[3], b[4], text == null ? 0 : text.length(), text,
                        fontName, textSize, alignment, in.readInt(), in.readInt(), false));
            }
        } catch (IOException e) {
            // A truncated page (EOFException) and failed length or count checks all end here,
            // before the context is touched.
            return false;
        }
        // Clearing only after the whole page has parsed is what lets bad data leave the old
        // context as it was.
        freeData();
        strokes.addAll(newStrokes);
        images.addAll(newImages);
        texts.addAll(newTexts);
        return true;
    }

    public static synchronized int getStrokesCount() {
        return strokes.size();
    }

    /**
     * @return a copy of the stroke with points of its own, or null for a wrong index
     */
    public static synchronized StrokeAttributes getStroke(int index) {
        if (index < 0 || index >= strokes.size()) {
            return null;
        }
        StrokeAttributes stroke = strokes.get(index);
        // getImage and getText hand out the stored object, but the stroke is rebuilt with new
        // PointF copies so a caller cannot alter the stored points.
        return new StrokeAttributes(copy(stroke.getPoints()), stroke.getInkColor(), stroke.getStrokeWidth(), stroke.getzOrder());
    }

    public static synchronized int getImagesCount() {
        return images.size();
    }

    public static synchronized ImageAttributes getImage(int index) {
        return index >= 0 && index < images.size() ? images.get(index) : null;
    }

    public static synchronized int getTextsCount() {
        return texts.size();
    }

    public static synchronized TextAttributes getText(int index) {
        return index >= 0 && index < texts.size() ? texts.get(index) : null;
    }

    /**
     * Opens a document and reads its header; the file stays open for loadPage and the voice note
     * until closeFile. An open file is closed first.
     *
     * @return the header, or null when the file cannot be read as a document
     */
    public static synchronized FileAttributes openFile(String path) {
        // closeFile first finishes or drops any open file and empties pageRecords, which the loop
        // below appends to.
        closeFile();
        try {
            file = new RandomAccessFile(path, "r");
            // 24 bytes is the header: five ints (magic, width, height, page count, current page)
            // and four one-byte booleans.
            if (file.length() < 24 || file.readInt() != FILE_MAGIC) {
                throw new IOException("not a document: " + path);
            }
            int width = file.readInt();
            int height = file.readInt();
            int pagesCount = file.readInt();
            int currentPage = file.readInt();
            boolean vertical = file.readBoolean();
            boolean horizontal = file.readBoolean();
            boolean fitToScreen = file.readBoolean();
            boolean voiceExists = file.readBoolean();
            // index the records; a record cut short ends the file
            long position = file.getFilePointer();
            // A record head is a type byte plus a 4-byte length, so 5 bytes must remain. For
            // example, a 24-byte header followed by a page record of length 100 puts the next
            // record at 129.
            while (position + 5 <= file.length()) {
                byte type = file.readByte();
                int length = file.readInt();
                long body = position + 5;
                // A negative length, which is written for a null body, or a body running past the
                // end stops the indexing; records before it stay usable.
                if (length < 0 || body + length > file.length()) {
                    break;
                }
                if (type == PAGE_RECORD) {
                    // Pages are kept in file order, which loadPage follows, and a later voice
                    // record replaces an earlier one.
                    pageRecords.add(new long[] { body, length });
                } else if (type == VOICE_RECORD) {
                    voiceOffset = body;
                    voiceLength = length;
                }
                position = body + length;
                // Only the head was read, so seeking past the body keeps the file pointer in step
                // with position.
                file.seek(position);
            }
            // The page count returned is the header's, which can differ from pageRecords.size()
            // when records were cut short.
            FileAttributes attributes = new FileAttributes(width, height, pagesCount, currentPage, vertical, horizontal,
                    fitToScreen, path);
            attributes.voiceExists = voiceExists;
            return attributes;
        } catch (IOException e) {
            // On failure the file is released and the state reset, so no half-indexed file stays
            // open.
            closeFile();
            return null;
        }
    }

    /**
     * @return the next page of the open file, or null when there is none or it cannot be read
     */
    public static synchronized PageAttributes loadPage() {
        // Pages are given only in read mode and only once each, in order; reading them again needs
        // another openFile.
        if (file == null || writing || nextPage >= pageRecords.size()) {
            return null;
        }
        long[] record = pageRecords.get(nextPage++);
        try {
            // The body is read whole into memory, then parsed in the order saveToFile wrote it.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(readRecord(record[0], (int) record[1])));
            byte[] data = readBytes(in);
            int color = in.readInt();
            double presentationTime = in.readDouble();
            return new PageAttributes(data, color, presentationTime, readString(in));
        } catch (IOException e) {
            // The index has already moved on, so a bad page is skipped and the next call returns
            // the following one.
            return null;
        }
    }

    /**
     * Creates (or empties) the document file and writes its header. The page count in the header
     * is set to the number of pages written when the file is closed.
     */
    public static synchronized boolean fileCreate(FileAttributes attributes) {
        closeFile();
        try {
            // Mode "rw" creates a missing file, and setLength(0) drops old content so records
            // follow only the new header.
            file = new RandomAccessFile(attributes.getFilePath(), "rw");
            writing = true;
            file.setLength(0);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(FILE_MAGIC);
            out.writeInt(attributes.getWidth());
            out.writeInt(attributes.getHeight());
            // closeFile overwrites this count at offset 12 with the number of pages saveToFile
            // actually wrote.
            out.writeInt(attributes.getPagesCount());
            out.writeInt(attributes.currentPage);
            out.writeBoolean(attributes.isVerticalLinesEnabled);
            out.writeBoolean(attributes.isHorizontalLinesEnabled);
            out.writeBoolean(attributes.isFitToScreen);
            out.writeBoolean(attributes.voiceExists);
            file.write(bytes.toByteArray());
            return true;
        } catch (IOException e) {
            closeFile();
            return false;
        }
    }

    /**
     * Appends a page to the file that fileCreate opened.
     */
    public static synchronized boolean saveToFile(Context context, PageAttributes page) {
        // Works only between fileCreate and closeFile; in read mode or with no file, nothing is
        // written.
        if (!writing) {
            return false;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            writeBytes(out, page.getPageData());
            out.writeInt(page.getColor());
            out.writeDouble(page.getPresentationTime());
            writeString(out, page.pageName);
            // writeRecord appends at the end of the file, so pages follow the header in the order
            // saved, which is the order loadPage returns them.
            writeRecord(PAGE_RECORD, bytes.toByteArray());
            // The page is counted only after its record was written without an exception.
            pagesWritten++;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Closes the open file, if any. A file being written gets its page count.
     */
    public static synchronized void closeFile() {
        if (file != null) {
            try {
                if (writing) {
                    // The page count sits at offset 12, right after magic, width and height, and
                    // must be patched before the file is closed.
                    file.seek(PAGE_COUNT_OFFSET);
                    file.writeInt(pagesWritten);
                }
                file.close();
            } catch (IOException e) {
                // nothing more can be done with the file
            }
        }
        // The state is reset whether or not closing succeeded, so the next openFile or fileCreate
        // starts from an empty index.
        file = null;
        writing = false;
        pagesWritten = 0;
        pageRecords.clear();
        nextPage = 0;
        voiceOffset = -1;
    }

    /**
     * Appends the voice note file to the file that fileCreate opened.
     */
    public static synchronized boolean saveVoiceNote(String voiceFilePath) {
        // Like saveToFile, this works only in write mode; the voice file is read whole and
        // appended as one record.
        if (!writing) {
            return false;
        }
        try {
            writeRecord(VOICE_RECORD, readFile(voiceFilePath));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static synchronized boolean hasVoiceNote() {
        // Only a file opened for reading has an indexed voice record, so this is always false
        // while writing.
        return file != null && !writing && voiceOffset >= 0;
    }

    /**
     * Writes the voice note of the open file to destPath.
     */
    public static synchronized boolean extractVoiceNote(String destPath) {
        if (!hasVoiceNote()) {
            return false;
        }
        try {
            // The destination is created or overwritten with the record body exactly as stored.
            writeFile(new File(destPath), readRecord(voiceOffset, voiceLength));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Recognizes the last strokeCount strokes of the context.
     *
     * @return the text, or a result containing "<--->" when nothing could be recognized
     */
    public static synchronized String recognizeInkData(int strokeCount, boolean first, boolean second, boolean third) {
        List<List<PointF>> ink = new ArrayList<List<PointF>>();
        // Takes the last strokeCount strokes in order. With 5 strokes, a strokeCount of 3 gives
        // indices 2 to 4, a count of 10 takes all 5, and 0 or less takes none.
        for (int i = Math.max(0, strokes.size() - strokeCount); i < strokes.size(); i++) {
            ink.add(strokes.get(i).getPoints());
        }
        String text = InkRecognizer.recognize(ink);
        return text != null ? text : RECOGNITION_FAILED;
    }

    /**
     * @return the gesture code of the stroke: 0x40 for a scratch-out, 0 for none
     */
    public static synchronized long recognizeShape(PointF[] points, int count) {
        return InkRecognizer.classify(points, count);
    }

    public static synchronized void enableShapeRecognition(boolean enabled) {
        // Affects only strokes added afterwards; strokes already stored keep their points.
        shapeRecognition = enabled;
    }

    public static synchronized int getRecognizerFlags() {
        return recognizerFlags;
    }

    public static synchronized void setRecognizerFlags(int flags) {
        recognizerFlags = flags;
    }

    public static synchronized void setLanguage(String langCode, Context context) {
        language = langCode;
    }

    public static synchronized void setOnUserDictionaryListener(OnUserDictionaryListener listener) {
        userDictionaryListener = listener;
    }

    public static synchronized void getEnumUserWordsList() {
        // userWords() loads the dictionary even when no listener is set, because the null check is
        // made per word.
        for (String word : userWords()) {
            if (userDictionaryListener != null) {
                userDictionaryListener.onUserWord(word);
            }
        }
    }

    public static synchronized void newUserDict() {
        // The set is replaced without reading the saved file, so the next save overwrites the file
        // with only the new words.
        userWords = new LinkedHashSet<String>();
    }

    public static synchronized boolean addWordToUserDict(String word) {
        // Words are stored trimmed, and a null, blank or already present word returns false. For
        // example, "  cat " is added as "cat" and a second "cat" is refused. Nothing is saved
        // until saveUserDict.
        return word != null && word.trim().length() > 0 && userWords().add(word.trim());
    }

    public static synchronized boolean saveUserDict() {
        return exportUserDictionary(USER_DICTIONARY_FILE);
    }

    public static synchronized void resetUserDict() {
        // Memory is emptied first, then the empty dictionary is written, so the saved file is
        // cleared too.
        newUserDict();
        saveUserDict();
    }

    /**
     * Adds the words of a UTF-8 text file, one a line, to the dictionary and saves it.
     *
     * @return false when the file cannot be read as text or holds no word
     */
    public static synchronized boolean importUserDictionary(String path) {
        try {
            // Words come in trimmed with blank lines dropped. A read or UTF-8 decoding failure
            // returns false before the dictionary changes.
            List<String> words = readWords(path);
            if (words.isEmpty()) {
                return false;
            }
            // The set drops duplicates, and the result reports whether the save succeeded.
            userWords().addAll(words);
            return saveUserDict();
        } catch (IOException e) {
            return false;
        }
    }

    public static synchronized boolean exportUserDictionary(String path) {
        StringBuilder text = new StringBuilder();
        // Writes one word per line with a trailing newline. An empty dictionary writes an empty
        // file, which loads back as no words.
        for (String word : userWords()) {
            text.append(word).append('\n');
        }
        return writeText(path, text.toString());
    }

    public static synchronized void setOnAutocorrectorWordListener(OnAutocorrectorListener listener) {
        autocorrectorListener = listener;
    }

    public static synchronized void getEnumWordList() {
        for (Map.Entry<String, Correction> entry : corrections().entrySet()) {
            if (autocorrectorListener != null) {
                autocorrectorListener.onWordCorrected(entry.getKey(), entry.getValue().dst, entry.getValue().flags);
            }
        }
    }

    /**
     * Empties the word list in memory, before it is learned again.
     */
    public static synchronized void resetResult() {
        // The saved file is not touched, and corrections() will not reread it because the map is
        // no longer null.
        corrections = new LinkedHashMap<String, Correction>();
    }

    /**
     * Learns that src is corrected to dst; a pair with the same src is replaced.
     */
    public static synchronized boolean autocorrectorLearnWord(String src, String dst, int flags, boolean unused) {
        if (src == null || dst == null || src.length() == 0 || dst.length() == 0) {
            return false;
        }
        // For an existing src, put keeps the entry's place in the insertion order and changes only
        // dst and flags. Nothing is saved until saveWordList.
        corrections().put(src, new Correction(dst, flags));
        return true;
    }

    public static synchronized boolean saveWordList() {
        return exportWordList(WORD_LIST_FILE);
    }

    /**
     * Restores the default word list, which is empty, and saves it.
     */
    public static synchronized void resetAutocorrector() {
        // The map is emptied, then saved, so the file on disk becomes empty too.
        resetResult();
        saveWordList();
    }

    /**
     * Adds the pairs of a CSV file (source, correction, flags) to the word list and saves it.
     *
     * @return false when a line is no such pair or the file holds none; nothing is added then
     */
    public static synchronized boolean importWordList(String path) {
        try {
            // Every line is checked into a separate map first. One bad line or unparsable flags
            // returns false before corrections() changes.
            List<List<String>> records = parseCsv(readText(path));
            Map<String, Correction> pairs = new LinkedHashMap<String, Correction>();
            for (List<String> record : records) {
                // A record needs exactly three fields with a non-empty source and correction:
                // teh,the,1 passes, while teh,the fails.
                if (record.size() != 3 || record.get(0).length() == 0 || record.get(1).length() == 0) {
                    return false;
                }
                // Flags are trimmed before parsing, so teh,the, 4 gives 4, and a source repeated
                // in the file keeps its last correction.
                pairs.put(record.get(0), new Correction(record.get(1), Integer.parseInt(record.get(2).trim())));
            }
            if (pairs.isEmpty()) {
                return false;
            }
            // Imported pairs replace existing ones with the same source, and the result reports
            // whether the save succeeded.
            corrections().putAll(pairs);
            return saveWordList();
        } catch (IOException e) {
            return false;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static synchronized boolean exportWordList(String path) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Correction> entry : corrections().entrySet()) {
            // Fields are quoted only when needed, so parseCsv reads them back unchanged; flags go
            // out as a decimal number.
            text.append(csvField(entry.getKey())).append(',').append(csvField(entry.getValue().dst)).append(',')
                    .append(entry.getValue().flags).append('\n');
        }
        return writeText(path, text.toString());
    }

    private static Set<String> userWords() {
        // Loaded once. A missing or unreadable file gives an empty set, which the next save writes
        // out.
        if (userWords == null) {
            userWords = new LinkedHashSet<String>();
            try {
                userWords.addAll(readWords(USER_DICTIONARY_FILE));
            } catch (IOException e) {
                // none saved yet
            }
        }
        return userWords;
    }

    private static Map<String, Correction> corrections() {
        if (corrections == null) {
            corrections = new LinkedHashMap<String, Correction>();
            try {
                // Reads back what exportWordList wrote, one pair per record; a later record with
                // the same source replaces an earlier one.
                for (List<String> record : parseCsv(readText(WORD_LIST_FILE))) {
                    corrections.put(record.get(0), new Correction(record.get(1), Integer.parseInt(record.get(2).trim())));
                }
            } catch (IOException e) {
                // none saved yet
            }
        }
        return corrections;
    }

    private static int swapRedBlue(int color) {
        // Keeps alpha and green and exchanges the low and high colour bytes, so 0xFF112233 becomes
        // 0xFF332211. The mask after the shift drops the bits that sign extension brings in.
        // Applying the swap twice gives back the input.
        return (color & 0xFF00FF00) | ((color >> 16) & 0xFF) | ((color & 0xFF) << 16);
    }

    private static List<PointF> copy(List<PointF> points) {
        List<PointF> copy = new ArrayList<PointF>(points.size());
        for (PointF p : points) {
            copy.add(new PointF(p.x, p.y));
        }
        return copy;
    }

    private static void writeBounds(DataOutputStream out, BaseEntityAttributes attributes) throws IOException {
        // Writes the same five-int order that readBounds returns: z-order, width, height, left,
        // top.
        out.writeInt(attributes.getZOrder());
        out.writeInt(attributes.getWidth());
        out.writeInt(attributes.getHeight());
        out.writeInt(attributes.getLeft());
        out.writeInt(attributes.getTop());
    }

    /**
     * @return z-order, width, height, left and top
     */
    private static int[] readBounds(DataInputStream in) throws IOException {
        return new int[] { in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt() };
    }

    private static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
        // Length -1 stands for null, so null and an empty array (length 0) stay distinct after a
        // round trip.
        if (bytes == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(bytes.length);
            out.write(bytes);
        }
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length == -1) {
            return null;
        }
        // available() on the in-memory stream is the number of bytes left, so a longer length is
        // refused before the array is allocated.
        if (length < 0 || length > in.available()) {
            throw new IOException("bad length " + length);
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }

    private static void writeString(DataOutputStream out, String text) throws IOException {
        // Strings are stored as UTF-8 bytes with the same length prefix, and null round trips as
        // null.
        writeBytes(out, text == null ? null : text.getBytes(StandardCharsets.UTF_8));
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] bytes = readBytes(in);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Reads a count of items that take at least bytesEach bytes each.
     */
    private static int readCount(DataInputStream in, int bytesEach) throws IOException {
        int count = in.readInt();
        // The long product avoids int overflow. For example, 200,000,000 strokes times 16 is
        // 3,200,000,000, which as an int would wrap negative and pass the check.
        if (count < 0 || (long) count * bytesEach > in.available()) {
            throw new IOException("bad count " + count);
        }
        return count;
    }

    private static void writeRecord(byte type, byte[] body) throws IOException {
        // The type byte, length and body are built in memory, then appended in one write at the
        // current end of the file.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(type);
        writeBytes(out, body);
        file.seek(file.length());
        file.write(bytes.toByteArray());
    }

    private static byte[] readRecord(long offset, int length) throws IOException {
        // Seeks to the body and reads exactly length bytes; a file shorter than that throws
        // EOFException.
        byte[] body = new byte[length];
        file.seek(offset);
        file.readFully(body);
        return body;
    }

    private static byte[] readFile(String path) throws IOException {
        // The stream is closed in finally even when reading fails.
        InputStream in = new FileInputStream(path);
        try {
            return StorageUtils.readAllBytes(in);
        } finally {
            in.close();
        }
    }

    private static void writeFile(File target, byte[] bytes) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    /**
     * Reads a file as UTF-8; bytes that are not UTF-8 fail.
     */
    private static String readText(String path) throws IOException {
        // A strict decoder reports malformed bytes as a CharacterCodingException, which is an
        // IOException, so import callers return false instead of reading replacement characters.
        return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(readFile(path))).toString();
    }

    private static boolean writeText(String path, String text) {
        File target = new File(path);
        // Missing parent directories are created so the first save can succeed.
        target.getParentFile().mkdirs();
        try {
            writeFile(target, text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static List<String> readWords(String path) throws IOException {
        List<String> words = new ArrayList<String>();
        // Splits on LF or CRLF, trims each line and drops blank ones, so a trailing newline adds
        // no empty word.
        for (String line : readText(path).split("\r?\n")) {
            if (line.trim().length() > 0) {
                words.add(line.trim());
            }
        }
        return words;
    }

    private static String csvField(String field) {
        // A field with a comma, quote or line break is wrapped in quotes with inner quotes
        // doubled, so say "hi" becomes "say ""hi""".
        if (field.contains(",") || field.contains("\"") || field.contains("\n") || field.contains("\r")) {
            return "\"" + field.replace("\"", "\"\"") + "\"";
        }
        return field;
    }

    /**
     * Splits CSV text into records of fields; quoted fields may hold commas, quotes ("") and line
     * breaks. Blank lines are skipped.
     */
    private static List<List<String>> parseCsv(String text) throws IOException {
        List<List<String>> records = new ArrayList<List<String>>();
        List<String> record = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        // quoted is true inside quotes. wasQuoted marks a field that began with a quote, so only a
        // comma or line break may follow its closing quote.
        boolean quoted = false;
        boolean wasQuoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c != '"') {
                    field.append(c);
                } else if (i + 1 < text.length() && text.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else {
                    quoted = false;
                }
            } else if (c == '"' && field.length() == 0 && !wasQuoted) {
                quoted = true;
                wasQuoted = true;
            } else if (c == ',') {
                record.add(field.toString());
                field.setLength(0);
                wasQuoted = false;
            } else if (c == '\n' || c == '\r') {
                // A line break ends a record only if the record holds something. Blank lines and
                // the LF of a CRLF pair therefore add nothing, while a lone "" gives one empty
                // field.
                if (record.size() > 0 || field.length() > 0 || wasQuoted) {
                    record.add(field.toString());
                    records.add(record);
                }
                record = new ArrayList<String>();
                field.setLength(0);
                wasQuoted = false;
            } else if (wasQuoted) {
                // Any character after a closing quote other than a comma or line break fails the
                // whole parse.
                throw new IOException("text after a quoted field");
            } else {
                field.append(c);
            }
        }
        if (quoted) {
            throw new IOException("unterminated quote");
        }
        // The last record is kept even without a final line break.
        if (record.size() > 0 || field.length() > 0 || wasQuoted) {
            record.add(field.toString());
            records.add(record);
        }
        return records;
    }
}
