// Stand-in for the com.gallery photo-picker library: the grid's adapter (custom cells first, then photos) and the selection.
package com.gallery.adapter;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gallery.PickConfig;
import com.gallery.model.Photo;
import com.telmeLix.R;

import java.util.ArrayList;
import java.util.List;

public class ThumbPhotoAdapter extends RecyclerView.Adapter<ThumbPhotoAdapter.Holder> {
    public interface IItemsListener {
        void itemSelected(Object photo);

        void itemDeselected(Object photo);

        void itemMaxReached(Object photo);

        void itemClick(Object photo);

        void itemSingleClicked(Object photo);

        void itemNumOverflow(Object photo);

        void dataReady();

        void allSelectedFromResources();

        void allSelectedFromGallery();

        void allSelected();
    }

    public interface ICustomComponentListener {
        void onCustomComponentClicked(int id);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb, mark;

        Holder(View v) {
            super(v);
            thumb = v.findViewById(R.id.thumbImage);
            mark = v.findViewById(R.id.thumbSelected);
        }
    }

    private final int itemLayout, spanCount, placeholder, selectedOverlay;
    private int pickMode, maxSelected;
    private final IItemsListener listener;
    private final ICustomComponentListener customListener;
    private final ArrayList<Object> customElements = new ArrayList<>();
    private final ArrayList<Photo> photos = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();

    public ThumbPhotoAdapter(int itemLayout, int spanCount, int pickMode, int maxSelected, int placeholder, int selectedOverlay,
                             IItemsListener listener, ICustomComponentListener customListener) {
        this.itemLayout = itemLayout;
        this.spanCount = spanCount;
        this.pickMode = pickMode;
        this.maxSelected = maxSelected;
        this.placeholder = placeholder;
        this.selectedOverlay = selectedOverlay;
        this.listener = listener;
        this.customListener = customListener;
    }

    private static String key(Photo p) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? p.getUri().toString() : p.getPath();
    }

    private Photo find(String path) {
        for (Photo p : photos) {
            if (key(p).equals(path)) return p;
        }
        return null;
    }

    public void setPhotos(List<Photo> list) {
        photos.clear();
        photos.addAll(list);
        notifyDataSetChanged();
    }

    public void insertCustomElements(ArrayList<Object> elements) {
        customElements.clear();
        customElements.addAll(elements);
        notifyDataSetChanged();
    }

    public void setMaxSelected(int max) {
        maxSelected = max;
        if (max > 1) pickMode = PickConfig.MODE_MULTIP_PICK;
    }

    public ArrayList<String> getSelectedImages() {
        return new ArrayList<>(selected);
    }

    public void select(String path) {
        Photo p = find(path);
        if (p == null || selected.contains(path)) return;
        if (pickMode == PickConfig.MODE_SINGLE_PICK) {
            selected.clear();
        } else if (selected.size() >= maxSelected) {
            listener.itemNumOverflow(p);
            return;
        }
        selected.add(path);
        notifyDataSetChanged();
        listener.itemSelected(p);
        if (selected.size() == maxSelected) listener.itemMaxReached(p);
    }

    public void deselect(String path) {
        if (!selected.remove(path)) return;
        notifyDataSetChanged();
        listener.itemDeselected(find(path));
    }

    public void deselectAll() {
        selected.clear();
        notifyDataSetChanged();
    }

    private void click(int position) {
        if (position < customElements.size()) {
            customListener.onCustomComponentClicked(position);
            return;
        }
        Photo p = photos.get(position - customElements.size());
        String path = key(p);
        listener.itemClick(p);
        if (pickMode == PickConfig.MODE_SINGLE_PICK) {
            selected.clear();
            selected.add(path);
            notifyDataSetChanged();
            listener.itemSingleClicked(p);
        } else if (selected.contains(path)) {
            deselect(path);
        } else {
            select(path);
        }
    }

    @Override
    public int getItemCount() {
        return customElements.size() + photos.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        int side = (parent.getMeasuredWidth() - parent.getPaddingLeft() - parent.getPaddingRight()) / spanCount;
        if (side > 0) v.getLayoutParams().height = side;
        final Holder h = new Holder(v);
        h.mark.setImageResource(selectedOverlay);
        v.setOnClickListener(view -> click(h.getAdapterPosition()));
        return h;
    }

    @Override
    public void onBindViewHolder(Holder h, int position) {
        if (position < customElements.size()) {
            Glide.with(h.thumb).clear(h.thumb);
            h.thumb.setImageResource((Integer) customElements.get(position));
            h.mark.setVisibility(View.GONE);
            return;
        }
        Photo p = photos.get(position - customElements.size());
        Glide.with(h.thumb).load(p.getUri()).placeholder(placeholder).into(h.thumb);
        h.mark.setVisibility(selected.contains(key(p)) ? View.VISIBLE : View.GONE);
    }
}
