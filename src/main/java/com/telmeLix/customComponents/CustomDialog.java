/*
 * Shows a RecyclerView grid of the items Resources gives for one TelmeLix type. onCreate sets up
 * the grid (6 columns for colour palettes, 4 otherwise) and an empty DialogAdapter, then starts
 * InitTask. InitTask loads the items off the main thread and, for types other than palettes, their
 * preview bitmaps, and only then attaches the adapter. A tap goes to mDialogClick, which applies
 * the choice to the editor or to the static EditorActivity and TelmeLix state for the dialog's
 * type, and then dismisses. dismiss clears isDialogUp, releases the adapter's bitmaps and data,
 * and then calls the caller's DialogInterface.
 */
package com.telmeLix.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.BlenderEditorActivity;
import com.telmeLix.ColorSplashActivity;
import com.telmeLix.EditorActivity;
import com.telmeLix.EraserEditorActivity;
import com.telmeLix.MirrorEditorActivity;
import com.telmeLix.PipEditorActivity;
import com.telmeLix.R;
import com.telmeLix.adapters.AdapterWithNative;
import com.telmeLix.adapters.DialogAdapter;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.helpers.Frame;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.eraser.EraserArea;

import java.util.ArrayList;

/** The editors' grid dialog: aspects, colours, frames, filters, stickers, strokes, blenders, mirrors and pips. */
public class CustomDialog extends Dialog {
    /**
     * Static and rewritten in every onCreate, so it holds the column count of the dialog created
     * last, shared by all instances.
     */
    public static int numOfColumns = 4;
    private final Activity mContext;
    private final EditorActivity editor;
    private final int type;
    private final boolean isPalleteSelected;
    private final DialogInterface mDialogInterface;
    private DialogAdapter adapter;
    private RecyclerView gridDialog;
    private ImageView progressBar;

    public interface DialogInterface {
        boolean onDismiss();
    }

    public CustomDialog(Activity context, EditorActivity editorActivity, int type, boolean artStickerButton, DialogInterface dialogInterface) {
        super(context, R.style.AppCombatDialog);
        mContext = context;
        editor = editorActivity;
        this.type = type;
        // The background and draw-colour dialogs are palettes: they show colour cells, and
        // InitTask loads no bitmaps for them.
        isPalleteSelected = type == TelmeLix.BACKGROUND || type == TelmeLix.DRAW_COLOR;
        mDialogInterface = dialogInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);
        progressBar = (ImageView) findViewById(R.id.progressBar);
        gridDialog = (RecyclerView) findViewById(R.id.dialogGridView);
        numOfColumns = isPalleteSelected ? 6 : 4;
        gridDialog.setLayoutManager(new GridLayoutManager(getContext(), numOfColumns));
        AdapterWithNative.NativeAdSettings nativeAdSettings = new AdapterWithNative.NativeAdSettings();
        nativeAdSettings.setBgdColor(ContextCompat.getColor(mContext, R.color.nativePopUpBgdColor));
        nativeAdSettings.setTitleColor(ContextCompat.getColor(mContext, R.color.nativePopUpTitleColor));
        nativeAdSettings.setCtaTextColor(ContextCompat.getColor(mContext, R.color.nativePopUpCtaTextColor));
        nativeAdSettings.setCtaBgdColor(ContextCompat.getColor(mContext, R.color.nativePopUpCtaBgdColor));
        nativeAdSettings.setCtaStrokeColor(ContextCompat.getColor(mContext, R.color.nativePopUpCtaStrokeColor));
        // The adapter starts with an empty list; InitTask supplies the items.
        adapter = new DialogAdapter(mContext, type, isPalleteSelected, new ArrayList<>(), mDialogClick, nativeAdSettings, false);
        if (type == TelmeLix.FILTER) {
            // Preselects the filter already applied to what the editor is working on, so the grid
            // can mark it.
            adapter.filterPosition = currentFilterPosition();
        }
        findViewById(R.id.bottomContainer).setVisibility(View.GONE);
        findViewById(R.id.backButton).setOnClickListener(v -> dismiss());
        findViewById(R.id.cancelButton).setOnClickListener(v -> dismiss());
        // The thread-pool executor runs the load alongside other AsyncTasks instead of queuing it
        // behind them on the default serial executor.
        new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each editor keeps its filter index in a different place; any other editor falls back to the
     * shared work area's selected image. -1 means there is no image to read.
     */
    private int currentFilterPosition() {
        if (editor instanceof BlenderEditorActivity) {
            return editor.selectBackground ? BlenderEditorActivity.filterPositionFirst : BlenderEditorActivity.filterPositionSecond;
        } else if (editor instanceof MirrorEditorActivity) {
            return MirrorEditorActivity.MIRROR_FILTER_POSITION;
        } else if (editor instanceof ColorSplashActivity) {
            return ColorSplashActivity.SPLASH_FILTER_POSITION;
        } else if (editor instanceof PipEditorActivity) {
            PipEditorActivity pip = (PipEditorActivity) editor;
            // Returns the static background position when the background is selected; otherwise
            // the last pip image's own position, or -1 if there is none.
            return pip.selectBackground ? PipEditorActivity.filterPosition : pip.pip.getLastImage() == null ? -1 : pip.pip.getLastImage().filterPosition;
        } else if (editor instanceof EraserEditorActivity) {
            EraserArea.Img img = ((EraserEditorActivity) editor).eraserArea.getSelectedImage();
            return img == null ? -1 : img.filterPosition;
        }
        WorkAreaView.Img img = EditorActivity.workArea.getSelectedImage();
        return img == null ? -1 : img.filterPosition;
    }

