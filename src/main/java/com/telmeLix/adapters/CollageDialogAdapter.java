/*
 * Fills the grid of a collage dialog in one of two modes. In palette mode each item's color is
 * drawn through a thumb_mask drawable with SRC_IN to make a tinted thumbnail. Otherwise the holder
 * shows a prepared bitmap from bitmapArray at the index that findRealPosition returns. Cell size
 * comes from screen width and CustomDialog.numOfColumns, and every holder shares the same
 * LayoutParams objects. A check mark appears on the item that matches the current background or
 * texture held in TelmeLix. Taps pass the item and its id to CollageDialogInterface.
 */
package com.telmeLix.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.R;
import com.telmeLix.customComponents.CustomDialog;
import com.telmeLix.customComponents.CustomGridInfo;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;

public class CollageDialogAdapter extends AdapterWithNative {

    FrameLayout.LayoutParams params;
    RelativeLayout.LayoutParams paramsRelative;
    Bitmap image, mask, pomBM;
    CollageDialogInterface mCollageDialogInterface;
    public int myType;
    /**
     * Thumbnails for non-palette mode, indexed by findRealPosition. Binding expects an entry,
     * possibly null, at each such index.
     */
    public ArrayList<Bitmap>bitmapArray;
    public boolean isPalleteSelected;
    public int filterPosition = -1;
    int width, widthPixels;

