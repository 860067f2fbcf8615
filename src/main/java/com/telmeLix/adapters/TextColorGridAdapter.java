/*
 * Feeds a grid widget with the same masked color swatches through the older BaseAdapter API.
 * getView builds each row, draws its swatch, and checks the row whose color equals the current
 * outline or text color, recording that position and view as the last selection. A tap asks the
 * CustomDialogInterface callback; if it accepts, the global color is updated, the previous row is
 * unchecked and the tapped row is toggled. Selection lives on each CustomGridInfo as isSeleted
 * plus a timestamp, and the check-mark view is reached through the Holder stored in the row's tag.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telmeLix.EditorActivity;
import com.telmeLix.R;
import com.telmeLix.customComponents.CustomGridInfo;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;

@Deprecated
public class TextColorGridAdapter extends BaseAdapter {
    /**
     * This is the caller's own list, not a copy, so selection flags written here land in the
     * caller's items.
     */
    ArrayList<CustomGridInfo> data;
    Context context;
    CustomDialogInterface mInterface;
    LayoutInflater inflater;
    boolean firstIn;
    /**
     * Stays -1 until getView finds the current color or a tap is accepted.
     */
    int lastTextColorGridPosition = -1;
    /**
     * The row view of the last selection, kept so its check mark can be changed directly.
     */
    View lastTextColorGridPositionView;

    public TextColorGridAdapter(EditorActivity context,
                                ArrayList<CustomGridInfo> listImages, CustomDialogInterface ci) {

        this.context = context;
        this.mInterface = ci;
        this.data = listImages;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        firstIn = true;

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CustomGridInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Toggles one item and returns its new state: clearing resets timestamp to 0, selecting stamps
     * the current time. v must carry a Holder tag.
     */
    public boolean changeSelection(View v, int position) {
        if (data.get(position).isSeleted) {
            data.get(position).isSeleted = false;
            data.get(position).timestamp = 0;
            ((Holder) v.getTag()).imgCheckDialog.setVisibility(View.INVISIBLE);
            return false;
        } else {
            data.get(position).isSeleted = true;
            data.get(position).timestamp = System.currentTimeMillis();
            ((Holder) v.getTag()).imgCheckDialog.setVisibility(View.VISIBLE);
            return true;
        }
    }

    /**
     * Same toggle as changeSelection, applied to the remembered position and view; call it only
     * after a selection has been recorded, since the index starts at -1.
     */
    public boolean changeLastSelection() {
        if (data.get(lastTextColorGridPosition).isSeleted) {
            data.get(lastTextColorGridPosition).isSeleted = false;
            data.get(lastTextColorGridPosition).timestamp = 0;
            ((Holder) lastTextColorGridPositionView.getTag()).imgCheckDialog.setVisibility(View.INVISIBLE);
            return false;
        } else {
            data.get(lastTextColorGridPosition).isSeleted = true;
            data.get(lastTextColorGridPosition).timestamp = System.currentTimeMillis();
            ((Holder) lastTextColorGridPositionView.getTag()).imgCheckDialog.setVisibility(View.VISIBLE);
            return true;
        }
    }

    /**
     * Sets the state outright instead of toggling, so repeated calls with the same flag leave the
     * item unchanged.
     */
    public boolean changeSelectionTo(View v, int position, boolean select) {
        if (!select) {
            data.get(position).isSeleted = false;
            data.get(position).timestamp = 0;
            ((Holder) v.getTag()).imgCheckDialog.setVisibility(View.INVISIBLE);
            return false;
        } else {
            data.get(position).isSeleted = true;
            data.get(position).timestamp = System.currentTimeMillis();
            ((Holder) v.getTag()).imgCheckDialog.setVisibility(View.VISIBLE);
            return true;
        }
    }

    /**
     * Notifies the parent when a color is clicked.
     */
    public interface CustomDialogInterface {
        boolean onClick(int color);
    }

    public class Holder {
        int position;
        ImageView img;
        ImageView imgCheckDialog;
        String colorValue;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {

        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_dialog_text_color, null);

            holder = new Holder();
            holder.position = position;
            holder.img = (ImageView) convertView.findViewById(R.id.imgQueue);
            holder.imgCheckDialog = (ImageView) convertView
                    .findViewById(R.id.imgCheckDialog);

            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();

            // A recycled view bound to another position is dropped and a fresh one inflated, so
            // each Holder keeps the position it was made for and the click listener can read it
            // from the tag.
            if (holder.position != position) {

                convertView = inflater.inflate(R.layout.item_dialog_text_color, null);

                holder = new Holder();
                holder.position = position;
                holder.img = (ImageView) convertView.findViewById(R.id.imgQueue);
                holder.imgCheckDialog = (ImageView) convertView.findViewById(R.id.imgCheckDialog);

                convertView.setTag(holder);
            }
        }

        holder.imgCheckDialog.setVisibility(View.INVISIBLE);

        // A 120x120 fill scaled onto the thumb_mask size and clipped to its shape, drawn the same
        // way as in the RecyclerView adapter.
        Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        try {
            b.eraseColor(data.get(position).color);
        } catch (Exception e) {
            b.eraseColor(Color.BLACK);
        }

        int maskId = context.getResources().getIdentifier("thumb_mask", "drawable", context.getPackageName());
        Bitmap maskBitmap = BitmapFactory.decodeResource(context.getResources(), maskId);
        Bitmap result = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas mCanvas = new Canvas(result);

        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(false);

        mCanvas.drawBitmap(maskBitmap, new Matrix(), mPaint);

        // Scale the color swatch to the mask and keep it only inside the mask shape
        Matrix m = new Matrix();
        m.postScale(maskBitmap.getWidth()/(float)b.getWidth(), maskBitmap.getHeight()/(float)b.getHeight());
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        mCanvas.drawBitmap(b.copy(b.getConfig(), true), m, mPaint);

        holder.img.setImageBitmap(result);

        // Checks the row whose color equals the current outline or text color and remembers it; a
        // zero current color checks nothing.
        if (EditorActivity.outlineSettings) {
            if (TelmeLix.CURRENT_OUTLINE_COLOR != 0
                    && TelmeLix.CURRENT_OUTLINE_COLOR == data.get(position).color) {
                changeSelectionTo(convertView, position, true);
                lastTextColorGridPosition = position;
                lastTextColorGridPositionView = convertView;
            }
        } else {
            if (TelmeLix.CURRENT_TEXT_COLOR != 0
                    && TelmeLix.CURRENT_TEXT_COLOR == data.get(position).color) {
                changeSelectionTo(convertView, position, true);
                lastTextColorGridPosition = position;
                lastTextColorGridPositionView = convertView;
            }
        }

        b.recycle();

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position comes from the Holder tag, not from the captured parameter.
                int pos = ((Holder) v.getTag()).position;
                // Nothing changes unless the callback accepts the color.
                if(mInterface.onClick(data.get(pos).color)){
                    if (EditorActivity.outlineSettings) {
                        TelmeLix.CURRENT_OUTLINE_COLOR = data.get(pos).color;
                    } else {
                        TelmeLix.CURRENT_TEXT_COLOR = 0;
                        TelmeLix.CURRENT_TEXT_COLOR = data.get(pos).color;
                    }

                    // The previous row is toggled off, and when it was position 0 the second call
                    // forces it clear whatever the toggle did. Tapping the already checked row 3
                    // toggles it off here, then the toggle below turns it back on, so it stays
                    // checked.
                    if (lastTextColorGridPositionView != null) {
                        changeSelection(lastTextColorGridPositionView, lastTextColorGridPosition);
                        if (lastTextColorGridPosition == 0) {
                            changeSelectionTo(lastTextColorGridPositionView, lastTextColorGridPosition, false);
                        }
                    }
                    changeSelection(v, pos);
                    lastTextColorGridPosition = pos;
                    lastTextColorGridPositionView = v;
                }
            }
        });

        return convertView;
    }

}
