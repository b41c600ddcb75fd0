package com.alvovan.phatpad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.alvovan.phatpad_android.AppTestRunner;
import com.alvovan.phatpad_android.paper.AppPaths;
import com.alvovan.phatpad_android.util.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The user dictionary, the autocorrector word list and recognition of strokes. */
@RunWith(AppTestRunner.class)
public class RecognizerDataTest {

    @Test
    public void userDictionaryAndWordListSurviveExportAndImport() throws Exception {
        StorageUtils.ensureDirectory(AppPaths.storageDir);
        PhatPadSDKManager.newUserDict();
        PhatPadSDKManager.addWordToUserDict("colour");
        PhatPadSDKManager.addWordToUserDict("Zürich");
        PhatPadSDKManager.saveUserDict();
        String dictionary = AppPaths.storageDir + "/PhatPadUserDictionary.txt";
        PhatPadSDKManager.exportUserDictionary(dictionary);
        PhatPadSDKManager.resetUserDict();
        assertEquals(Arrays.asList(), userWords());
        assertTrue(PhatPadSDKManager.importUserDictionary(dictionary));
        assertEquals(Arrays.asList("colour", "Zürich"), userWords());

        PhatPadSDKManager.resetResult();
        PhatPadSDKManager.autocorrectorLearnWord("teh", "the", 4, false);
        PhatPadSDKManager.autocorrectorLearnWord("a,b", "say \"hi\"", 1, false);
        PhatPadSDKManager.saveWordList();
        String wordList = AppPaths.storageDir + "/PhatPadAutoCorrector.csv";
        PhatPadSDKManager.exportWordList(wordList);
        PhatPadSDKManager.resetAutocorrector();
        assertEquals(Arrays.asList(), pairs());
        assertTrue(PhatPadSDKManager.importWordList(wordList));
        assertEquals(Arrays.asList("teh>the>4", "a,b>say \"hi\">1"), pairs());
    }

    @Test
    public void strokesAreRecognizedAndShapesConverted() {
        PhatPadSDKManager.inkErase();
        PhatPadSDKManager.enableShapeRecognition(true);
        List<PointF> square = new ArrayList<PointF>();
        for (int i = 0; i <= 20; i++) {
            int side = i / 5, step = i % 5 * 20;
            int[][] corner = { { step, 0 }, { 100, step }, { 100 - step, 100 }, { 0, 100 - step }, { 0, 0 } };
            square.add(new PointF(corner[side][0], corner[side][1]));
        }
        assertTrue(PhatPadSDKManager.addStroke(square.toArray(new PointF[0]), 4, 0xFF0000FF, 0));
        assertEquals(4, PhatPadSDKManager.getStroke(0).getPoints().size());
        PointF[] arc = new PointF[30];
        for (int i = 0; i < arc.length; i++) {
            double angle = Math.PI * i / (arc.length - 1);
            arc[i] = new PointF((float) (200 + 50 * Math.cos(angle)), (float) (50 * Math.sin(angle)));
        }
        assertTrue(PhatPadSDKManager.addStroke(arc, 4, 0xFF0000FF, 1));
        assertEquals(30, PhatPadSDKManager.getStroke(1).getPoints().size());
        assertFalse(PhatPadSDKManager.recognizeInkData(2, true, false, false).contains("<--->"));

        PointF[] scratch = new PointF[9];
        for (int i = 0; i < scratch.length; i++) {
            scratch[i] = new PointF(i % 2 * 80, i * 3);
        }
        assertEquals(0x40L, PhatPadSDKManager.recognizeShape(scratch, scratch.length));

        PhatPadSDKManager.inkErase();
        assertTrue(PhatPadSDKManager.recognizeInkData(1, true, false, false).contains("<--->"));
    }

    private static List<String> userWords() {
        final List<String> words = new ArrayList<String>();
        PhatPadSDKManager.setOnUserDictionaryListener(words::add);
        PhatPadSDKManager.getEnumUserWordsList();
        return words;
    }

    private static List<String> pairs() {
        final List<String> pairs = new ArrayList<String>();
        PhatPadSDKManager.setOnAutocorrectorWordListener((src, dst, flags) -> pairs.add(src + ">" + dst + ">" + flags));
        PhatPadSDKManager.getEnumWordList();
        return pairs;
    }
}