    private final DialogAdapter.CustomDialogInterface mDialogClick = new DialogAdapter.CustomDialogInterface() {
        @Override
        public boolean onDialogClick(CustomGridInfo item, int id) {
            switch (type) {
                case TelmeLix.ASPECT:
                    editor.setAspectRation(item.value);
                    editor.populateFormat();
                    break;
                case TelmeLix.BACKGROUND:
                    EditorActivity.centerContainer.setBackgroundColor(item.color);
                    TelmeLix.CURRENT_BACKGROUND = item.color;
                    editor.isBackgroundChanged = true;
                    break;
                case TelmeLix.FRAME:
                    // A resource of -1 is the "no frame" cell.
                    if (item.resource == -1) {
                        EditorActivity.workArea.removeFrame();
                    } else {
                        // The drawable name joins the base name, the two parts of the current
                        // aspect and the ordinal; for example, base "frame_", aspect "4:5" and
                        // ordinal 3 give "frame_4_5_3". CURRENT_ASPECT must contain a colon, or
                        // aspect[1] throws.
                        String[] aspect = TelmeLix.CURRENT_ASPECT.split(":");
                        String name = item.resourceName + aspect[0] + "_" + aspect[1] + "_" + item.redniBroj;
                        // getIdentifier returns 0 when no drawable has that name.
                        int resId = mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
                        Frame frame = new Frame(resId, name, item.resourceName, TelmeLix.CURRENT_ASPECT, item.redniBroj, false, 0, 0);
                        frame.setFrameWidth(EditorActivity.centerContainer.getLayoutParams().width);
                        frame.setFrameHeight(EditorActivity.centerContainer.getLayoutParams().height);
                        EditorActivity.workArea.addFrame(frame);
                    }
                    TelmeLix.CURRENT_FRAME_RESOURCE = item.resource;
                    break;
                case TelmeLix.FILTER:
                    // The cell's id is both the index passed to createFilter and the position
                    // stored with the image.
                    editor.setImageWithFilter(mContext, Resources.createFilter(item.id), item.id);
                    break;
                case TelmeLix.ADD:
                    editor.addSticker(BitmapFactory.decodeResource(mContext.getResources(), item.resource), item.resourceName);
                    TelmeLix.CURRENT_STICKER = item.resourceName;
                    break;
                case TelmeLix.EDIT:
                    EditorActivity.changeLastSticker(BitmapFactory.decodeResource(mContext.getResources(), item.resource), item.resourceName);
                    TelmeLix.CURRENT_STICKER = item.resourceName;
                    break;
                case TelmeLix.BRUSH:
                case TelmeLix.SPLASH_DRAW:
                    // The cell's value must parse as an int, or parseInt throws
                    // NumberFormatException.
                    TelmeLix.CURRENT_BRUSH_STROKE = Integer.parseInt(item.value);
                    // Only the plain brush also switches the work area to drawing; the splash
                    // types only set the width.
                    if (type == TelmeLix.BRUSH) {
                        EditorActivity.workArea.setDraw();
                    }
                    break;
                case TelmeLix.ERASE:
                case TelmeLix.SPLASH_ERASE:
                    TelmeLix.CURRENT_ERASE_STROKE = Integer.parseInt(item.value);
                    // Likewise, only the plain eraser switches the work area to erasing.
                    if (type == TelmeLix.ERASE) {
                        EditorActivity.workArea.setErase();
                    }
                    break;
                case TelmeLix.DRAW_COLOR:
                    // Sets the current and the selected draw colour to the same value.
                    TelmeLix.CURRENT_DRAW_COLOR = TelmeLix.SELECTED_DRAW_COLOR = item.color;
                    editor.populateDraw();
                    break;
                case TelmeLix.BLENDER_CHOSE:
                    BlenderEditorActivity blender = (BlenderEditorActivity) editor;
                    // The old blender name is saved before the mask changes; redniBroj counts from
                    // 1, while the mask index counts from 0.
                    TelmeLix.PREVIOUS_BLENDER = TelmeLix.CURRENT_BLENDER;
                    blender.blenderController.changeBlenderMask(item.redniBroj - 1);
                    TelmeLix.CURRENT_BLENDER = item.resourceName;
                    // The touch listener is attached to the mask again after the mask changes.
                    blender.mask.setOnTouchListener(blender.blenderController.onTouchListener);
                    break;
                case TelmeLix.MIRROR_CHOSE:
                    TelmeLix.CURRENT_MIRROR = item.redniBroj;
                    ((MirrorEditorActivity) editor).changeMirror();
                    break;
                case TelmeLix.PIP_CHOSE:
                    TelmeLix.CURRENT_PIP = item.redniBroj;
                    ((PipEditorActivity) editor).changePip();
                    break;
            }
            // Every pick dismisses the dialog, so the caller's onDismiss callback runs after each
            // choice.
            dismiss();
            return true;
        }
    };

