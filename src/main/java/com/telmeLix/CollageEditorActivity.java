/*
 * Builds the collage editor on top of EditorActivity. firstInitWindow stacks one CollageArea per
 * selected photo in centerContainer, each masked by the matching NewCollageGallery bitmap scaled
 * to the container, and the last area built becomes currCollage. The filter and flip tools then
 * act on currCollage's selected image, re-rendering it through GPUImage from a kept copy of the
 * original. The background tool opens CollageBackgroundDialog, and the two makeFrame methods paint
 * centerContainer with a plain colour or a tiled texture.
 */
package com.telmeLix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telmeLix.customComponents.CollageBackgroundDialog;
import com.telmeLix.galleries.NewCollageGallery;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.collage.CollageArea;

import java.util.ArrayList;
import java.util.Collections;

/** The collage editor: one CollageArea per cell of the chosen mask, under the work area; the border is the canvas background. */
public class CollageEditorActivity extends EditorActivity {
    /**
     * Set to the last area added in firstInitWindow; the tool methods below all read it.
     */
    public CollageArea currCollage;

    @Override
    public void firstInitWindow() {
        // These must already be positive pixel sizes, because they size every mask bitmap and
        // area.
        int w = centerContainer.getLayoutParams().width, h = centerContainer.getLayoutParams().height;
        // Stops at the shorter of the photo list and the mask list, so 3 photos with 4 masks build
        // only 3 cells.
        for (int i = 0; i < allPath.length && i < NewCollageGallery.bitmaps.size(); i++) {
            CollageArea area = new CollageArea(this);
            area.setEditorActivity(this);
            area.setWidth(w);
            area.setHeight(h);
            // Scaling with filtering off keeps the mask's edges hard instead of blending them.
            area.setFinalMask(Bitmap.createScaledBitmap(NewCollageGallery.bitmaps.get(i), w, h, false));
            area.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // Adding at index i puts cell i before the container's existing children, so it is
            // drawn beneath them.
            centerContainer.addView(area, i, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Each cell gets only its own photo, wrapped in a one-element list.
            area.init(new ArrayList<>(Collections.singletonList(allPath[i])), new int[]{1, 1});
            currCollage = area;
        }
    }

    @Override
    public void openDialog(int type, boolean artStickerButton) {
        // Every type other than the background goes to the base editor's dialogs; the background
        // dialog opens only when no dialog is flagged as up.
        if (type != TelmeLix.BACKGROUND) {
            super.openDialog(type, artStickerButton);
        } else if (!TelmeLix.isDialogUp) {
            // The dismiss callback only returns false.
            CollageBackgroundDialog backgroundDialog = new CollageBackgroundDialog(this, this, type, () -> false);
            backgroundDialog.show();
            // The size is set after show so the window fills the screen.
            backgroundDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /** The photo tools act on the touched cell's photo; a flip redraws it with its filter. */
    @Override
    public void clickedOnSomethingElse(View v, int index) {
        if (index == TelmeLix.FILTER) {
            openDialog(TelmeLix.FILTER, false);
        } else if ((index == TelmeLix.FLIPX || index == TelmeLix.FLIPY) && currentMainType == TelmeLix.PHOTO && currCollage.isImageSelected()) {
            CollageArea.Img img = currCollage.getSelectedImage();
            if (index == TelmeLix.FLIPX)
                img.flipX = !img.flipX;
            else
                img.flipY = !img.flipY;
            // The flip is drawn inside setImageWithFilter, which re-renders with the image's
            // current filter, so the chosen filter is kept.
            setImageWithFilter(this, Resources.createFilter(img.filterPosition), img.filterPosition);
        }
    }

    @Override
    public void setImageWithFilter(Context mContext, GPUImageFilter filter, int position) {
        if (currCollage.isImageSelected() && currCollage.getSelectedImage() != null && currCollage.getSelectedImage().resourceType == CollageArea.TYPE_PHOTO) {
            CollageArea.Img selectedImage = currCollage.getSelectedImage();
            // The first edit keeps a mutable copy of the original, and every later filter or flip
            // starts from it, so effects never stack; for example, flipping X twice brings back
            // the original photo with only its one filter.
            if (selectedImage.nativeBitmap == null)
                selectedImage.nativeBitmap = selectedImage.b.copy(selectedImage.b.getConfig(), true);
            Matrix matrix = new Matrix();
            // A scale of -1 mirrors an axis; with both flags set, the image is turned 180 degrees.
            matrix.preScale(selectedImage.isFlipX() ? -1.0f : 1.0f, selectedImage.isFlipY() ? -1.0f : 1.0f);
            GPUImage mGPUImage = new GPUImage(mContext);
            mGPUImage.setImage(Bitmap.createBitmap(selectedImage.nativeBitmap, 0, 0, selectedImage.nativeBitmap.getWidth(), selectedImage.nativeBitmap.getHeight(), matrix, true));
            mGPUImage.setFilter(filter);
            selectedImage.b = mGPUImage.getBitmapWithFilterApplied();
            selectedImage.filterPosition = position;
            selectedImage.drawable = new BitmapDrawable(getResources(), selectedImage.b);
            // Redraws the cell so the new drawable shows.
            currCollage.invalidate();
        }
    }

    /** Back: the collage gallery is still open under the editor. */
    @Override
    public void openActivityOnFinish() {
    }

    public void makeFrame() {
        // The colour comes from TelmeLix.CURRENT_BACKGROUND; unlike the texture variant, this one
        // leaves isBackgroundChanged as it is.
        centerContainer.setBackgroundColor(TelmeLix.CURRENT_BACKGROUND);
    }

    public void makeFrame(int textureRes) {
        BitmapDrawable texture = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), textureRes));
        // REPEAT tiles the texture across the whole container instead of stretching it.
        texture.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        centerContainer.setBackground(texture);
        isBackgroundChanged = true;
    }
}
