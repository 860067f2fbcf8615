/*
 * Shows a row of collage slot previews built from its own copies of the given bitmaps. A slot
 * shows a remove icon when its entry in the hosting NewCollageGallery's selectedPaths is
 * non-empty, so the context must be that activity for the icon to update. A tap passes the slot
 * position to the IndicatorInterface set through setMyInstance.
 */
package com.telmeLix.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.R;
import com.telmeLix.galleries.NewCollageGallery;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;

public class IndicatorAdapter extends RecyclerView.Adapter<IndicatorAdapter.ViewHolder> {

    public Context mContext;
    private LayoutInflater mInflater;
    IndicatorInterface myInstance;
    /**
     * Copies owned by the adapter, so the caller can recycle its originals without breaking this
     * list.
     */
    public ArrayList<Bitmap> bitmaps = new ArrayList<>();

    public IndicatorAdapter(Context context, ArrayList<Bitmap> listOfBitmaps) {
        mContext = context;

        for (Bitmap bitmap : listOfBitmaps) {
            if (bitmap.isRecycled()) {
                Log.i("RECYCLE", "IndicatorAdapter");
            }
            // copy with true makes a new mutable bitmap in the same config.
            this.bitmaps.add(bitmap.copy(bitmap.getConfig(), true));
        }

        this.mInflater = LayoutInflater.from(mContext);
    }

    public void setMyInstance(IndicatorInterface instance) {
        myInstance = instance;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_indicator_collage, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Null or recycled slots are only logged, and the holder keeps whatever it showed before.
        if (bitmaps.get(position) != null && !bitmaps.get(position).isRecycled()) {
            holder.previewBitmap.setImageBitmap(this.bitmaps.get(position));
            // The position is stored as the tag and read back by the click listener.
            holder.root.setTag(position);

            // Any exception from the cast or the lookup, such as selectedPaths being shorter than
            // the bitmap list, is swallowed, and the icon keeps its previous visibility.
            try{
                if(!((NewCollageGallery) mContext).selectedPaths.get(position).equals("")){
                    holder.clean.setVisibility(View.VISIBLE);
                }else{
                    holder.clean.setVisibility(View.GONE);
                }
            }catch(Exception e){}

            holder.root.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Taps made before setMyInstance is called are ignored.
                    if (myInstance != null)
                        myInstance.onIndicatorItemClick((Integer) v.getTag());
                }
            });
        } else {
            Log.i("RECYCLE", "onBindViewHolder");
        }
    }

    @Override
    public int getItemCount() {
        return bitmaps != null ? bitmaps.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout root;
        private ImageView backBitmap, previewBitmap, clean;

        public ViewHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView.findViewById(R.id.root);
            backBitmap = (ImageView) itemView.findViewById(R.id.backBitmap);
            // The collage background is read once, when the holder is created, so a later change
            // to CURRENT_COLLAGE reaches only new holders.
            backBitmap.setImageResource(TelmeLix.getInstance().CURRENT_COLLAGE);
            previewBitmap = (ImageView) itemView.findViewById(R.id.previewBitmap);
            clean = (ImageView) itemView.findViewById(R.id.clean);
            clean.setImageResource(mContext.getResources().getIdentifier("remove_thumb_picture", "drawable", mContext.getPackageName()));
        }
    }

    public interface IndicatorInterface {
        public void onIndicatorItemClick(int position);
    }
}
