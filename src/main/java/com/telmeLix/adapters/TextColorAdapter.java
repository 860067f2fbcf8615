/*
 * Shows a RecyclerView list of color swatches, each a solid color clipped to the thumb_mask
 * drawable, with a check mark on the selected one. The constructor copies the items and marks the
 * one whose color equals the current outline or text color in TelmeLix, depending on
 * EditorActivity.outlineSettings. Each bind draws the masked swatch and shows the check from the
 * item's isSeleted flag. A tap asks the CustomDialogInterface callback first; only when it returns
 * true does the check move and the matching global color change. lastTextPosition links the
 * constructor's choice to the click handler.
 */
package com.telmeLix.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.EditorActivity;
import com.telmeLix.R;
import com.telmeLix.customComponents.CustomGridInfo;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;

public class TextColorAdapter extends RecyclerView.Adapter<TextColorAdapter.ViewHolder> {

    LayoutInflater inflater;
    CustomDialogInterface mInterface;
    Context context;
    ArrayList<CustomGridInfo> data;
    /**
     * Index of the checked swatch, set by the constructor and by each accepted tap; it stays 0
     * when no item matches the current color, so the first accepted tap clears item 0's flag.
     */
    private int lastTextPosition;

    public TextColorAdapter(Context context,
                            ArrayList<CustomGridInfo> listImages, TextColorAdapter.CustomDialogInterface customDialogInterface) {

        this.context = context;
        // Copies the entries into a new list, so later changes to the caller's list don't change
        // the rows; the CustomGridInfo objects are shared, so flags set here also show in the
        // caller's items.
        data = new ArrayList<CustomGridInfo>();
        data.addAll(listImages);
        inflater = LayoutInflater.from(this.context);
        this.mInterface = customDialogInterface;

        // Mark the item matching the current outline/text color as selected
        for (int i = 0; i < data.size(); i++) {
            CustomGridInfo sci = data.get(i);
            // Outline mode compares with CURRENT_OUTLINE_COLOR and text mode with
            // CURRENT_TEXT_COLOR; a zero current color skips marking and leaves each flag as it
            // came in.
            if (EditorActivity.outlineSettings) {
                if (TelmeLix.CURRENT_OUTLINE_COLOR == 0) {
                    continue;
                }
                if (TelmeLix.CURRENT_OUTLINE_COLOR == sci.color) {
                    sci.isSeleted = true;
                    lastTextPosition = i;
                } else {
                    sci.isSeleted = false;
                }
            } else {
                if (TelmeLix.CURRENT_TEXT_COLOR == 0) {
                    continue;
                }
                if (TelmeLix.CURRENT_TEXT_COLOR == sci.color) {
                    sci.isSeleted = true;
                    lastTextPosition = i;
                } else {
                    sci.isSeleted = false;
                }
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_dialog_text_color, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.position = position;
        holder.imgCheckDialog.setVisibility(View.INVISIBLE);

        // The swatch is a fixed 120x120 fill that is scaled to the mask size; a 240x240 mask gives
        // a factor of 2.0 on each axis.
        Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        try {
            b.eraseColor(data.get(position).color);
        } catch (Exception e) {
            b.eraseColor(Color.BLACK);
        }

        // The mask is looked up by name and decoded on every bind; it sets both the swatch's shape
        // and the size of the result bitmap.
        int maskId = context.getResources().getIdentifier("thumb_mask", "drawable", context.getPackageName());
        Bitmap maskBitmap = BitmapFactory.decodeResource(context.getResources(), maskId);
        Bitmap result = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas mCanvas = new Canvas(result);

        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(false);

        // Drawing the mask first puts the alpha on the canvas that SRC_IN below uses to keep the
        // color inside the shape.
        mCanvas.drawBitmap(maskBitmap, new Matrix(), mPaint);

        // Scale the color swatch to the mask and keep it only inside the mask shape
        Matrix m = new Matrix();
        m.postScale(maskBitmap.getWidth() / (float) b.getWidth(),
                maskBitmap.getHeight() / (float) b.getHeight());
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        mCanvas.drawBitmap(b.copy(b.getConfig(), true), m, mPaint);

        holder.imgQueue.setImageBitmap(result);
        // The swatch is freed only after it has been drawn into result.
        b.recycle();

        if (data.get(position).isSeleted) {
            holder.imgCheckDialog.setVisibility(View.VISIBLE);
        } else {
            holder.imgCheckDialog.setVisibility(View.INVISIBLE);
        }

        // Tagging the view with its position lets the listener read the row at click time.
        holder.imgQueue.setTag(position);

        holder.imgQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();

                // Example: with item 2 checked and item 5 tapped, an accepted color clears item 2,
                // checks item 5, rebinds both rows and sets lastTextPosition to 5.
                if (mInterface.onTextColorClick(data.get(pos).color)) {
                    data.get(lastTextPosition).isSeleted = false;
                    notifyItemChanged(lastTextPosition);

                    data.get(pos).isSeleted = true;
                    notifyItemChanged(pos);

                    if (EditorActivity.outlineSettings) {
                        TelmeLix.CURRENT_OUTLINE_COLOR = data.get(pos).color;
                    } else {
                        TelmeLix.CURRENT_TEXT_COLOR = 0;
                        TelmeLix.CURRENT_TEXT_COLOR = data.get(pos).color;
                    }
                    lastTextPosition = pos;
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rootView;
        private ImageView imgQueue;
        private ImageView imgCheckDialog;
        int position;

        public ViewHolder(View v) {
            super(v);

            imgQueue = (ImageView) v.findViewById(R.id.imgQueue);
            imgCheckDialog = (ImageView) v.findViewById(R.id.imgCheckDialog);
        }

    }


    /**
     * The host implements this; returning false rejects the color, so the check and the global
     * colors stay as they were.
     */
    public interface CustomDialogInterface{
        boolean onTextColorClick(int color);
    }

}
