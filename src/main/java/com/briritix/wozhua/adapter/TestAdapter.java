/*
 * Fills a list with twenty fixed rows, labelled "data_0" to "data_19". Each row shows its label
 * next to one bundled image, with the progress bar hidden. The data never changes after
 * construction.
 */
package com.briritix.wozhua.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briritix.wozhua.R;

import java.util.ArrayList;
import java.util.List;

public class TestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<String> dataList = new ArrayList<>();

    public TestAdapter() {
        for (int i = 0; i < 20; i++) {
            dataList.add("data_"+i);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is only one view type, so every holder is a NormalHolder, and the cast in
        // onBindViewHolder relies on that.
        return new NormalHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.post_detail_image_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((NormalHolder)holder).setData(position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    private class NormalHolder extends RecyclerView.ViewHolder{
        private TextView contentTv_2;
        private ImageView imageView;
        private ProgressBar progressBar;

        public NormalHolder(@NonNull View itemView) {
            super(itemView);
            contentTv_2 = itemView.findViewById(R.id.contentTv_2);
            imageView = itemView.findViewById(R.id.img);
            progressBar = itemView.findViewById(R.id.progressBar);
        }

        private void setData(int position){
            // Visibility is set again on every bind so that a recycled row never keeps a hidden
            // state.
            imageView.setVisibility(View.VISIBLE);
            contentTv_2.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.mipmap.tx_3);
            contentTv_2.setText(dataList.get(position));

            progressBar.setVisibility(View.GONE);
        }
    }
}
