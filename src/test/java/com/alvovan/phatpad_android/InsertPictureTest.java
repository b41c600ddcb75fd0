/*
 * Tests the insert-picture flow of the drawing screen by answering its activity requests by hand.
 * First comes the gallery or camera request from the menu, then the crop request that the screen
 * starts on the picked picture, whose bitmap answer becomes an ImageEntity on the page. Crop apps
 * are registered in the shadow package manager within each test, and gallery pictures are PNG
 * bytes served through the shadow content resolver. The checks count the ImageEntity objects in
 * the entity list and read their sizes.
 */
package com.alvovan.phatpad_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.entity.ImageEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Insert picture from the drawing screen's menu: gallery or camera, through a crop app or not. */
@RunWith(AppTestRunner.class)
public class InsertPictureTest {

    private static final String CROP = "com.android.camera.action.CROP";

    /** Installs crop apps, as the platform does not guarantee one. */
    private static void installCropApps(String... packages) {
        for (String name : packages) {
            // Each package gets one activity named after the package plus ".Crop", the component
            // the gallery test expects to be started.
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = name;
            info.activityInfo.name = name + ".Crop";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = name;
            shadowOf(DrawingFragment.instance.getSherlockActivity().getPackageManager())
                    .addResolveInfoForIntent(new Intent(CROP).setType("image/*"), info);
        }
    }

    /** Taps insert picture and then camera (0) or gallery (1); returns the request started. */
    private static ShadowActivity.IntentForResult pick(DrawingFragment fragment, int source) {
        Screen.menu(fragment, R.id.insert_picture);
        Screen.choose(source);
        return shadowOf(fragment.getSherlockActivity()).getNextStartedActivityForResult();
    }

    private static void answer(DrawingFragment fragment, ShadowActivity.IntentForResult request, Intent result) {
        // Delivers RESULT_OK and the given intent to the drawing activity under the original
        // request, then runs pending work so the screen finishes handling it.
        shadowOf(fragment.getSherlockActivity()).receiveResult(request.intent, Activity.RESULT_OK, result);
        Screen.idle();
    }

    /** A picture of the given size that the gallery hands out under a content Uri. */
    private static Uri galleryPicture(DrawingFragment fragment, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Only the width and height matter to the tests; the PNG bytes are captured once here.
        final byte[] bytes = png.toByteArray();
        Uri uri = Uri.parse("content://org.example.gallery/pictures/7");
        shadowOf(fragment.getSherlockActivity().getContentResolver()).registerInputStreamSupplier(uri, new Supplier<InputStream>() {
            @Override
            public InputStream get() {
                // A new stream is returned on each call, so the Uri can be opened more than once.
                return new ByteArrayInputStream(bytes);
            }
        });
        return uri;
    }

    /**
     * Keeps only the image entities, in list order, ignoring ink, shapes and text.
     */
    private static List<ImageEntity> images(DrawingFragment fragment) {
        List<ImageEntity> images = new ArrayList<ImageEntity>();
        for (CanvasEntity entity : Screen.entities(fragment)) {
            if (entity instanceof ImageEntity) {
                images.add((ImageEntity) entity);
            }
        }
        return images;
    }

