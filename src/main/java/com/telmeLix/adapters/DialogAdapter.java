/*
 * Builds a grid of square picker cells, one per CustomGridInfo in the base class's mData, and
 * reports taps through CustomDialogInterface. The cell side comes from the screen width and
 * CustomDialog.numOfColumns. It is stored in two LayoutParams objects that every holder shares,
 * and checkLayoutParams resizes them when the column count changes. Each bind picks the picture by
 * item type: a color swatch clipped to a mask, a bitmap from bitmapArray, or a Glide load. It then
 * shows the check mark when the item matches the selection held in TelmeLix statics. bitmapArray
 * is public and is never filled in this class; clearBitmapArray empties it.
 */
package com.telmeLix.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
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

import com.bumptech.glide.Glide;
import com.telmeLix.R;
import com.telmeLix.customComponents.CustomDialog;
import com.telmeLix.customComponents.CustomGridInfo;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;

public class DialogAdapter extends AdapterWithNative {
    /**
     * Side of one square cell in pixels: the screen width divided by the column count, times 0.92.
     * checkLayoutParams updates it.
     */
    int width;
    public int myType;
    public boolean isPalleteSelected;
    /**
     * Adapter position of the FILTER item to mark. -1 matches no position, so no filter is marked.
     */
    public int filterPosition = -1;
    CustomDialogInterface mCustomDialogInterface;
    /**
     * Scratch bitmaps for building a color swatch in setData; the COLOR branch recycles all three
     * before it ends.
     */
    Bitmap mask, image, pomBM;
    /**
     * Thumbnails for FILTER, FRAME and FRAME2 cells, indexed by findRealPosition(position) rather
     * than by the adapter position.
     */
    public ArrayList<Bitmap> bitmapArray;
    /**
     * Each of these is a single instance handed to every holder, so resizing them in
     * checkLayoutParams affects every view that holds them.
     */
    private RelativeLayout.LayoutParams paramsRelative;
    private FrameLayout.LayoutParams params;
    int widthPixels;

    public DialogAdapter(Activity context, int type, boolean isPalleteSelected, ArrayList<Object> data, CustomDialogInterface customDialogInterface, NativeAdSettings mNativeAdSettings, boolean isButtonSet) {
        super(context, data,  mNativeAdSettings,isButtonSet);
        mCustomDialogInterface = customDialogInterface;
        myType = type;
        this.isPalleteSelected = isPalleteSelected;
        bitmapArray = new ArrayList<>();
        widthPixels = mActivity.getResources().getDisplayMetrics().widthPixels;
        // Example: widthPixels 1080 with 4 columns gives 270 * 0.92 = 248.4, truncated to a 248 px
        // cell.
        width = (int) ((widthPixels / CustomDialog.numOfColumns) * 0.92f);
        params = new FrameLayout.LayoutParams(width, width);
        paramsRelative = new RelativeLayout.LayoutParams(width, width);
        paramsRelative.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater mInflater, ViewGroup parent, int viewType) {
        // The layout is chosen by the adapter's type. COLOR, BACKGROUND and DRAW_COLOR always use
        // item_dialog_text_color, and FRAME2 uses it only in palette mode; FRAME2 with textures
        // and every other type use item_dialog.
        if (myType == TelmeLix.COLOR || myType == TelmeLix.BACKGROUND || myType == TelmeLix.DRAW_COLOR || myType == TelmeLix.FRAME2 ) {
            if(!(myType == TelmeLix.FRAME2 && isPalleteSelected == false)){
                return new DialogAdapter.ViewHolder(mInflater.inflate(R.layout.item_dialog_text_color, parent, false));
            }

        }
        return new DialogAdapter.ViewHolder(mInflater.inflate(R.layout.item_dialog, parent, false));
    }

    /**
     * Called for a tapped cell with the bound item and its id; the returned boolean is ignored
     * here.
     */
    public interface CustomDialogInterface {
        public boolean onDialogClick(CustomGridInfo item, int id);
    }

    public class ViewHolder extends UniversalHolder {

        /**
         * Item most recently bound to this holder. The click listener reads this field, so a tap
         * reports the current item even after the holder is reused.
         */
        CustomGridInfo mCustomGridInfo;
        private RelativeLayout root;
        private ImageView imgQueue, imgCheckDialog;

