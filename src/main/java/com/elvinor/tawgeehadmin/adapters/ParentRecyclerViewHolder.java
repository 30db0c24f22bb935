/*
 * Base RecyclerView holder that gives subclasses a lookup of child views inside the row.
 */
package com.elvinor.tawgeehadmin.adapters;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ParentRecyclerViewHolder extends RecyclerView.ViewHolder {

    private View clickableRootView;

    public ParentRecyclerViewHolder(Context context, View itemView) {
        super(itemView);
    }

    public void setClickableRootView(View clickableRootView) {
        this.clickableRootView = clickableRootView;
    }

    /**
     * Searches only within this row's itemView, and returns null when there is no item view.
     */
    public View findViewById(int id) {
        if (itemView != null) {
            return itemView.findViewById(id);
        }
        return null;
    }
}
