/*
 * Holds the spinner and text views of a loading row, looked up once, so the adapter can show or
 * hide them on each bind without searching again.
 */
package com.briritix.wozhua.holder;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briritix.wozhua.R;

/**
 * The loading / empty row of a list, inflated from loading_layout: a spinner while loading and a
 * text once the list is known to be empty.
 */
public class EmptyHolder extends RecyclerView.ViewHolder {
    public ProgressBar progressBar;
    public TextView textView;

    public EmptyHolder(@NonNull View itemView) {
        super(itemView);
        // Either field is null if loading_layout has no view with that id.
        progressBar = itemView.findViewById(R.id.progressBar);
        textView = itemView.findViewById(R.id.loadingTv);
    }
}
