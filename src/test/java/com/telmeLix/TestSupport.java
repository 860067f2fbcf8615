package com.telmeLix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Shared test set-up: photos served through MediaStore, inline AsyncTasks, screens started as the app starts them. */
public class TestSupport {

    /** MediaStore's images, newest first, as the picker queries them. */
    public static class FakeMediaProvider extends ContentProvider {
        /**
         * Rows are kept in insert order. Row i has _ID i + 1.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Rows are read from the end, so the last photo inserted comes back first.
            for (int i = rows.size() - 1; i >= 0; i--) {
                Object[] row = new Object[projection.length];
                // A column that a row never set is returned as null.
                for (int j = 0; j < projection.length; j++) row[j] = rows.get(i).get(projection[j]);
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Copies the values so that the caller's ContentValues is left unchanged.
            values = new ContentValues(values);
            // Set before add, so the ids run 1, 2, 3 and match the id in the returned URI.
            values.put(MediaStore.Images.Media._ID, (long) rows.size() + 1);
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "media" + ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The app's static state as a new process has it (the sandbox keeps statics between tests). */
    public static void freshApp() {
        // Before any activity has run there may be no AdsHelper yet.
        if (AdsHelper.getInstance() != null) AdsHelper.getInstance().clear();
        Constants.reset(RuntimeEnvironment.getApplication());
        TelmeLix.resetToDefaults();
    }

