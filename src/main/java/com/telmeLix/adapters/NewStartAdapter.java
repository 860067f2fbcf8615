/*
 * Fills a list of entries, each shown as an icon and a label looked up by resource name, and
 * reports the tapped entry's integer tag through NewStartAdapterListener.
 */
package com.telmeLix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.R;

import java.util.ArrayList;

public class NewStartAdapter extends RecyclerView.Adapter<NewStartAdapter.ViewHolder> {

    public Context mContext;
    private LayoutInflater mInflater;
    private NewStartAdapterListener myListener;
    /**
     * Item count reported to RecyclerView; it can be larger than elementsInfo.
     */
    int numOfElements;
    /**
     * Each pair's first value is a resource name used for both the drawable and the string, and
     * the second is the tag sent on click. Example: the pair ("name", 3) shows drawable name with
     * string name, and a tap reports 3.
     */
    ArrayList<Pair<String, Integer>> elementsInfo;

    public NewStartAdapter(Context context, int numOfElements, ArrayList<Pair<String, Integer>> elementsInfo) {
        mContext = context;
        this.numOfElements = numOfElements;
        this.mInflater = LayoutInflater.from(mContext);
        this.elementsInfo = elementsInfo;
    }

    public void setMyListener(NewStartAdapterListener instance) {
        myListener = instance;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_new_start_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Positions past the end of elementsInfo are left unbound, with no image, text or click
        // listener set.
        if (this.elementsInfo.size() > position) {
            holder.itemLogo.setImageResource(mContext.getResources().getIdentifier(this.elementsInfo.get(position).first, "drawable", mContext.getPackageName()));
            holder.itemLogo.setTag(this.elementsInfo.get(position).second);
            holder.itemName.setText(mContext.getResources().getIdentifier(this.elementsInfo.get(position).first, "string", mContext.getPackageName()));

            holder.itemLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps made before setMyListener is called are ignored.
                    if (myListener != null)
                        myListener.onNewStartAdapterClick((Integer) v.getTag());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from numOfElements, not from the size of elementsInfo.
        return this.numOfElements;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView itemLogo;
        private TextView itemName;

        public ViewHolder(View itemView) {
            super(itemView);
            itemLogo = (ImageView) itemView.findViewById(R.id.itemLogo);
            itemName = (TextView) itemView.findViewById(R.id.itemName);
        }
    }

    public interface NewStartAdapterListener {
        public void onNewStartAdapterClick(int tag);
    }
}
