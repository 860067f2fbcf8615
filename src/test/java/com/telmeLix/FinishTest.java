/*
 * Robolectric tests of the finish screen, run with a red 20x10 picture set as
 * TelmeLix.finishBitmap. Saving writes a PNG into the app-named folder that decodes back to the
 * same picture. Sharing starts a send intent for a result, carrying a stream URI under
 * SavePictureHelper.AUTHORITY. Saving after the shared bitmaps are cleared still leaves the shown
 * image drawable.
 */
package com.telmeLix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.telmeLix.helpers.SavePictureHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.share.ShareManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinishTest {

    /** The finish screen showing a red 20x10 picture, saving allowed. */
    static FinishActivity startFinish() throws Exception {
        TestSupport.setUpPhotos(8);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TelmeLix.finishBitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        TelmeLix.finishBitmap.eraseColor(Color.RED);
        TestSupport.start(NewStartActivity.class, null);
        return TestSupport.start(FinishActivity.class, null);
    }

    @Test
    public void savesThePictureToAFileAndSharesIt() throws Exception {
        FinishActivity finish = startFinish();
        Application app = RuntimeEnvironment.getApplication();

        File folder = SavePictureHelper.folder(app.getString(R.string.app_name));
        // The folder may already hold files, so the check is for exactly one more PNG than before.
        int before = folder.exists() ? folder.list().length : 0;
        finish.findViewById(R.id.mainOption5).performClick();
        TestSupport.idle();
        File[] saved = folder.listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(before + 1, saved.length);
        byte[] png = Files.readAllBytes(saved[saved.length - 1].toPath());
        Bitmap decoded = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(20, decoded.getWidth());
        assertEquals(Color.RED, decoded.getPixel(5, 5));

        // Option 2 shares to a fixed target package, started for a result with
        // ShareManager.REQUEST_SHARE.
        finish.findViewById(R.id.mainOption2).performClick();
        ShadowActivity.IntentForResult share = shadowOf(finish).getNextStartedActivityForResult();
        assertEquals(ShareManager.REQUEST_SHARE, share.requestCode);
        assertEquals(Intent.ACTION_SEND, share.intent.getAction());
        assertEquals("com.facebook.katana", share.intent.getPackage());
        Uri stream = share.intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(SavePictureHelper.AUTHORITY, stream.getAuthority());
    }

    @Test
    public void savingWithoutTheSharedPictureKeepsTheShownOne() throws Exception {
        FinishActivity finish = startFinish();
        // Clearing TelmeLix's bitmaps before saving must not recycle the bitmap the image view
        // still draws.
        TelmeLix.getInstance().clearAllBitmaps();
        finish.findViewById(R.id.mainOption5).performClick();
        TestSupport.idle();
        Bitmap shown = ((BitmapDrawable) ((ImageView) finish.findViewById(R.id.finishImageView)).getDrawable()).getBitmap();
        assertFalse(shown.isRecycled());
        assertEquals(Color.RED, shown.getPixel(5, 5));
    }
}
