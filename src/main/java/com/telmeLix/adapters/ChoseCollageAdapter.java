/*
 * Shows a grid of collage layout thumbnails, one for each drawable resource id in the list, each
 * tinted with one background color. Every bind draws the layout's mask onto a transparent bitmap.
 * It then paints a solid 120x120 color square over the mask with SRC_IN, so only the mask's opaque
 * pixels take the color. Tapping a thumbnail passes that layout's resource id to the listener, if
 * one has been set. The three bitmap fields are scratch space that each bind overwrites.
 */
package com.telmeLix.adapters;

import android.content.Context;
import android.graphics.Bitmap;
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

import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.R;
import com.telmeLix.helpers.appHelpers.Resources;

import java.util.ArrayList;

/**
 * Shows masked collage layout thumbnails to choose from
 */

public class ChoseCollageAdapter extends RecyclerView.Adapter<ChoseCollageAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private ChooseCollageAdapterListener myListener;
    public Context mContext;
    /**
     * Scratch bitmaps, reassigned on every bind; they hold no item state between binds.
     */
    Bitmap image, mask, pomBM;
    public ArrayList<Integer> resources;

    public ChoseCollageAdapter(Context context, ArrayList<Integer> resources) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.resources = resources;
    }

    public void setMyListener(ChooseCollageAdapterListener myListener) {
        this.myListener = myListener;
    }

    public interface ChooseCollageAdapterListener {
        void onClick(int resource);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_collage, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        //create a bg colored bitmap
        image = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        // The color string resource is stored without its '#', which Color.parseColor needs; a
        // malformed value makes parseColor throw.
        image.eraseColor(Color.parseColor("#" + mContext.getString(R.string.choseCollageColor)));
        //create a masked collage bitmap
        mask = Resources.decodeSampledBitmapFromResource(mContext.getResources(),
                resources.get(position), 100, 100);
        // A transparent base the size of the mask; the mask becomes the destination alpha for the
        // SRC_IN pass.
        pomBM = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
        //create the pom or transparent base
        Canvas comboImage = new Canvas(pomBM);
        Paint paintImages = new Paint();
        paintImages.setAntiAlias(true);
        paintImages.setFilterBitmap(true);
        paintImages.setDither(false);
        comboImage.drawBitmap(mask, new Matrix(), paintImages);
        //scale the image
        Matrix m = new Matrix();
        // Shrinks the 120x120 color square to the mask's size, e.g. a 100x100 mask gives 100/120 ≈
        // 0.83 on each axis, so the color exactly covers the mask.
        m.postScale((float) mask.getWidth() / image.getWidth(), (float) mask.getHeight() / image.getHeight());
        // SRC_IN keeps the color only where the mask already drew opaque pixels.
        paintImages.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        comboImage.drawBitmap(image.copy(image.getConfig(), true), m, paintImages);
        // The view gets a copy because pomBM is recycled below; without the copy the view would
        // try to draw a recycled bitmap.
        holder.itemLogo.setImageBitmap(pomBM.copy(pomBM.getConfig(), true));
        // The tag carries the resource id, so the click handler reads it from the view instead of
        // relying on the position captured at bind time.
        holder.itemLogo.setTag(resources.get(position));
        holder.itemLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myListener != null) {
                    myListener.onClick((int) v.getTag());
                }
            }
        });
        if (image != null) {
            image.recycle();
            image = null;
        }
        if (pomBM != null) {
            pomBM.recycle();
            pomBM = null;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as an empty grid.
        return resources != null ? resources.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView itemLogo;

        public ViewHolder(View itemView) {
            super(itemView);
            itemLogo = (ImageView) itemView.findViewById(R.id.itemLogo);
        }
    }
}
