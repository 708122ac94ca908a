/*
 * Gives list holders the adapter that bound them, through RecyclerView's getBindingAdapter.
 */
package com.briritix.wozhua.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the list holders that need to reach their adapter.
 */
public class RecyclerItemBaseHolder extends RecyclerView.ViewHolder {

    public RecyclerItemBaseHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * The adapter that bound this holder, or null while it is not bound.
     */
    public RecyclerView.Adapter getRecyclerBaseAdapter() {
        // With nested or concatenated adapters, this returns the adapter that bound the holder,
        // not the RecyclerView's outer adapter.
        return getBindingAdapter();
    }
}
