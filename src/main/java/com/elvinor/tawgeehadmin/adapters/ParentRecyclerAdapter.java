/*
 * Holds the context, row data and row layout that subclasses use to bind rows through
 * ParentRecyclerViewHolder. The list is kept as given, and a null list counts as zero rows.
 */
package com.elvinor.tawgeehadmin.adapters;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Base of the recycler adapters: each row is one item of data, inflated from layoutId.
 */
public abstract class ParentRecyclerAdapter<Item> extends RecyclerView.Adapter<ParentRecyclerViewHolder> {

    protected Context context;
    protected List<Item> data;
    protected int layoutId;

    public ParentRecyclerAdapter(Context context, List<Item> data, int layoutId) {
        this.context = context;
        this.data = data;
        this.layoutId = layoutId;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}