    @Test
    public void galleryPictureGoesThroughTheChosenCropAppOntoThePage() throws IOException {
        DrawingFragment fragment = Screen.freshInstall();
        installCropApps("org.example.crop", "org.example.editor");
        // a file manager's answer: the picture on the card
        File card = new File(AppLauncher.TEST_SDCARD, "DCIM/photo.png");
        card.getParentFile().mkdirs();
        // A one-byte file: only its Uri is handed on to the crop app, whose bitmap answer is what
        // gets inserted.
        Files.write(card.toPath(), new byte[] {1});
        Uri picked = Uri.fromFile(card);
        ShadowActivity.IntentForResult gallery = pick(fragment, 1);
        // The gallery request carries the GET_CONTENT intent inside its EXTRA_INTENT extra.
        Intent asked = gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        assertEquals("image/*", asked.getType());

        // two crop apps: the chooser lists them; cancelling it leaves the picked picture alone
        answer(fragment, gallery, new Intent().setData(picked));
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        Screen.idle();
        // No Uri was deleted and nothing was inserted.
        assertTrue(shadowOf(fragment.getSherlockActivity().getContentResolver()).getDeletedUris().isEmpty());
        assertEquals(0, images(fragment).size());

        // the crop app tapped is started on the picture and its square comes onto the page
        answer(fragment, pick(fragment, 1), new Intent().setData(picked));
        // Picks the second chooser entry, org.example.editor, which was registered second.
        Screen.choose(1);
        ShadowActivity.IntentForResult crop = shadowOf(fragment.getSherlockActivity()).getNextStartedActivityForResult();
        assertEquals(new ComponentName("org.example.editor", "org.example.editor.Crop"), crop.intent.getComponent());
        assertEquals(picked, crop.intent.getData());
        Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // The crop app answers with its bitmap in the data extra; its 200 px width becomes the
        // inserted image's width.
        answer(fragment, crop, new Intent().putExtra("data", cropped));
        assertEquals(1, images(fragment).size());
        assertEquals(200, images(fragment).get(0).getImageWidth());
        // The picked file on the card survives the crop.
        assertTrue(card.exists());
    }

    @Test
    public void aPhotoTheCameraHandsBackAsAUriGoesThroughTheCropAppOntoThePage() {
        DrawingFragment fragment = Screen.freshInstall();
        installCropApps("org.example.crop");
        // the camera's answer to its request (1), which the device's media store must start
        fragment.usingCamera = true;
        // The file Uri the screen holds for the camera's output; the camera's answer instead
        // carries a content Uri, and that Uri is the one that must reach the crop app.
        fragment.imageUri = Uri.fromFile(new File(AppLauncher.TEST_SDCARD, "tmp_avatar_1.jpg"));
        Uri photo = Uri.parse("content://org.example.camera/photos/12");
        // Calls onActivityResult directly with request code 1, since no camera request was
        // recorded by the shadow.
        fragment.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(photo));

        ShadowActivity.IntentForResult crop = shadowOf(fragment.getSherlockActivity()).getNextStartedActivityForResult();
        assertEquals(photo, crop.intent.getData());
        answer(fragment, crop, new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        assertEquals(1, images(fragment).size());
    }

    @Test
    public void atFullResolutionThePickedPictureIsInsertedSampledDown() {
        DrawingFragment fragment = Screen.freshInstall();
        // Turns off the reduce-resolution preference before picking.
        PreferenceManager.getDefaultSharedPreferences(fragment.getSherlockActivity()).edit()
                .putBoolean(fragment.getString(R.string.preference_reduce_image_resolution_key), false).commit();
        // No crop app is installed, yet a picture is inserted, unlike
        // withoutACropAppNothingIsInserted, where the preference keeps its default.
        answer(fragment, pick(fragment, 1), new Intent().setData(galleryPicture(fragment, 800, 600)));
        assertEquals(1, images(fragment).size());
        // An 800 by 600 picture comes out as 200 by 150, a quarter of each side, so the 4:3 ratio
        // is kept.
        assertEquals(200, images(fragment).get(0).getImageWidth());
        assertEquals(150, images(fragment).get(0).getImageHeight());
        Screen.save(fragment);
        // Saved and then launched again on the same card, the image must still be in the document.
        AppLauncher.start(AppLauncher.TEST_SDCARD);
        assertEquals(1, images(DrawingFragment.instance).size());
    }

    @Test
    public void withoutACropAppNothingIsInserted() {
        DrawingFragment fragment = Screen.freshInstall();
        // With the preference at its default and no crop app installed, a toast is shown instead
        // of an insertion.
        answer(fragment, pick(fragment, 1), new Intent().setData(galleryPicture(fragment, 800, 600)));
        assertEquals("Can not find image crop app", ShadowToast.getTextOfLatestToast());
        assertEquals(0, images(fragment).size());
    }
}
