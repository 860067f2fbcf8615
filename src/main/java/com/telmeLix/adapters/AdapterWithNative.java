/*
 * Base RecyclerView adapter for the grid dialogs. Items are kept as plain Objects, and subclasses
 * create and bind the views through createViewHolder and bind, using one shared LayoutInflater.
 * NativeAdItem marks an ad slot in the list and NativeAdSettings carries five colours for such
 * rows. findRealPosition turns an adapter position into an index among the other items.
 */
package com.telmeLix.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Base of the grid dialogs' adapters, whose data may hold native-ad rows between the items.
 * No native ad loads with the ad stand-in, so no NativeAdItem is ever inserted.
 */
public abstract class AdapterWithNative extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Activity mActivity;
    protected ArrayList<Object> mData;
    protected NativeAdSettings mNativeAdSettings;
    /**
     * Built once from the activity and reused for every view holder.
     */
    private final LayoutInflater mInflater;

    public static class NativeAdItem {
    }

    public static class NativeAdSettings {
        public int bgdColor, titleColor, ctaTextColor, ctaBgdColor, ctaStrokeColor;

        public void setBgdColor(int color) { bgdColor = color; }
        public void setTitleColor(int color) { titleColor = color; }
        public void setCtaTextColor(int color) { ctaTextColor = color; }
        public void setCtaBgdColor(int color) { ctaBgdColor = color; }
        public void setCtaStrokeColor(int color) { ctaStrokeColor = color; }
    }

    public AdapterWithNative(Activity activity, ArrayList<Object> data, NativeAdSettings nativeAdSettings, boolean needsSpanSize) {
        mActivity = activity;
        // The caller's list is kept by reference, so changes the caller makes later show up here.
        mData = data;
        mNativeAdSettings = nativeAdSettings;
        mInflater = LayoutInflater.from(activity);
    }

    public abstract RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    public abstract void bind(RecyclerView.ViewHolder holder, int position);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolder(mInflater, parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bind(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows no rows.
        return mData == null ? 0 : mData.size();
    }

    /** The item's index among the non-ad items. */
    public int findRealPosition(int position) {
        // Subtracts one for each ad marker before the position; for data [item, ad, item, ad,
        // item], position 4 gives 4 - 2 = 2. A marker at the position itself is not counted.
        int real = position;
        for (int i = 0; i < position; i++) {
            if (mData.get(i) instanceof NativeAdItem) {
                real--;
            }
        }
        return real;
    }

    public ArrayList<Object> getData() {
        return mData;
    }

    public void setData(ArrayList<Object> data) {
        mData = data;
    }

    public void clear() {
        if (mData != null) {
            // Empties the list in place, so anyone else holding the same list, such as a caller of
            // getData, also sees it empty.
            mData.clear();
        }
    }
}