        public ViewHolder(View itemView) {
            super(itemView);
            // The item layout's root must be a RelativeLayout, because the cast fails otherwise
            // and its children receive RelativeLayout params.
            root = (RelativeLayout) itemView;
            imgQueue = (ImageView) itemView.findViewById(R.id.imgQueue);
            imgCheckDialog = (ImageView) itemView.findViewById(R.id.imgCheckDialog);
            root.setLayoutParams(params);
            imgQueue.setLayoutParams(paramsRelative);
            imgCheckDialog.setLayoutParams(paramsRelative);
        }

        @Override
        public void setData(final int position) {
            // Runs first, so a change in column count resizes this cell before its picture is set.
            checkLayoutParams(root);

            // Resets to the placeholder and hides the check mark because holders are reused; every
            // branch below can only turn the mark on.
            imgQueue.setImageResource(mActivity.getResources().getIdentifier("no_picture", "drawable", mActivity.getPackageName()));
            imgCheckDialog.setVisibility(View.INVISIBLE);
            mCustomGridInfo = (CustomGridInfo) mData.get(position);
            int realIndex;

            // The picture branches test the item's own type, while the adapter-level myType
            // decides which current selection a swatch is compared with.
            if (mCustomGridInfo.type == TelmeLix.COLOR) {
                // Color swatch: fill with the item's color, clipped to the thumbnail mask
                mask = ImageHelper.decodeSampledBitmapFromResource(mActivity.getResources(), mActivity.getResources().getIdentifier("thumb_mask", "drawable", mActivity.getPackageName()), width, width);
                // The fill bitmap is built at the decoded mask's exact size so the two line up
                // when drawn together.
                image = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);

                image.eraseColor(mCustomGridInfo.color);
                // The mask is drawn first, then the solid color with SRC_IN, which keeps the color
                // only where the mask is opaque, giving a fill in the mask's shape.
                pomBM = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(pomBM);
                final Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(false);
                Matrix matrix = new Matrix();
                canvas.drawBitmap(mask, matrix, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(image.copy(image.getConfig(), true), matrix, paint);

                // The view gets a copy because pomBM is recycled below, and a recycled bitmap can
                // no longer be drawn.
                imgQueue.setImageBitmap(pomBM.copy(pomBM.getConfig(), true));
                if (myType == TelmeLix.BACKGROUND) {
                    // A current value of 0 never marks a swatch, so a color equal to 0 never shows
                    // as selected.
                    if (TelmeLix.CURRENT_BACKGROUND != 0 && TelmeLix.CURRENT_BACKGROUND == mCustomGridInfo.color)
                        imgCheckDialog.setVisibility(View.VISIBLE);
                }else if(myType == TelmeLix.DRAW_COLOR){
                    if (TelmeLix.SELECTED_DRAW_COLOR != 0 && TelmeLix.SELECTED_DRAW_COLOR == mCustomGridInfo.color)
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
            } else if (mCustomGridInfo.type == TelmeLix.FILTER || mCustomGridInfo.type == TelmeLix.FRAME || ( myType == TelmeLix.FRAME2 )) {
                // This branch also takes every item when the adapter type is FRAME2; any other
                // item goes to Glide. When realIndex is past the end of bitmapArray, for example
                // after clearBitmapArray, the placeholder set above stays.
                realIndex = findRealPosition(position);

                if (realIndex < bitmapArray.size()) {
                    // A null or recycled entry falls back to the placeholder instead of being
                    // drawn.
                    if (bitmapArray.get(realIndex) != null && !bitmapArray.get(realIndex).isRecycled()) {
                        imgQueue.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imgQueue.setImageDrawable(null);
                        imgQueue.setImageBitmap(bitmapArray.get(realIndex));

                        if (mCustomGridInfo.type == TelmeLix.FILTER && filterPosition == position) {
                            imgCheckDialog.setVisibility(View.VISIBLE);
                        } else if (mCustomGridInfo.type == TelmeLix.FRAME && TelmeLix.CURRENT_FRAME_RESOURCE == mCustomGridInfo.resource) {
                            imgCheckDialog.setVisibility(View.VISIBLE);
                        } else if (mCustomGridInfo.type == TelmeLix.FRAME && position == 0 && TelmeLix.CURRENT_FRAME_RESOURCE == -1) {
                            imgCheckDialog.setVisibility(View.VISIBLE);
                        } else if (mCustomGridInfo.type == TelmeLix.FRAME2 ) {
                            if (isPalleteSelected == true) {
                                if (TelmeLix.IS_TEXTURE_SELECT == false && mCustomGridInfo.color == TelmeLix.CURRENT_FRAME2_COLOR)
                                    imgCheckDialog.setVisibility(View.VISIBLE);
                            } else {
                                 if (TelmeLix.IS_TEXTURE_SELECT == true &&  mCustomGridInfo.resource == TelmeLix.CURRENT_FRAME2_TEXTURE_RESOURCE)
                                    imgCheckDialog.setVisibility(View.VISIBLE);
                            }
                        }
                    } else
                        imgQueue.setImageResource(mActivity.getResources().getIdentifier("no_picture", "drawable", mActivity.getPackageName()));
                }
            } else
                Glide.with(mActivity).load(mCustomGridInfo.resource).into(imgQueue);

            // Set again on every bind, replacing the listener from the holder's previous item.
            imgQueue.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mCustomDialogInterface.onDialogClick(mCustomGridInfo, mCustomGridInfo.id);
                }
            });

