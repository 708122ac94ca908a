/*
 * Holds the posts shown as small video items and builds an IjkSmallVideoHolder for each one.
 * setVideoList replaces the contents and addVideoList appends to them. Both record ids in
 * loadList, so an appended post whose id is already present is skipped, and both return the
 * resulting item count. sessionId and the click listener are passed into each holder when it is
 * created, so the listener must be set before the list is first laid out.
 */
package com.briritix.wozhua.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briritix.wozhua.R;
import com.briritix.wozhua.bean.PostListBean;
import com.briritix.wozhua.holder.IjkSmallVideoHolder;
import com.briritix.wozhua.holder.OnSmallVideoClickListener;

import java.util.ArrayList;
import java.util.List;

public class IjkVideoAdapter extends RecyclerView.Adapter<IjkSmallVideoHolder> {
    private Context context;
    private String sessionId;
    private List<PostListBean.DataBean.ListBean> videoList;
    private OnSmallVideoClickListener onSmallVideoClickListener;
    private List<String> loadList;
    public IjkVideoAdapter(Context context, String sessionId) {
        this.context=context;
        this.sessionId=sessionId;
        videoList=new ArrayList<>();
        loadList=new ArrayList<>();
    }

    public void setOnSmallVideoClickListener(OnSmallVideoClickListener onSmallVideoClickListener) {
        this.onSmallVideoClickListener = onSmallVideoClickListener;
    }

    public void addVideoBean(PostListBean.DataBean.ListBean bean){
        if (bean!=null){
            videoList.add(bean);
            notifyDataSetChanged();
        }
    }
    /**
     * A null or empty list changes nothing and only returns the current size, so this cannot be
     * used to clear the adapter.
     */
    public int setVideoList(List<PostListBean.DataBean.ListBean> list){
        if (list!=null&&list.size()>0){
            loadList.clear();
            videoList.clear();
            videoList.addAll(list);
            for(int i=0;i<list.size();i++){
                loadList.add(list.get(i).getId());
            }
            notifyDataSetChanged();
        }
        return videoList.size();
    }
    public PostListBean.DataBean.ListBean getDataByPosition(int index){
        // Returns null, not an exception, for an index past the end.
        if (videoList.size()>index){
            return videoList.get(index);
        }
        return null;
    }
    public int addVideoList(List<PostListBean.DataBean.ListBean> list){
        if (list!=null&&list.size()>0){
            for(int i=0;i<list.size();i++){
                // loadList is updated inside the loop, so a page that repeats an id adds it once:
                // loaded [a] plus [a,b,b] yields [a,b] and returns 2.
                if (!loadList.contains(list.get(i).getId())){
                    loadList.add(list.get(i).getId());
                    videoList.add(list.get(i));
                }
            }
            notifyDataSetChanged();
        }
        return videoList.size();
    }
    @NonNull
    @Override
    public IjkSmallVideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.ijk_small_video_item_layout, parent, false);
        return new IjkSmallVideoHolder(inflate,sessionId,context,onSmallVideoClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull IjkSmallVideoHolder holder, int position) {
        holder.onBind(position,videoList.get(position));
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }
}
