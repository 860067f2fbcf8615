/*
 * Shows one collage slot for each entry in the hosting NewCollageGallery's selectedPaths. Each
 * path is loaded with Glide, and a remove icon appears for non-empty entries. The adapter keeps no
 * list of its own, so the count and the images follow the activity's current paths, and the
 * context must be a NewCollageGallery. A tap hides the slot's preview and remove icon at once,
 * then passes the position to the IndicatorInterface.
 */
package com.telmeLix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telmeLix.R;
import com.telmeLix.galleries.NewCollageGallery;

public class NewIndicatorAdapter extends RecyclerView.Adapter<NewIndicatorAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    IndicatorInterface myInstance;

    public NewIndicatorAdapter(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    public void setMyInstance(IndicatorInterface instance) {
        myInstance = instance;
    }

    @Override
    public int getItemCount() {
        // Read from the activity on each call, so the adapter must be notified after selectedPaths
        // changes.
        return ((NewCollageGallery) context).selectedPaths.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are plain positions, so an item's id changes when entries move.
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewIndicatorAdapter.ViewHolder(inflater.inflate(R.layout.item_indicator_collage, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Any exception while binding is swallowed, which can leave the holder partly or wholly
        // unbound.
        try {
            Glide.with(context).load(((NewCollageGallery) context).selectedPaths.get(position)).into(holder.previewBitmap);
            holder.previewBitmap.setVisibility(View.VISIBLE);
            holder.root.setTag(position);

            // This inner catch stops a failure here from skipping the click listener set below.
            try {
                if (!((NewCollageGallery) context).selectedPaths.get(position).equals("")) {
                    holder.clean.setVisibility(View.VISIBLE);
                } else {
                    holder.clean.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }

            holder.root.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The views are hidden before the listener runs, so the slot looks emptied
                    // even when no listener is set.
                    v.findViewById(R.id.clean).setVisibility(View.GONE);
                    v.findViewById(R.id.previewBitmap).setVisibility(View.GONE);
                    if (myInstance != null)
                        myInstance.onIndicatorItemClick((Integer) v.getTag());
                }

            });
        } catch (Exception e) {
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout root;
        private ImageView backBitmap, previewBitmap, clean;

        public ViewHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView.findViewById(R.id.root);
            backBitmap = (ImageView) itemView.findViewById(R.id.backBitmap);
            previewBitmap = (ImageView) itemView.findViewById(R.id.previewBitmap);
            clean = (ImageView) itemView.findViewById(R.id.clean);
            clean.setImageResource(context.getResources().getIdentifier("remove_thumb_picture", "drawable", context.getPackageName()));
            // Starts hidden; binding then switches it to VISIBLE or GONE.
            clean.setVisibility(View.INVISIBLE);

        }
    }

    public interface IndicatorInterface {
        public void onIndicatorItemClick(int position);
    }

}