            // These checks run after the picture branch and depend only on the item type. They
            // compare the item with TelmeLix's current sticker, aspect, blender, mirror, pip and
            // stroke sizes.
            if (mCustomGridInfo.type == TelmeLix.EDIT) {

                if (TelmeLix.CURRENT_STICKER.equals(mCustomGridInfo.resourceName))
                    imgCheckDialog.setVisibility(View.VISIBLE);

            }else if(mCustomGridInfo.type == TelmeLix.ASPECT){

                if(TelmeLix.CURRENT_ASPECT.equals(mCustomGridInfo.value))
                    imgCheckDialog.setVisibility(View.VISIBLE);

            }else if(mCustomGridInfo.type == TelmeLix.BLENDER_CHOSE){

                if(TelmeLix.CURRENT_BLENDER.equals(mCustomGridInfo.resourceName))
                    imgCheckDialog.setVisibility(View.VISIBLE);
            }else if(mCustomGridInfo.type == TelmeLix.MIRROR_CHOSE){
                if(TelmeLix.CURRENT_MIRROR==mCustomGridInfo.redniBroj )
                    imgCheckDialog.setVisibility(View.VISIBLE);

            }else if(mCustomGridInfo.type == TelmeLix.PIP_CHOSE){
                if(TelmeLix.CURRENT_PIP==mCustomGridInfo.redniBroj )
                    imgCheckDialog.setVisibility(View.VISIBLE);

            }else if(mCustomGridInfo.type == TelmeLix.BRUSH || mCustomGridInfo.type == TelmeLix.SPLASH_DRAW){
                // The item's value is converted with Float.valueOf and must equal the current
                // stroke width exactly.
                if(TelmeLix.CURRENT_BRUSH_STROKE == Float.valueOf(mCustomGridInfo.value))
                    imgCheckDialog.setVisibility(View.VISIBLE);

            }else if(mCustomGridInfo.type == TelmeLix.ERASE || mCustomGridInfo.type == TelmeLix.SPLASH_ERASE){
                if(TelmeLix.CURRENT_ERASE_STROKE == Float.valueOf(mCustomGridInfo.value))
                    imgCheckDialog.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Recycles every non-null thumbnail and empties the list. After this, thumbnail cells show the
     * placeholder until new bitmaps are added.
     */
    public void clearBitmapArray() {
        if (bitmapArray != null) {
            for (int i = 0; i < bitmapArray.size(); i++) {

                if (bitmapArray.get(i) != null)
                    bitmapArray.get(i).recycle();

            }
            bitmapArray.clear();
        }
    }

    /**
     * Every holder from createViewHolder is a UniversalHolder, so binding delegates to its
     * setData.
     */
    @Override
    public void bind(RecyclerView.ViewHolder holder, int position) {
        ((UniversalHolder) holder).setData(position);
    }

    /**
     * Recomputes the cell side from the current column count. Only when the view's width differs
     * does it resize the shared params and reapply them to the view and each child. Example: going
     * from 4 to 3 columns on a 1080 px screen changes the side from 248 to 331 (360 * 0.92 =
     * 331.2).
     */
    private void checkLayoutParams(View v) {

        int newWidth = (int) ((widthPixels / CustomDialog.numOfColumns) * 0.92f);

        if (newWidth != v.getLayoutParams().width) {
            width = newWidth;
            params.width = width;
            params.height = width;
            paramsRelative.width = width;
            paramsRelative.height = width;

            v.setLayoutParams(params);

            // Casts v to a ViewGroup; each child, including the thumbnail and the check mark, gets
            // the centered square params.
            for (int j = 0; j < ((ViewGroup) v).getChildCount(); j++) {
                View innerView = ((ViewGroup) v).getChildAt(j);
                innerView.setLayoutParams(paramsRelative);
            }
        }

    }

}
