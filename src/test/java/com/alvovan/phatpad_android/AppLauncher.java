/*
 * Brings the app up under Robolectric the way a device launch would. mount points the emulated
 * external storage at a host folder and resets the singletons that outlive a test. start then sets
 * the device memory and takes DrawingActivity through its lifecycle. emptySdcard clears the app's
 * storage folder before a start. Other tests use these helpers, and the start test also serves the
 * cloud folders, saves a screenshot and prints the open document.
 */
package com.alvovan.phatpad_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.alvovan.phatpad.sdk.FileAttributes;
import com.alvovan.phatpad_android.cache.CacheManager;
import com.alvovan.phatpad_android.paper.AppPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Starts the app as a user does, from its launcher activity, with Robolectric as the device:
 * mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 * The device's SD card is target/sdcard, so a second start finds what the first one saved; the
 * replacements of the four cloud servers keep their files under target/cloud.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /** The SD card of the tests: the app resolves its storage root once, so it is one folder for the run. */
    static final File TEST_SDCARD = new File("target/test-sdcard").getAbsoluteFile();

    /** The host's part: a mounted SD card, then the launcher activity with its looper run. */
    static ActivityController<DrawingActivity> start(File sdcard) {
        mount(sdcard);
        // the device's memory, which Robolectric leaves at 0 (no room for a document's pictures):
        // its native heap is this JVM's heap
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // The memory threshold is the JVM's maximum heap, so the app never counts itself as low on
        // memory.
        memory.threshold = Runtime.getRuntime().maxMemory();
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ActivityController<DrawingActivity> app = Robolectric.buildActivity(DrawingActivity.class).setup();
        // Runs the work the activity posted during setup before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    /**
     * Mounts the SD card. The app resolves its storage root once a run, so a later mount finds the
     * card it resolved first.
     */
    static void mount(File sdcard) {
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Resets the singletons after the storage root is set, so nothing kept from an earlier
        // start survives.
        newProcess();
        // Creates the storage folder's parent, so the app finds the folder's location present.
        new File(AppPaths.storageDir).getParentFile().mkdirs();
    }

    /**
     * The app starts in a new process: no controller is left from an earlier start in this JVM, and
     * the cache (kept for the run, as its file watcher holds a system resource) serves this start's app.
     */
    private static void newProcess() {
        try {
            Field instance = PadState.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // Clears the static field, so the next PadState.getInstance builds a fresh state.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test at once.
            throw new AssertionError(e);
        }
        CacheManager cache = CacheManager.getInstance(RuntimeEnvironment.getApplication());
        // The cache lives for the whole run, so it and its file watcher are pointed at this test's
        // application.
        cache.context = RuntimeEnvironment.getApplication();
        cache.fileWatcher.context = cache.context;
    }

    /** The test SD card, mounted, with no app files on it, as a fresh install finds it. */
    static File emptySdcard() {
        mount(TEST_SDCARD);
        delete(new File(AppPaths.storageDir));
        return TEST_SDCARD;
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, so the recursion stops there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children are deleted first, because a folder can only be deleted once it is empty.
        file.delete();
    }

    static Bitmap screenshot(DrawingActivity activity, File png) throws IOException {
        View window = activity.getWindow().getDecorView();
        // Uses the window's laid-out size, so it needs a started activity; a zero size would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    @Test
    public void start() throws IOException {
        File cloud = new File("target/cloud").getAbsoluteFile();
        for (SyncHost.Service service : SyncHost.Service.values()) {
            // Each cloud service serves its own folder, named after the service in lower case.
            service.serve(new File(cloud, service.name().toLowerCase(Locale.ROOT)));
        }

        // target/sdcard is never cleared here, so a later run opens what this one saved.
        DrawingActivity activity = start(new File("target/sdcard").getAbsoluteFile()).get();
        File png = new File("target/screenshot.png").getAbsoluteFile();
        screenshot(activity, png);
        FileAttributes document = PadState.getInstance().sdkManager.getFileAttributes();
        System.out.println("Open document: " + document.getFilePath());
        System.out.println("Pages: " + PadState.getInstance().sdkManager.getPageCount());
        System.out.println("Screenshot: " + png);
    }
}
