/*
 * Shows the first selected photo as a mirror collage: the photo is decoded at a reduced size and
 * handed to a MirrorsController, which builds the mirror layout inside mirrorHolder and rebuilds
 * it when the mirror index, the container size or the applied filter changes. The current mirror
 * index is the static TelmeLix.CURRENT_MIRROR. It starts at 1, and the next button stops at the
 * count in the numOfMirrors string resource. The previous and next toolbar buttons step this index
 * and are drawn at half alpha at the ends of the range. Each rebuild is skipped while
 * MirrorsController.CHANGE_IN_PROGRESS is set. The other methods use mirrorHolder and
 * mirrorsController, which are assigned only in initView.
 */
package com.telmeLix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telmeLix.galleries.MirrorGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.GPUImageGLSurfaceView;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.mirror.MirrorsController;
import com.telmeLix.models.Constants;

public class MirrorEditorActivity extends EditorActivity {

    RelativeLayout mirrorHolder;
    /**
     * Static, so it outlives this activity; it is reset to -1 in each onCreate and holds the
     * position passed with the last filter applied through setImageWithFilter.
     */
    public static int MIRROR_FILTER_POSITION = -1;

    MirrorsController mirrorsController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set ahead of super.onCreate so the mirror layout is chosen before the base setup runs.
        displayLayout = R.layout.activity_mirror_editor;
        super.onCreate(savedInstanceState);
        if (Constants.getInstance(getApplicationContext()).isMirror()) {
            initMirrorComponents();
            populateMirror();
        }
        // Reset after setup so a filter position left by an earlier instance of this activity is
        // not carried over.
        MIRROR_FILTER_POSITION = -1;
    }

    @Override
    public void firstInitWindow() {
        mirrorHolder.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The target size is 250 scaled and rounded to the nearest pixel, e.g. scale 2.0 gives
            // 500.5, cast to 500. From API 24 on, the path is parsed as a Uri and read through the
            // context; on older versions it is read as a file path.
            image = ImageHelper.decodeSampledBitmapFromResource(Uri.parse(allPath[0]), getApplicationContext(), (int) (250 * scale + 0.5f), (int) (250 * scale + 0.5f));
        } else {
            image = ImageHelper.decodeSampledBitmapFromResource(allPath[0], (int) (250 * scale + 0.5f), (int) (250 * scale + 0.5f));
        }
        image = ExifUtil.rotateBitmap(getApplicationContext(), allPath[0], image);
        // This check runs after the EXIF rotation, so it catches a null result from the rotation
        // step and closes the editor with an error toast.
        if (image == null) {
            Toast.makeText(this, getString(R.string.error_photos), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Every first window setup starts from mirror 1, whatever index an earlier session left in
        // the static field.
        TelmeLix.CURRENT_MIRROR = 1;
        if (!MirrorsController.CHANGE_IN_PROGRESS) {
            mirrorsController.setViewByMirrorType(mirrorHolder, TelmeLix.CURRENT_MIRROR, image, centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height);
            mirrorHolder.setOnTouchListener(mirrorsController.mOnTouchListener);
            mirrorsController.refreshAll(mirrorHolder);
        }
        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();
    }

    public void changeMirror() {
        if (!MirrorsController.CHANGE_IN_PROGRESS) {
            mirrorsController.setViewByMirrorType(mirrorHolder, TelmeLix.CURRENT_MIRROR, image, centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height);
            mirrorHolder.requestLayout();
            mirrorsController.refreshAll(mirrorHolder);
            // The loop walks the six toolbar slots and skips untagged ones. The previous button is
            // dimmed at mirror 1, the next button is dimmed at the last mirror, and every other
            // tagged slot is restored to full alpha.
            for (int i = 0; i < 6; i++) {
                if (getImageViewByNumber(i, false).getTag() != null) {
                    if ((int) getImageViewByNumber(i, false).getTag() == TelmeLix.MIRROR_PREVIOUS && TelmeLix.CURRENT_MIRROR == 1) {
                        getImageViewByNumber(i, false).setAlpha(0.5f);
                    } else if ((int) getImageViewByNumber(i, false).getTag() == TelmeLix.MIRROR_NEXT && TelmeLix.CURRENT_MIRROR == Integer.valueOf(getString(R.string.numOfMirrors))) {
                        getImageViewByNumber(i, false).setAlpha(0.5f);
                    } else {
                        getImageViewByNumber(i, false).setAlpha(1f);
                    }
                }
            }
        }
    }

    @Override
    public void initView() {
        mirrorHolder = (RelativeLayout) findViewById(R.id.mirrorHolder);
        mirrorsController = new MirrorsController(getApplicationContext());
        if (Constants.getInstance(getApplicationContext()).isMirror()) {
            mirrorHolder.setVisibility(View.VISIBLE);
        }
        // Both fields are assigned before super.initView runs.
        super.initView();
    }

    @Override
    public void initMirrorComponents() {
    }

    @Override
    public void initStaticValues() {
        super.initStaticValues();
        // The base reset runs first, then the mirror index is forced back to 1.
        TelmeLix.CURRENT_MIRROR = 1;
    }

    /**
     * Fills slots 1 to 4 of the tool bar with previous, next, choose and filter buttons, tagging
     * each with the action that clickedOnSomethingElse dispatches on. The first two buttons are
     * dimmed if the current index is already at a bound.
     */
    public void populateMirror() {
        toolMenuLayout.setVisibility(View.VISIBLE);
        currentMainType = TelmeLix.MIRROR;
        changeMainType(currentMainType);
        refreshAlloptions(TelmeLix.MIRROR);

        WHAT_IS_SELECTED = TelmeLix.BLENDER_SELECT_BLENDER;
        notifyWhatIsSelectChange(WHAT_IS_SELECTED);

        getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("previous_btn", "drawable", getPackageName()));
        getImageViewByNumber(1, false).setTag(TelmeLix.MIRROR_PREVIOUS);
        getImageViewByNumber(1, false).setVisibility(View.VISIBLE);
        if (TelmeLix.CURRENT_MIRROR == 1) {
            getImageViewByNumber(1, false).setAlpha(0.5f);
        }

        getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("next_btn", "drawable", getPackageName()));
        getImageViewByNumber(2, false).setTag(TelmeLix.MIRROR_NEXT);
        getImageViewByNumber(2, false).setVisibility(View.VISIBLE);
        if (TelmeLix.CURRENT_MIRROR == Integer.valueOf(getString(R.string.numOfMirrors))) {
            getImageViewByNumber(2, false).setAlpha(0.5f);
        }

        getImageViewByNumber(3, false).setImageResource(getResources().getIdentifier("icon_edit", "drawable", getPackageName()));
        getImageViewByNumber(3, false).setTag(TelmeLix.MIRROR_CHOSE);
        getImageViewByNumber(3, false).setVisibility(View.VISIBLE);

        getImageViewByNumber(4, false).setImageResource(getResources().getIdentifier("icon_filter", "drawable", getPackageName()));
        getImageViewByNumber(4, false).setTag(TelmeLix.MIRROR_FILTER);
        getImageViewByNumber(4, false).setVisibility(View.VISIBLE);

        // A weight sum of 4 spreads the four visible buttons across the bar.
        toolMenuLayout.setWeightSum(4f);

        // Slot 0 is looked up with the flag set to true, unlike the tool slots, and gets the
        // selected background.
        getImageViewByNumber(0, true).setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));
    }

    @Override
    public void clickedOnSomethingElse(View v, int type) {
        // The clicked view is looked up again by id so it can be used as an ImageView.
        ImageView view = (ImageView) findViewById(v.getId());
        if (type == TelmeLix.MIRROR) {
            refreshAlloptions(type);
            visibilityToGone();
            // The weight sum of 6 is temporary, because populateMirror below sets it back to 4.
            toolMenuLayout.setWeightSum(6f);
            view.setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));
            currentMainType = type;
            changeMainType(currentMainType);
            // A second tap on the mirror tab, when the previous and current main types are equal,
            // also opens the mirror chooser dialog.
            if (previousMainType == currentMainType) {
                openDialog(TelmeLix.MIRROR_CHOSE, false);
            }
            populateMirror();
        } else if (type == TelmeLix.MIRROR_CHOSE) {
            openDialog(TelmeLix.MIRROR_CHOSE, false);
        } else if (type == TelmeLix.MIRROR_PREVIOUS) {
            // PREVIOUS_MIRROR is recorded even when the index is already 1 and no step happens.
            TelmeLix.PREVIOUS_MIRROR = TelmeLix.CURRENT_MIRROR;
            if (TelmeLix.CURRENT_MIRROR - 1 >= 1) {
                if (!MirrorsController.CHANGE_IN_PROGRESS) {
                    --TelmeLix.CURRENT_MIRROR;
                    mirrorsController.setViewByMirrorType(mirrorHolder, TelmeLix.CURRENT_MIRROR, image,
                            centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height);
                    mirrorHolder.requestLayout();
                    // After a step down, the next button is no longer at the last mirror, so the
                    // first slot tagged next is restored to full alpha.
                    for (int i = 0; i < 6; i++) {
                        if ((int) getImageViewByNumber(i, false).getTag() == TelmeLix.MIRROR_NEXT) {
                            getImageViewByNumber(i, false).setAlpha(1f);
                            break;
                        }
                    }
                    mirrorsController.refreshAll(mirrorHolder);
                }
            }
            // Stepping from 2 to 1 dims currentImage, so it reaches its half-alpha state at the
            // lower bound.
            if (TelmeLix.CURRENT_MIRROR == 1) {
                currentImage.setAlpha(0.5f);
            }
        } else if (type == TelmeLix.MIRROR_NEXT) {
            // With numOfMirrors set to 4, a tap at index 3 moves to 4. The previous button is then
            // restored, and currentImage is dimmed below because the last mirror has been reached.
            if (TelmeLix.CURRENT_MIRROR + 1 <= Integer.valueOf(getString(R.string.numOfMirrors))) {
                TelmeLix.PREVIOUS_MIRROR = TelmeLix.CURRENT_MIRROR;
                if (!MirrorsController.CHANGE_IN_PROGRESS) {
                    ++TelmeLix.CURRENT_MIRROR;
                    mirrorsController.setViewByMirrorType(mirrorHolder, TelmeLix.CURRENT_MIRROR, image,
                            centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height);
                    mirrorHolder.requestLayout();
                    for (int i = 0; i < 6; i++) {
                        if ((int) getImageViewByNumber(i, false).getTag() == TelmeLix.MIRROR_PREVIOUS) {
                            getImageViewByNumber(i, false).setAlpha(1f);
                            break;
                        }
                    }
                    mirrorsController.refreshAll(mirrorHolder);
                }
            }
            if (TelmeLix.CURRENT_MIRROR == Integer.valueOf(getString(R.string.numOfMirrors))) {
                currentImage.setAlpha(0.5f);
            }
        } else if (type == TelmeLix.MIRROR_FILTER) {
            // The filter always works on the first selected photo.
            TelmeLix.selectedPath = allPath[0];
            openDialog(TelmeLix.FILTER, false);
        }
    }

    @Override
    public void selectSpecificType() {
        populateMirror();
    }

    @Override
    public void changesInAspectRatio() {
        if (image != null) {
            if (!MirrorsController.CHANGE_IN_PROGRESS) {
                mirrorsController.setViewByMirrorType(mirrorHolder, TelmeLix.CURRENT_MIRROR, image,
                        centerContainer.getLayoutParams().width <= 0 ? centerContainer.getWidth() : centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height <= 0 ? centerContainer.getHeight() : centerContainer.getLayoutParams().height);
                mirrorsController.refreshAll(mirrorHolder);
            }
        }
    }

    @Override
    public void setImageWithFilter(Context mContext, GPUImageFilter imageFilter, int position) {
        // The source is decoded again from selectedPath at the same sampled size, so each filter
        // is applied to the unfiltered photo rather than stacked on the previous result kept in
        // image.
        GPUImage mGPUImage = new GPUImage(mContext);
        mGPUImage.setGLSurfaceView(new GPUImageGLSurfaceView(mContext));
        Bitmap scaledBitmap;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            scaledBitmap = ImageHelper.decodeSampledBitmapFromResource(Uri.parse(TelmeLix.selectedPath), this, (int) (250 * scale + 0.5f), (int) (250 * scale + 0.5f));
        } else {
            scaledBitmap = ImageHelper.decodeSampledBitmapFromResource(TelmeLix.selectedPath, (int) (250 * scale + 0.5f), (int) (250 * scale + 0.5f));
        }
        scaledBitmap = ExifUtil.rotateBitmap(getApplicationContext(), TelmeLix.selectedPath, scaledBitmap);
        mGPUImage.setImage(scaledBitmap);
        mGPUImage.setFilter(imageFilter);
        image = mGPUImage.getBitmapWithFilterApplied();
        // Unlike the other rebuild paths, this one does not check CHANGE_IN_PROGRESS.
        mirrorsController.setViewByMirrorType(mirrorHolder, TelmeLix.CURRENT_MIRROR, image,
                centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height);
        mirrorHolder.requestLayout();
        mirrorsController.refreshAll(mirrorHolder);
        MIRROR_FILTER_POSITION = position;
        // The source bitmap is recycled only after the filtered result has been stored and the
        // mirror layout rebuilt from it.
        if (scaledBitmap != null) {
            scaledBitmap.recycle();
        }
    }

    @Override
    public boolean checkIfSpecificTypeIsSelect() {
        // Returns true and refreshes the mirror toolbar only in mirror mode with the mirror tab
        // active; otherwise returns false without touching the UI.
        if (Constants.getInstance(getApplicationContext()).isMirror() && currentMainType == TelmeLix.MIRROR) {
            populateMirror();
            return true;
        }
        return false;
    }

    @Override
    public void openActivityToAddNewImage() {
        // Opens the gallery for a result with request code 1 and limits the selection to a single
        // photo.
        TelmeLix.WANT_TO_ADD_NEW_IMAGES = true;
        Intent intent = new Intent(this, MirrorGallery.class);
        intent.putExtra("startNewActivity", false);
        NewMainActivity.CURRENT_MAX_SELECT = 1;
        startActivityForResult(intent, 1);
    }

    @Override
    public void openActivityOnFinish() {
        Intent intent = new Intent(this, MirrorGallery.class);
        // Unlike openActivityToAddNewImage, this sets startNewActivity to true and starts the
        // gallery without waiting for a result.
        intent.putExtra("startNewActivity", true);
        NewMainActivity.CURRENT_MAX_SELECT = 1;
        startActivity(intent);
    }

    @Override
    protected void stopSelf() {
        // When memoryClean is already set, nothing runs here. Otherwise the controller is stopped
        // before the base cleanup.
        if (!memoryClean) {
            if (mirrorsController != null) {
                mirrorsController.onStop();
            }
            super.stopSelf();
        }
    }
}
