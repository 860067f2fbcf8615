package com.telmeLix.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.telmeLix.helpers.FontItem;

/** The font list of the text editor (to be completed under the free-edit issue). */
public class FontAdapter extends ArrayAdapter<FontItem> {
    public FontAdapter(Context context, int resource, FontItem[] items) {
        super(context, resource, items);
    }

    public void setTextForAdapter() {
        notifyDataSetChanged();
    }
}
