package com.telmeLix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.helpers.AdsHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Shared test set-up: photos served through MediaStore, inline AsyncTasks, screens started as the app starts them. */
public class TestSupport {

    /** MediaStore's images, newest first, as the picker queries them. */
    public static class FakeMediaProvider extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = rows.size() - 1; i >= 0; i--) {
                Object[] row = new Object[projection.length];
                for (int j = 0; j < projection.length; j++) row[j] = rows.get(i).get(projection[j]);
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            values.put(MediaStore.Images.Media._ID, (long) rows.size() + 1);
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The app's static state as a new process has it (the sandbox keeps statics between tests). */
    public static void freshApp() {
        if (AdsHelper.getInstance() != null) AdsHelper.getInstance().clear();
        Constants.reset(RuntimeEnvironment.getApplication());
        TelmeLix.resetToDefaults();
    }

    /** Starts from a fresh app state, runs AsyncTasks inline, points public storage at one folder, and serves one square photo per colour. Returns their URIs (the newest, last colour, is shown first). */
    public static List<String> setUpPhotos(int size, int... colors) throws IOException {
        freshApp();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File storage = Paths.get("target/test-storage").toAbsolutePath().toFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        List<String> uris = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    throw new RuntimeException(e);
                }
            });
            uris.add(uri.toString());
        }
        return uris;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts an activity as the system would, with its window focused. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controller.windowFocusChanged(true);
        idle();
        return controller.get();
    }

    /** Starts the activity that `from` started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Taps the grid cell at `position` of a RecyclerView (a gallery's photos, a dialog's items). */
    public static void tapCell(Activity activity, int gridId, int position) {
        idle();
        RecyclerView grid = activity.findViewById(gridId);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }
}
