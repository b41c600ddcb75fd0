package com.alvovan.phatpad_android.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.Gravity;

import com.alvovan.phatpad_android.AppTestRunner;
import com.alvovan.phatpad_android.filesync.TextStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The text styles of the style dialog, kept by CacheManager in SQLite. */
@RunWith(AppTestRunner.class)
public class CacheManagerTest {

    @Test
    public void customTextStyleIsStoredUpdatedAndDeletedByName() {
        CacheManager cache = CacheManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("Verdana", cache.getStyle().getFontName());

        TextStyle style = new TextStyle(Color.RED, Color.WHITE, "Georgia", 30f, Gravity.CENTER_HORIZONTAL);
        style.setName("Heading");
        assertTrue(cache.addStyle(style) > 0);
        style.setTextSize(40f);
        cache.updateStyle(style);

        List<TextStyle> styles = cache.getStyles();
        TextStyle stored = styles.get(styles.size() - 1);
        assertEquals("Heading", stored.getName());
        assertEquals(40f, stored.getTextSize(), 0f);
        assertEquals(style, stored);

        assertEquals(1, cache.deleteStyle("Heading"));
        assertEquals(styles.size() - 1, cache.getStyles().size());
    }
}