    /**
     * doInBackground only builds lists; the spinner and the adapter are touched in onPreExecute
     * and onPostExecute, which run on the main thread.
     */
    public class InitTask extends AsyncTask<Boolean, Integer, Boolean> {
        ArrayList<Object> data = new ArrayList<>();
        ArrayList<Bitmap> bitmaps;

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            Animation rotation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_picture);
            // The repeat count limits how long the spinner can keep turning.
            rotation.setRepeatCount(200);
            progressBar.startAnimation(rotation);
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            Resources resources = new Resources();
            ArrayList<CustomGridInfo> items = resources.getSourcePhotos(type, getContext(), isPalleteSelected);
            data.addAll(items);
            if (!isPalleteSelected) {
                // Only filter previews get a GPUImage, which is used to render them.
                bitmaps = resources.populateBitmapArrayByTypeForAdapter(items, type, type == TelmeLix.FILTER ? new GPUImage(getContext()) : null);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();
            // Palette types leave bitmaps null, so the adapter's bitmap array is left as it was.
            if (bitmaps != null) {
                adapter.bitmapArray = bitmaps;
            }
            adapter.setData(data);
            // The adapter is attached only after its data is set, so the grid stays empty while
            // loading.
            gridDialog.setAdapter(adapter);
        }
    }

    @Override
    public void dismiss() {
        TelmeLix.isDialogUp = false;
        // The null checks cover a dismiss that comes before onCreate; the grid is detached before
        // the adapter's bitmaps and data are cleared.
        if (gridDialog != null) {
            gridDialog.setAdapter(null);
        }
        if (adapter != null) {
            adapter.clearBitmapArray();
            adapter.clear();
        }
        super.dismiss();
        // The caller is told only after the dialog itself has been dismissed.
        mDialogInterface.onDismiss();
    }
}
