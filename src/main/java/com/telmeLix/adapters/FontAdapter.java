/*
 * ArrayAdapter over FontItem that draws each row as TelmeLix.CURRENT_TEXT in that font's typeface.
 * The row whose file equals TelmeLix.CURRENT_FONT gets a highlight background and black text. Rows
 * read the global text and font each time they are bound, so setTextForAdapter only has to ask the
 * list to rebind after either one changes.
 */
package com.telmeLix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telmeLix.R;
import com.telmeLix.helpers.FontItem;
import com.telmeLix.helpers.appHelpers.TelmeLix;

/** The font list of the text editor: the current text in each typeface, the current font highlighted; a row's tag is its font file. */
public class FontAdapter extends ArrayAdapter<FontItem> {
    private final int resource;

    public FontAdapter(Context context, int resource, FontItem[] items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every attribute below is set on each call, including the
        // background reset to 0 (transparent) for unselected rows.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        FontItem item = getItem(position);
        TextView textView = view.findViewById(R.id.fontTextView);
        // The tag carries the font file so a tap handler can find the font from the view alone.
        textView.setTag(item.file);
        textView.setTypeface(item.typeface);
        textView.setText(TelmeLix.CURRENT_TEXT);
        // equals is called on item.file, so every FontItem needs a non-null file.
        boolean selected = item.file.equals(TelmeLix.CURRENT_FONT);
        view.setBackgroundColor(selected ? ContextCompat.getColor(getContext(), R.color.fontSelectionSelectedBackgroundColor) : 0);
        textView.setTextColor(selected ? Color.BLACK : ContextCompat.getColor(getContext(), R.color.fontSelectionNotSelectedColor));
        return view;
    }

    public void setTextForAdapter() {
        // Rebinding redraws each row with the current text and font.
        notifyDataSetChanged();
    }
}
