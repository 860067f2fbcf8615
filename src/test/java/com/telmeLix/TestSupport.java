package com.telmeLix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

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

    /** Redraws photo `index` of setUpPhotos as vertical stripes `width` pixels wide, cycling the colours. */
    public static void stripes(int index, int width, int... colors) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + index + ".png");
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath()).copy(Bitmap.Config.ARGB_8888, true);
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) bitmap.setPixel(x, y, colors[x / width % colors.length]);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Drags a finger over `view` (view coordinates) as the window delivers it: down, one move, up. */
    public static void drag(View view, float x0, float y0, float x1, float y1) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, actions[i], at[0] + (i == 0 ? x0 : x1), at[1] + (i == 0 ? y0 : y1), 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** Spreads two fingers on `view` (view coordinates) around (x, y) along x, from span0 to span1 apart (a first small spread starts a scale gesture). */
    public static void pinch(View view, float x, float y, float span0, float span1) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP};
        float[] spans = {span0, span0, span0 + 40, span1, span1, span1};
        for (int i = 0; i < actions.length; i++) {
            int n = i == 0 || i == 5 ? 1 : 2;
            MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
            for (int p = 0; p < n; p++) {
                props[p] = new MotionEvent.PointerProperties();
                props[p].id = p;
                props[p].toolType = MotionEvent.TOOL_TYPE_FINGER;
                coords[p] = new MotionEvent.PointerCoords();
                coords[p].x = at[0] + x + (p == 0 ? -spans[i] : spans[i]) / 2;
                coords[p].y = at[1] + y;
                coords[p].pressure = coords[p].size = 1;
            }
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, actions[i], n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** Taps item `position` of the grid dialog an editor has open. */
    public static void tapDialogCell(Dialog dialog, int position) {
        idle();
        RecyclerView grid = dialog.findViewById(R.id.dialogGridView);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgQueue).performClick();
        idle();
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
