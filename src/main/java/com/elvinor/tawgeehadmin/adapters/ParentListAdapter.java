/*
 * Base for ArrayAdapter lists that keeps its own references to the context, row layout id and data
 * list for subclasses to use, plus shortcuts for logging and string lookup.
 */
package com.elvinor.tawgeehadmin.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.annotation.StringRes;

import com.elvinor.tawgeehadmin.utils.Utils;

import java.util.Arrays;
import java.util.List;

public abstract class ParentListAdapter<Item> extends ArrayAdapter<Item> {

    protected Context context;
    protected int layoutId;
    protected List<Item> data;

    public ParentListAdapter(Context context, int layoutId, List<Item> data) {
        super(context, layoutId, data);
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    /**
     * Arrays.asList gives a fixed-size list backed by the array, so adding to or removing from
     * data throws, while writes to the array show through.
     */
    public ParentListAdapter(Context context, int layoutId, Item[] data) {
        super(context, layoutId, data);
        this.context = context;
        this.layoutId = layoutId;
        this.data = Arrays.asList(data);
    }

    /**
     * The count is read from this class's own data reference.
     */
    @Override
    public int getCount() {
        return this.data.size();
    }

    protected void logE(String message) {
        Utils.logE(message);
    }

    protected String getString(@StringRes int id) {
        return context.getString(id);
    }

}
