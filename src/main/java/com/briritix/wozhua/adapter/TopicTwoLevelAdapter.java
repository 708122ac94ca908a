/*
 * Shows the child topics of one category, each as a name and an image, and sends taps on a row's
 * container to a TwoLevelClickListener. The constructor sets the style: the one-argument form uses
 * two_level_topic with plain images, and the layoutId form uses the given layout with rounded
 * image corners. setChildList copies the list without notifying, so the caller must refresh the
 * view.
 */
package com.briritix.wozhua.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.briritix.wozhua.R;
import com.briritix.wozhua.bean.CatListBean;

import java.util.ArrayList;
import java.util.List;

public class TopicTwoLevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<CatListBean.DataBean.ChildsBean> childList;
    private int layoutId;
    /**
     * Set to true only by the constructor that takes a layout id.
     */
    private boolean isSetCorner = false;
    private TwoLevelClickListener twoLevelClickListener;


    public TopicTwoLevelAdapter(Context context) {
        this.childList = new ArrayList<>();
        this.context = context;
        this.layoutId = R.layout.two_level_topic;
        this.isSetCorner = false;
    }

    /**
     * Any layout passed here must contain img, nameTv and a LinearLayout with id twoContainer,
     * because the holder looks up these three views.
     */
    public TopicTwoLevelAdapter(Context context,int layoutId) {
        this.childList = new ArrayList<>();
        this.context = context;
        this.layoutId = layoutId;
        this.isSetCorner = true;
    }

    public void setChildList(List<CatListBean.DataBean.ChildsBean> childList) {
        this.childList.clear();
        this.childList.addAll(childList);
    }

    public void setTwoLevelClickListener(TwoLevelClickListener twoLevelClickListener) {
        this.twoLevelClickListener = twoLevelClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TwoLevelViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TwoLevelViewHolder) {
            TwoLevelViewHolder twoLevelViewHolder = (TwoLevelViewHolder) holder;
            twoLevelViewHolder.nameTv.setText(childList.get(position).getName());
            if (isSetCorner){
                // RoundedCorners takes its radius in pixels, so the rounding does not scale with
                // screen density; the options are built anew on each bind.
                RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(10));
                Glide.with(context).load(childList.get(position).getUrl())
                        .apply(requestOptions)
                        .error(R.mipmap.tx_3)
                        .into(twoLevelViewHolder.imageView);
            }else {
                Glide.with(context).load(childList.get(position).getUrl())
                        .error(R.mipmap.tx_3)
                        .into(twoLevelViewHolder.imageView);
            }

            twoLevelViewHolder.twoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The child is looked up when the tap happens, not at bind time, so it reads
                    // whatever childList holds at that moment; twoLevelClickListener must be set
                    // first.
                    twoLevelClickListener.onClickTwoLevelListener(position,childList.get(position));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return childList.size();
    }

    class TwoLevelViewHolder extends RecyclerView.ViewHolder{
        private ImageView imageView;
        private TextView nameTv;
        private LinearLayout twoContainer;
        public TwoLevelViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img);
            nameTv = itemView.findViewById(R.id.nameTv);
            twoContainer = itemView.findViewById(R.id.twoContainer);
        }
    }

    public interface TwoLevelClickListener{
        void onClickTwoLevelListener(int pos, CatListBean.DataBean.ChildsBean childsBean);
    }
}