    /** Starts from a fresh app state, runs AsyncTasks inline, points public storage at one folder, and serves one square photo per colour. Returns their URIs (the newest, last colour, is shown first). */
    public static List<String> setUpPhotos(int size, int... colors) throws IOException {
        freshApp();
        // Runs every AsyncTask at once on the calling thread, so results are ready when the call
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File storage = Paths.get("target/test-storage").toAbsolutePath().toFile();
        // Both storage roots point at one folder under target, so anything the app saves lands
        // there.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        // The picker's MediaStore queries reach FakeMediaProvider through this authority.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        List<String> uris = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless and ignores the quality value, so every pixel keeps its exact
                // colour, as the pure-colour checks need.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // Each read of the URI opens the file again. If the file is gone, the read throws a
            // RuntimeException around FileNotFoundException.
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

    /** Runs each AsyncTask on a daemon thread and waits at most `millis` for it: a task that never ends fails its test instead of hanging the run. */
    public static void boundTasks(long millis) {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread thread = new Thread(task);
            // A daemon thread left running after the timeout cannot keep the JVM alive.
            thread.setDaemon(true);
            thread.start();
            try {
                // join returns after `millis` even if the task is still running, and the run goes
                // on.
                thread.join(millis);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Redraws photo `index` of setUpPhotos as vertical stripes `width` pixels wide, cycling the colours. */
    public static void stripes(int index, int width, int... colors) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + index + ".png");
        // decodeFile gives an immutable bitmap. A mutable copy is needed for setPixel and keeps
        // the photo's size.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath()).copy(Bitmap.Config.ARGB_8888, true);
        for (int x = 0; x < bitmap.getWidth(); x++) {
            // Stripe index is x / width mod the colour count. With width 32 and two colours, x
            // 0..31 uses colour 0, 32..63 colour 1, 64 colour 0 again.
            for (int y = 0; y < bitmap.getHeight(); y++) bitmap.setPixel(x, y, colors[x / width % colors.length]);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Event time only grows, across all tests, so successive events are always 50 ms apart.
     */
    private static long time;

    /** A touch event with one finger per (x, y) pair, 50 ms after the last one. */
    public static MotionEvent event(int action, float... xy) {
        // A trailing unpaired value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = coords[i].size = 1;
        }
        time += 50;
        // Metadata 0, button state 0, precision 1 by 1, device 0, edge flags 0, source
        // touchscreen, and flags 0.
        return MotionEvent.obtain(time, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Sends `view` a touch with one finger per (x, y) pair (view coordinates). */
    public static void touch(View view, int action, float... xy) {
        touch(view, false, action, xy);
    }

    /** As touch(view, ...), or through the window as the screen delivers it if `window`. */
    private static void touch(View view, boolean window, int action, float... xy) {
        int[] at = new int[2];
        // Without `window`, `at` stays 0,0 and the points stay in view coordinates.
        if (window) view.getLocationInWindow(at);
        float[] p = xy.clone();
        // Even entries are x and get the x offset. Odd entries are y and get the y offset.
        for (int i = 0; i < p.length; i++) p[i] += at[i % 2];
        (window ? view.getRootView() : view).dispatchTouchEvent(event(action, p));
    }

    /** A finger down and up at (x, y) on `view`. */
    public static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Down at (x0, y0), a move halfway, up at (x1, y1). */
    public static void stroke(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    /** Drags a finger over `view` (view coordinates): down, one move, up; through the window, then idle, if `window`. */
    public static void drag(View view, boolean window, float x0, float y0, float x1, float y1) {
        touch(view, window, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, window, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, window, MotionEvent.ACTION_UP, x1, y1);
        if (window) idle();
    }

    /** Spreads two fingers on `view` (view coordinates) around (x, y) along x, from span0 to span1 apart (a first small spread starts a scale gesture); through the window, then idle, if `window`. */
    public static void pinch(View view, boolean window, float x, float y, float span0, float span1) {
        // Encodes pointer index 1 into the action, so POINTER_DOWN and POINTER_UP refer to the
        // second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP};
        // For spans 100 to 150 the fingers are 100, 100, 140, 150, 150, 150 px apart.
        float[] spans = {span0, span0, span0 + 40, span1, span1, span1};
        for (int i = 0; i < actions.length; i++) {
            float[] two = {x - spans[i] / 2, y, x + spans[i] / 2, y};
            // The first event (DOWN) and the last (UP) carry only the first finger.
            touch(view, window, actions[i], i == 0 || i == 5 ? Arrays.copyOf(two, 2) : two);
        }
        if (window) idle();
    }

    /** Taps the editor's Finish; returns the finished picture. */
    public static Bitmap finish(Activity editor) {
        editor.findViewById(R.id.buttonFinish).performClick();
        // There is no idle first, so the picture must be set during the click itself.
        return TelmeLix.finishBitmap;
    }

    /** Taps the footer tool `tag` of an editor. */
    public static void tool(EditorActivity editor, int tag) {
        editor.getImageViewByTypeInTag(tag, false).performClick();
        idle();
    }

    public static void answerYes() {
        // Confirms the most recently shown alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Gives the grid dialog an editor has open the window focus and taps its item `position`. */
    public static void tapDialogCell(Dialog dialog, int position) {
        dialog.onWindowFocusChanged(true);
        idle();
        RecyclerView grid = dialog.findViewById(R.id.dialogGridView);
        // The cell must be bound by now, or findViewHolderForAdapterPosition returns null.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgQueue).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts an activity as the system would, with its window focused. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs create, start, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controller.windowFocusChanged(true);
        idle();
        return controller.get();
    }

    /** Starts the activity that `from` started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Activity from) throws ClassNotFoundException {
        // This takes the started intent off the queue. If nothing was started, the next line
        // throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** From home tile `tile`, the gallery picks `cells` in order; returns the screen it starts. */
    public static <T extends Activity> T fromHome(int tile, int... cells) throws ClassNotFoundException {
        NewStartActivity home = start(NewStartActivity.class, null);
        home.onNewStartAdapterClick(tile);
        Activity gallery = startNext(home);
        for (int cell : cells) tapCell(gallery, R.id.gridGallery, cell);
        // The screen the gallery starts after its picks is the editor.
        return startNext(gallery);
    }

    /** Taps the grid cell at `position` of a RecyclerView (a gallery's photos, a dialog's items). */
    public static void tapCell(Activity activity, int gridId, int position) {
        // Pending work runs first, so the grid's cells are bound before one is looked up.
        idle();
        RecyclerView grid = activity.findViewById(gridId);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }
}
