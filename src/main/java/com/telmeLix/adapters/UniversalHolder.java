/*
 * Wraps an item view as a RecyclerView holder; setData takes a position and does nothing here.
 */
package com.telmeLix.adapters;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class UniversalHolder extends RecyclerView.ViewHolder {

    public UniversalHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void setData(int position) {
    }
}
