/*
 * Robolectric tests of the photo galleries reached from the home screen. They cover picking photos
 * and passing them to an editor, the selection limit together with a shared photo, and the blender
 * gallery going on by itself at two picks. They also cover taking a photo with the camera,
 * including after the gallery is recreated and after a denied permission. freeHandGallery builds
 * the tile 0 gallery from the intent the home screen starts, takePhoto registers a camera activity
 * and writes a PNG where it is asked, and picked reads the grid's selection once pending work has
 * run.
 */
package com.telmeLix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;

import com.telmeLix.galleries.BlenderGallery;
import com.gallery.views.CustomPickPhotoView;
import com.telmeLix.galleries.FreeHandGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    @Test
    public void okHandsThePickedPhotosToTheEditorInPickOrder() throws Exception {
        // Three 16 px photos, red, green and blue.
        List<String> photos = TestSupport.setUpPhotos(16, Color.RED, Color.GREEN, Color.BLUE);
        NewStartActivity home = TestSupport.start(NewStartActivity.class, null);
        home.onNewStartAdapterClick(0);
        FreeHandGallery gallery = TestSupport.startNext(home);
        View ok = gallery.findViewById(R.id.btnGalleryOk);
        // OK stays hidden until something is picked.
        assertEquals(View.GONE, ok.getVisibility());
        TestSupport.tapCell(gallery, R.id.gridGallery, 2);
        TestSupport.tapCell(gallery, R.id.gridGallery, 0);
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives photos 0 then 2 as all_path, the same array kept in
        // TelmeLix.allPaths, and the gallery finishes.
        assertArrayEquals(new String[]{photos.get(0), photos.get(2)}, editor.getStringArrayExtra("all_path"));
        assertArrayEquals(TelmeLix.allPaths, editor.getStringArrayExtra("all_path"));
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void aSharedPhotoIsPickedOnceAndTheMaxHolds() throws Exception {
        List<String> photos = TestSupport.setUpPhotos(16, Color.RED, Color.GREEN, Color.BLUE);
        TestSupport.start(NewStartActivity.class, null);
        // Limit of two picks, set after the home screen has started.
        NewMainActivity.CURRENT_MAX_SELECT = 2;
        FreeHandGallery gallery = TestSupport.start(FreeHandGallery.class, new Intent().putExtra("path_share", photos.get(1)));
        CustomPickPhotoView grid = gallery.findViewById(R.id.gridGallery);
        // The shared photo is already picked, so selecting it again does not add a second entry.
        grid.select(photos.get(1));
        assertEquals(1, grid.getSelectedImages().size());
        // The first tap fills the second place; the second would make three, so it is refused with
        // the toast and the list stays photos 1 and 2.
        TestSupport.tapCell(gallery, R.id.gridGallery, 0);
        TestSupport.tapCell(gallery, R.id.gridGallery, 2);
        assertEquals(gallery.getString(R.string.MoreThenXPhotosSelectedMessage), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(photos.get(1), photos.get(2)), grid.getSelectedImages());
    }

    @Test
    public void blenderGoesOnByItselfAtTheSecondPhoto() throws Exception {
        TestSupport.setUpPhotos(16, Color.RED, Color.GREEN);
        NewStartActivity home = TestSupport.start(NewStartActivity.class, null);
        home.onNewStartAdapterClick(1);
        BlenderGallery gallery = TestSupport.startNext(home);
        // One pick starts nothing; the second starts the blender editor with both paths.
        TestSupport.tapCell(gallery, R.id.gridGallery, 0);
        assertNull(shadowOf(gallery).getNextStartedActivity());
        TestSupport.tapCell(gallery, R.id.gridGallery, 1);
        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(BlenderEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(2, editor.getStringArrayExtra("all_path").length);
    }

    /** The host's ImageDecoder can't read a file descriptor: the camera's file is read with BitmapFactory, then inserted by the framework. */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowImagesMedia {
        @Implementation
        protected static String insertImage(ContentResolver resolver, String path, String name, String description) {
            return MediaStore.Images.Media.insertImage(resolver, BitmapFactory.decodeFile(path), name, description);
        }
    }

    /** Home tile 0's gallery, as the system starts it. */
    static ActivityController<FreeHandGallery> freeHandGallery() throws Exception {
        TestSupport.setUpPhotos(16, Color.RED);
        NewStartActivity home = TestSupport.start(NewStartActivity.class, null);
        home.onNewStartAdapterClick(0);
        // setup brings the gallery to resumed, and it is then given window focus.
        return Robolectric.buildActivity(FreeHandGallery.class, shadowOf(home).getNextStartedActivity()).setup().windowFocusChanged(true);
    }

    /** With the permissions given, taps Camera; the camera app writes a photo where asked. Returns the camera's intent. */
    static Intent takePhoto(FreeHandGallery gallery) throws Exception {
        shadowOf(gallery.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A camera activity with a capture filter in the default category is registered, so the
        // capture intent resolves to it.
        ComponentName camera = new ComponentName("camera", "camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(gallery.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(gallery.getPackageManager()).addIntentFilterForActivity(camera, capture);
        gallery.findViewById(R.id.btnCamera).performClick();
        // The camera was started for a result; a 16 px PNG is written to its EXTRA_OUTPUT URI, as
        // a camera app would.
        Intent shot = shadowOf(gallery).getNextStartedActivityForResult().intent;
        try (OutputStream out = gallery.getContentResolver().openOutputStream(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return shot;
    }

    static List<String> picked(Activity gallery) {
        // Pending work runs first, so the selection includes a photo added after a result.
        TestSupport.idle();
        return ((CustomPickPhotoView) gallery.findViewById(R.id.gridGallery)).getSelectedImages();
    }

    @Test
    @Config(shadows = ShadowImagesMedia.class)
    public void aPhotoTakenWithTheCameraComesBackPicked() throws Exception {
        FreeHandGallery gallery = freeHandGallery().get();
        // An OK result for the shot makes the inserted image's content URI the only pick.
        shadowOf(gallery).receiveResult(takePhoto(gallery), Activity.RESULT_OK, null);
        assertEquals(List.of(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2"), picked(gallery));
    }

    @Test
    @Config(shadows = ShadowImagesMedia.class)
    public void theCameraPhotoComesBackPickedAfterTheGalleryWasRecreated() throws Exception {
        ActivityController<FreeHandGallery> controller = freeHandGallery();
        takePhoto(controller.get());
        // The gallery is recreated while the camera is out, then the result reaches the new
        // instance with request code 1313; the pick must still appear, so the pending shot has to
        // survive recreation.
        controller.recreate();
        shadowOf(controller.get()).callOnActivityResult(1313, Activity.RESULT_OK, null);
        assertEquals(List.of(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2"), picked(controller.get()));
    }

    @Test
    public void aDeniedCameraPermissionIsNotAskedForAgainAtOnce() throws Exception {
        FreeHandGallery gallery = freeHandGallery().get();
        // No permissions are granted here, so Camera asks for them.
        gallery.findViewById(R.id.btnCamera).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(gallery).getLastRequestedPermission();
        // Both are denied: no new request follows, since the last request is the same object, and
        // the denied toast shows.
        gallery.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(gallery).getLastRequestedPermission());
        assertEquals(gallery.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
    }
}
