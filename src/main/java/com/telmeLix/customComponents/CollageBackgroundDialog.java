/*
 * Shows a full-screen dialog with a grid of background choices, either solid colours (palette tab,
 * 6 columns) or textures (pattern tab, 4 columns). Loading waits for the first window focus, so
 * layout heights are known. InitTask then builds the item list, and in pattern mode the bitmaps,
 * off the UI thread and hands both to the adapter. A click writes the choice into the collage
 * editor, or into EraserController's static fields when there is no editor, and then dismisses.
 * dismiss cancels loading, recycles the adapter's bitmaps, resets the static dialog flags and
 * calls the caller's callback.
 */
package com.telmeLix.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.CollageEditorActivity;
import com.telmeLix.EditorActivity;
import com.telmeLix.R;
import com.telmeLix.adapters.AdapterWithNative;
import com.telmeLix.adapters.CollageDialogAdapter;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.helpers.PreferencesManager;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.eraser.EraserController;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class CollageBackgroundDialog extends Dialog {

    private Activity mContext;
    private RelativeLayout head;
    private LinearLayout bottomContainer;
    private EditorActivity editorActivity;
    /**
     * Set to true once any grid item has been clicked.
     */
    public boolean isSelected = false;
    /**
     * True from the constructor until the first onWindowFocusChanged starts loading, so the
     * initial load runs only once.
     */
    private boolean isFirstLoad;
    /**
     * Passed to Resources and to the adapter to pick which source set is loaded.
     */
    private int type;
    /**
     * Assigned only by a pattern-mode load; a palette load leaves the previous value in place.
     */
    ArrayList<Bitmap> bitmaps;
    private ImageView paletteButton, patternButton, backButton, cancelButton;
    private LinearLayout patternLayout, paletteLayout;
    public ImageView progressBar;
    private RecyclerView gridDialog;
    /**
     * names and resources are refilled by listRaw; init only checks whether resources is empty.
     */
    public ArrayList<String> names;
    public ArrayList<Integer> resources;
    private boolean enableBottomButtons;
    private CollageDialogAdapter adapter;
    /**
     * Current tab: it chooses the column count, the data loaded and what a click changes.
     */
    private boolean isPalleteSelected;
    GridLayoutManager mGridLayoutManager;
    CollageDialogAdapter.CollageDialogInterface mCollageDialogInterface = new CollageDialogAdapter.CollageDialogInterface() {
        @Override
        public boolean onCollageClick(CustomGridInfo item, int position) {
            isSelected = true;
            // In palette mode item.color is used; in pattern mode item.resource is used.
            if (isPalleteSelected) {
                if (editorActivity != null) {
                    EditorActivity.centerContainer.setBackgroundColor(item.color);
                    editorActivity.isBackgroundChanged = true;
                    TelmeLix.CURRENT_BACKGROUND = item.color;
                    // The colour int is stored as a decimal string, so opaque white (0xFFFFFFFF)
                    // is saved as "-1".
                    PreferencesManager.getInstance(getContext()).setStringValue("BackGroundkey", String.valueOf(TelmeLix.CURRENT_BACKGROUND));
                    ((CollageEditorActivity) editorActivity).makeFrame();
                    // The constructor reads this flag the next time the dialog opens, to select
                    // the same tab.
                    TelmeLix.IS_COLLAGE_TEXTURE_SELECT = false;
                } else {
                    // 0 means colour and 1 means texture; the constructor treats anything other
                    // than 1 as palette.
                    EraserController.CURRENT_BGD_SELECTED = 0;
                    EraserController.CURRENT_BACKGROUND = item.color;
                }
            } else {
                if (editorActivity != null) {
                    ((CollageEditorActivity) editorActivity).makeFrame(item.resource);
                    TelmeLix.CURRENT_COLLAGE_TEXTURE = item.resource;
                    TelmeLix.IS_COLLAGE_TEXTURE_SELECT = true;
                } else {
                    EraserController.CURRENT_BGD_SELECTED = 1;
                    EraserController.CURRENT_ERASER_TEXTURE = item.resource;
                }
            }

            // Every click closes the dialog, which also runs the cleanup in dismiss and the
            // caller's callback.
            dismiss();
            return true;
        }
    };
    /**
     * Called at the end of dismiss without a null check, so the caller must pass a non-null
     * callback.
     */
    private DialogInterface mDialogInterface;
    /**
     * True from onPreExecute to onPostExecute; tab clicks are ignored while it is set, so only one
     * load refills the grid at a time.
     */
    public boolean inNewThread = false;
    /**
     * Most recently started load, cancelled by dismiss.
     */
    private InitTask initTask;

    /**
     * Called after the dialog has closed; its return value is not read here.
     */
    public interface DialogInterface {
        public boolean onDismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);
        progressBar = (ImageView) findViewById(R.id.progressBar);
        // init looks up views, so it must run after setContentView.
        init();
        darkSoftKey();
    }

    private void darkSoftKey() {
        if (getWindow() != null) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // By the first focus the views have been measured, so the getHeight calls return real
        // sizes.
        if (isFirstLoad) {
            if (head != null) {
                // The top margin is 9.2% of the header height, e.g. 1000 px gives 92 px; the
                // bottom margin equals the tab bar's height so the grid stays clear of it.
                int spaceOfStatusBar = (int) (head.getHeight() * 0.092f);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridDialog.getLayoutParams();
                params.setMargins(0, spaceOfStatusBar, 0, paletteLayout.getHeight());
            } else
                gridDialog.setPadding(0, 0, 0, paletteLayout.getHeight());

            (initTask = new InitTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            isFirstLoad = false;
        }
        // The thread-pool executor keeps this load from queuing behind other AsyncTasks.
        super.onWindowFocusChanged(hasFocus);
    }


    /**
     * Native ad items span a full row and every other cell spans one; with 4 columns, an ad at any
     * position takes all 4 cells. Positions past the data size get one cell.
     */
    private void setSpanSizeLookup() {
        if (mGridLayoutManager != null) {
            mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return !(position < adapter.getData().size()) ? 1 : adapter.getData().get(position) instanceof AdapterWithNative.NativeAdItem ? mGridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * True for every (gridSize + 1)th position; with gridSize 4 that is positions 4, 9, 14 and so
     * on.
     */
    private boolean checkIfElementIsNative(int position, int gridSize) {
        return (position + 1) % (gridSize + 1) == 0;
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Back and cancel both just close the dialog.
            if (v.getId() == R.id.backButton || v.getId() == R.id.cancelButton) {
                dismiss();
            } else if (v.getId() == R.id.palleteLayout) {
                // Each tab hides the grid, makes its own layout transparent to mark it active,
                // gives the other tab its button drawable, switches the mode and reloads.
                if (!inNewThread) {
                    gridDialog.setVisibility(View.GONE);
                    paletteLayout.setBackgroundColor(0x00000000);
                    patternLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_right", "drawable", mContext.getPackageName()));
                    isPalleteSelected = true;
                    (initTask = new InitTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            } else if (v.getId() == R.id.patternLayout) {
                if (!inNewThread) {
                    gridDialog.setVisibility(View.GONE);
                    patternLayout.setBackgroundColor(0x00000000);
                    paletteLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_left", "drawable", mContext.getPackageName()));
                    isPalleteSelected = false;
                    (initTask = new InitTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }
        }
    };

    /**
     * One instance per load. onPreExecute sets the layout manager on the UI thread, doInBackground
     * fills data and, for patterns, bitmaps, and onPostExecute swaps both into the adapter.
     */
    public class InitTask extends AsyncTask<Boolean, Integer, Boolean> {

        Bitmap scaledBitmap;
        GPUImage gpuImage;

        /**
         * Each task has its own list; it is filled in the background and then handed to
         * adapter.setData on the UI thread.
         */
        ArrayList<Object> data = new ArrayList<>();

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            // Set first, so tab clicks are blocked before any view changes.
            inNewThread = true;


            progressBar.setVisibility(View.VISIBLE);
            Animation rotation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_picture);
            // The spin is bounded by the repeat count and stopped by clearAnimation in
            // onPostExecute.
            rotation.setRepeatCount(200);
            progressBar.startAnimation(rotation);
            // A new layout manager is made on each load because the column count depends on the
            // mode; CustomDialog.numOfColumns is a shared static that mirrors it.
            if (!isPalleteSelected) {
                mGridLayoutManager = new GridLayoutManager(getContext(), 4);
                setSpanSizeLookup();
                gridDialog.setLayoutManager(mGridLayoutManager);
                CustomDialog.numOfColumns = 4;
            } else {
                mGridLayoutManager = new GridLayoutManager(getContext(), 6);
                setSpanSizeLookup();
                gridDialog.setLayoutManager(mGridLayoutManager);
                CustomDialog.numOfColumns = 6;
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {

            // This is the app's helper class, not android.content.res.Resources.
            Resources resources = new Resources();

            if (data != null) {
                data.clear();
                data.addAll(resources.getSourcePhotos(type, getContext(), isPalleteSelected));
            }

            // Only the pattern grid needs bitmaps; they are built from the CustomGridInfo entries
            // alone, in list order, and other kinds of entries are skipped.
            if (!isPalleteSelected) {

                ArrayList<CustomGridInfo> resourceList = new ArrayList<>();

                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i) instanceof CustomGridInfo) {
                        resourceList.add((CustomGridInfo) data.get(i));
                    }
                }

                bitmaps = resources.populateBitmapArrayByTypeForAdapter(resourceList, type, gpuImage);
            }

            // onPostExecute does not read the result.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();
            if (scaledBitmap != null) {
                scaledBitmap.recycle();
            }
            scaledBitmap = null;
            gridDialog.setVisibility(View.VISIBLE);
            // Cleared before the adapter update, so tab clicks are accepted again.
            inNewThread = false;
            // the adapter changes here, on the UI thread that lays the grid out from it
            adapter.myType = type;
            adapter.isPalleteSelected = isPalleteSelected;


            // If the adapter update throws, the exception is only logged and the adapter is still
            // reattached below.
            try {
                adapter.clearBitmapArray();
                adapter.bitmapArray = bitmaps;

                adapter.setData(data);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Setting the adapter again makes the grid rebuild with the new data and the new
            // layout manager.
            gridDialog.setAdapter(adapter);
            gridDialog.invalidate();
        }

        @Override
        protected void onCancelled() {
            progressBar.setVisibility(View.GONE);
        }

        /**
         * Uses separate x and y factors, so 200x100 to 100x100 scales by 0.5 and 1.0. The input
         * bitmap is recycled, so callers must not use bm afterwards.
         */
        public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
            int width = bm.getWidth();
            int height = bm.getHeight();
            float scaleWidth = ((float) newWidth) / ((float) width);
            float scaleHeight = ((float) newHeight) / ((float) height);
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
            bm.recycle();
            return resizedBitmap;
        }
    }


    /**
     * Sets the static isDialogUp flag, which dismiss clears. The first tab comes from the last
     * saved choice: with an editor, palette unless a collage texture was chosen; without one,
     * palette unless CURRENT_BGD_SELECTED is 1.
     */
    public CollageBackgroundDialog(Activity context, EditorActivity editorActivity, int type, DialogInterface dialogInterface) {
        super(context, R.style.AppCombatDialog);
        TelmeLix.isDialogUp = true;
        this.mContext = context;
        this.editorActivity = editorActivity;
        this.type = type;
        isFirstLoad = true;
        enableBottomButtons = true;
        if (editorActivity != null)
            isPalleteSelected = !TelmeLix.IS_COLLAGE_TEXTURE_SELECT;
        else {
            isPalleteSelected = EraserController.CURRENT_BGD_SELECTED != 1;
        }
        mDialogInterface = dialogInterface;
    }

    /**
     * Builds the layout manager for the current mode and an empty adapter, then wires the tabs and
     * the header buttons; InitTask supplies the items later.
     */
    private void init() {

        gridDialog = (RecyclerView) findViewById(R.id.dialogGridView);

        if (isPalleteSelected) {
            mGridLayoutManager = new GridLayoutManager(getContext(), 6);
            setSpanSizeLookup();
            gridDialog.setLayoutManager(mGridLayoutManager);
            CustomDialog.numOfColumns = 6;
        } else {
            mGridLayoutManager = new GridLayoutManager(getContext(), 4);
            setSpanSizeLookup();
            gridDialog.setLayoutManager(mGridLayoutManager);
            CustomDialog.numOfColumns = 4;
        }

        AdapterWithNative.NativeAdSettings nativeAdSettings = new AdapterWithNative.NativeAdSettings();
        nativeAdSettings.setBgdColor(ContextCompat.getColor(mContext, R.color.nativePopUpBgdColor));
        nativeAdSettings.setTitleColor(ContextCompat.getColor(mContext, R.color.nativePopUpTitleColor));
        nativeAdSettings.setCtaTextColor(ContextCompat.getColor(mContext, R.color.nativePopUpCtaTextColor));
        nativeAdSettings.setCtaBgdColor(ContextCompat.getColor(mContext, R.color.nativePopUpCtaBgdColor));
        nativeAdSettings.setCtaStrokeColor(ContextCompat.getColor(mContext, R.color.nativePopUpCtaStrokeColor));

        // The adapter starts with an empty list so the grid has an adapter before the first load
        // finishes.
        adapter = new CollageDialogAdapter(mContext, type
                , true, new ArrayList<>(), mCollageDialogInterface, nativeAdSettings, false);
        gridDialog.setAdapter(adapter);

        head = (RelativeLayout) findViewById(R.id.head);
        bottomContainer = (LinearLayout) findViewById(R.id.bottomContainer);


        paletteLayout = (LinearLayout) findViewById(R.id.palleteLayout);
        paletteLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_left", "drawable", mContext.getPackageName()));

        patternLayout = (LinearLayout) findViewById(R.id.patternLayout);
        patternLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_right", "drawable", mContext.getPackageName()));

        paletteButton = (ImageView) findViewById(R.id.palleteButton);
        paletteButton.setBackgroundResource(mContext.getResources().getIdentifier("text_color_tab", "drawable", mContext.getPackageName()));
        paletteLayout.setOnClickListener(buttonClickListener);

        patternButton = (ImageView) findViewById(R.id.patternButton);
        patternButton.setBackgroundResource(mContext.getResources().getIdentifier("pattern_tab", "drawable", mContext.getPackageName()));
        patternLayout.setOnClickListener(buttonClickListener);

        // Both buttons are looked up inside the header view.
        backButton = (ImageView) head.findViewById(R.id.backButton);
        backButton.setOnClickListener(buttonClickListener);


        cancelButton = (ImageView) head.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(buttonClickListener);

        // The tab bar is shown only when at least one drawable starts with "frame_texture_";
        // otherwise the whole bottom container is hidden.
        if (enableBottomButtons) {
            listRaw("frame_texture_");
            if (resources.size() != 0) {
                if (isPalleteSelected) {
                    paletteLayout.setBackgroundColor(0x00000000);
                    patternLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_right", "drawable", mContext.getPackageName()));
                } else {
                    patternLayout.setBackgroundColor(0x00000000);
                    paletteLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_left", "drawable", mContext.getPackageName()));
                }

                bottomContainer.setVisibility(View.VISIBLE);
                paletteButton.setVisibility(View.VISIBLE);
                patternButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                enableBottomButtons = false;
            } else {
                bottomContainer.setVisibility(View.GONE);
            }
            enableBottomButtons = false;
        }
    }


    /**
     * Uses reflection over R.drawable's fields and collects each field whose name starts with the
     * prefix, such as "frame_texture_1" for "frame_texture_", with its resource id. Both lists are
     * replaced on every call.
     */
    public void listRaw(String startString) {
        Field[] fields = R.drawable.class.getFields();
        resources = new ArrayList<Integer>();
        names = new ArrayList<String>();
        for (Field f : fields) {
            if (f.getName().startsWith(startString)) {
                fields[0].getGenericType().toString();
                int resource = mContext.getResources().getIdentifier(f.getName(), "drawable", mContext.getPackageName());
                names.add(f.getName());
                resources.add(resource);
            }
        }
    }

    @Override
    public void dismiss() {
        TelmeLix.isDialogUp = false;
        TelmeLix.isDialogFrameUp = false;
        // With the editor in sticker mode and no stickers left, the editor is asked to handle the
        // empty state.
        if (editorActivity != null && EditorActivity.currentMainType == TelmeLix.STICKERS) {
            if (TelmeLix.NUM_OF_STICKERS == 0 && TelmeLix.NUM_OF_STICKERS == 0) {
                editorActivity.solveMissingStickersTextOrPhotos();
            }
        }

        if (initTask != null) {
            initTask.cancel(false);
        }
        // The adapter is detached before the recycling below, so the grid cannot draw a recycled
        // bitmap.
        gridDialog.setAdapter(null);

        if (adapter.bitmapArray != null) {
            for (int i = 0; i < adapter.bitmapArray.size(); i++) {
                if (adapter.bitmapArray.get(i) != null) {
                    adapter.bitmapArray.get(i).recycle();
                    // Nulled slots are skipped by any later pass over the list.
                    adapter.bitmapArray.set(i, null);
                }
            }
        }
        if (adapter != null) {
            adapter.clear();
        }

        super.dismiss();
        // The callback runs only after the dialog has closed.
        mDialogInterface.onDismiss();


    }


}