    public CollageDialogAdapter(Activity c, int type, boolean isPalleteSelected,
                                ArrayList<Object> mData,
                                CollageDialogInterface mCollageDialogInterface,
                                NativeAdSettings nativeAdSettings, boolean needsSpanSize) {
        super(c, mData, nativeAdSettings, needsSpanSize);
        this.mCollageDialogInterface = mCollageDialogInterface;
        myType = type;
        this.isPalleteSelected = isPalleteSelected;
        bitmapArray = new ArrayList<Bitmap>();
        widthPixels = mActivity.getResources().getDisplayMetrics().widthPixels;
        // Square cell side, e.g. 1080 px wide with 4 columns gives 1080 / 4 * 0.92 = 248.4,
        // truncated to 248.
        width = (int) (widthPixels / CustomDialog.numOfColumns * 0.92f);
        params = new FrameLayout.LayoutParams(width, width);
        // Children are centered inside the square cell.
        paramsRelative = new RelativeLayout.LayoutParams(width, width);
        paramsRelative.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    public interface CollageDialogInterface {
        boolean onCollageClick(CustomGridInfo gridInfo, int pos);
    }

    /**
     * Recycles each non-null bitmap to free its pixels at once, then empties the list. The list
     * must be refilled before non-palette items bind again, because binding calls get by index.
     */
    public void clearBitmapArray() {
        if (bitmapArray != null) {
            for (int i = 0; i < bitmapArray.size(); i++) {
                if (bitmapArray.get(i) != null) {
                    bitmapArray.get(i).recycle();
                }
            }
            bitmapArray.clear();
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater mInflater,
                                                    ViewGroup parent, int viewType) {
        // The layout is picked from isPalleteSelected when the holder is created.
        if (!isPalleteSelected) {
            return new ViewHolder(mInflater.inflate(R.layout.item_dialog, parent, false));
        } else {
            return new ViewHolder(mInflater.inflate(R.layout.item_dialog_text_color,
                    parent, false));
        }
    }

    /**
     * Recomputes the cell size from the current column count. Only when it differs from the root's
     * width does it update the shared params and reapply them to the root and every child. Because
     * the params objects are shared, this also changes the sizes stored for every other holder.
     */
    private void checkLayoutParams(View root) {
        int width = (int) (widthPixels / CustomDialog.numOfColumns * 0.92f);
        if (width != root.getLayoutParams().width) {
            this.width = width;
            params.width = this.width;
            params.height = this.width;
            paramsRelative.width = this.width;
            paramsRelative.height = this.width;
            root.setLayoutParams(params);
            // Casts root to ViewGroup, so root must be a container.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View child = ((ViewGroup) root).getChildAt(i);
                child.setLayoutParams(paramsRelative);
            }
        }
    }

    @Override
    public void bind(RecyclerView.ViewHolder viewHolder, int position) {
        ((UniversalHolder) viewHolder).setData(position);
    }

    /**
     * Holds one square cell: the thumbnail image and a check mark overlay. customGridInfo is
     * replaced on each bind and read later by the click handler.
     */
    public class ViewHolder extends UniversalHolder {

        private RelativeLayout root;
        private ImageView imgQueue;
        private ImageView imgCheckDialog;
        CustomGridInfo customGridInfo;

        public ViewHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView;
            imgQueue = (ImageView) itemView.findViewById(R.id.imgQueue);
            imgCheckDialog = (ImageView) itemView.findViewById(R.id.imgCheckDialog);
            // Every holder is given the same shared params instances created in the adapter's
            // constructor.
            root.setLayoutParams(params);
            imgQueue.setLayoutParams(paramsRelative);
            imgCheckDialog.setLayoutParams(paramsRelative);
        }

        @Override
        public void setData(final int position) {
            // Runs on each bind so that recycled holders pick up a changed column count.
            checkLayoutParams(root);
            // Resets to the placeholder and hides the check, so a recycled holder never shows the
            // previous item's image or selection.
            imgQueue.setImageResource(mActivity.getResources()
                    .getIdentifier("no_picture", "drawable", mActivity.getPackageName()));
            imgCheckDialog.setVisibility(View.GONE);
            // Entries reached here must be CustomGridInfo, or the cast throws.
            customGridInfo = (CustomGridInfo) mData.get(position);
            if (isPalleteSelected) {
                //create a bg colored bitmap
                image = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
                // The tint is the item's own color int.
                image.eraseColor(customGridInfo.color);
                //create a masked thumbnail bitmap
                mask = BitmapFactory.decodeResource(mActivity.getResources(),
                        mActivity.getResources().getIdentifier("thumb_mask", "drawable",
                        mActivity.getPackageName()));
                pomBM = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),
                        Bitmap.Config.ARGB_4444);
                //create the pom or transparent base
                Canvas comboImage = new Canvas(pomBM);
                Paint paintImages = new Paint();
                paintImages.setAntiAlias(true);
                paintImages.setFilterBitmap(true);
                paintImages.setDither(false);
                comboImage.drawBitmap(mask, new Matrix(), paintImages);
                Matrix m = new Matrix();
                // Maps the 120x120 color square onto the mask's pixel size, e.g. a 240x240 mask
                // gives 2.0 on each axis.
                m.postScale((float) mask.getWidth() / image.getWidth(), (float)
                        mask.getHeight() / image.getHeight());
                paintImages.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                comboImage.drawBitmap(image.copy(image.getConfig(), true), m, paintImages);
                // A copy is shown because pomBM is recycled just below.
                imgQueue.setImageBitmap(pomBM.copy(pomBM.getConfig(), true));
                // A current background of 0 means nothing is selected, so an item whose color is 0
                // (fully transparent) is never checked.
                if (TelmeLix.CURRENT_BACKGROUND != 0 && TelmeLix.CURRENT_BACKGROUND
                        == customGridInfo.color) {
                    imgCheckDialog.setVisibility(View.VISIBLE);
                }
                if (mask != null) {
                    mask.recycle();
                    mask = null;
                }
                if (pomBM != null) {
                    pomBM.recycle();
                    pomBM = null;
                }
                image.recycle();
                image = null;
            } else {
                // bitmapArray is not indexed by adapter position; findRealPosition gives the
                // index.
                int tempPos = findRealPosition(position);
                // A missing or recycled bitmap falls back to the placeholder, since drawing a
                // recycled bitmap fails.
                if (bitmapArray.get(tempPos) == null ||
                        bitmapArray.get(tempPos).isRecycled()) {
                    imgQueue.setImageResource(mActivity.getResources()
                            .getIdentifier("no_picture", "drawable", mActivity.getPackageName()));
                } else {
                    imgQueue.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imgQueue.setImageBitmap(bitmapArray.get(tempPos));
                    // The check appears only while texture selection is active and this item's
                    // resource is the current texture.
                    if (TelmeLix.IS_COLLAGE_TEXTURE_SELECT &&
                            customGridInfo.resource == TelmeLix.CURRENT_COLLAGE_TEXTURE) {
                        imgCheckDialog.setVisibility(View.VISIBLE);
                    }
                }
            }
            imgQueue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the item's id as the position argument, not the adapter position. The
                    // listener's boolean result is ignored.
                    mCollageDialogInterface.onCollageClick(customGridInfo, customGridInfo.id);
                }
            });
        }
    }
}
