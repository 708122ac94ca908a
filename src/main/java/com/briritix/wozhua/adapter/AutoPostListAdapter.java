/*
 * Feeds a RecyclerView with a list of posts, and shows a single placeholder row while that list is
 * empty. Callers replace the list with setPostList, append pages with addPostList, and change
 * single rows with delete and update. Each of these keeps loadIdList parallel to postList, with
 * the id of each post at the same index, so an appended post whose id is already shown can be
 * skipped. The placeholder row shows a progress bar until setEmpty(true) switches it to its text.
 * The session token and click listener are handed to each PostHolder when it is created.
 */
package com.briritix.wozhua.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.briritix.wozhua.R;
import com.briritix.wozhua.bean.PostListBean;
import com.briritix.wozhua.bean.UserInfoBean;
import com.briritix.wozhua.holder.EmptyHolder;
import com.briritix.wozhua.holder.OnPostClickListener;
import com.briritix.wozhua.holder.PostHolder;
import com.briritix.wozhua.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

public class AutoPostListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int EMPTY=0;
    private static final int NORMAL=1;
    private Context context;
    private List<PostListBean.DataBean.ListBean> postList;
    private boolean isEmpty;
    private List<String> loadIdList;
    private String sessionId;
    private OnPostClickListener onPostClickListener;
    private boolean isShowPlayIcon=false;

    public AutoPostListAdapter(Context context) {
        this(context,false);
    }

    public AutoPostListAdapter(Context context, boolean isShowPlayIcon) {
        this.context = context;
        postList=new ArrayList<>();
        loadIdList=new ArrayList<>();
        this.isShowPlayIcon = isShowPlayIcon;
        // Reads the stored token once. sessionId stays null when no user info or an empty token is
        // stored, and later changes to the stored user are not picked up by this adapter.
        initSession();
    }
    private void initSession(){
        UserInfoBean.DataBean userInfo = SpUtil.getInstance(context).getUserInfo();
        if (userInfo!=null){
            String my_token = userInfo.getMy_token();
            if (!TextUtils.isEmpty(my_token)){
                sessionId=my_token;
            }
        }
    }
    public void setEmpty(boolean isEmpty){
        this.isEmpty=isEmpty;
        notifyDataSetChanged();
    }
    /**
     * Replaces everything without de-duplicating, so ids repeated inside list are all shown. The
     * list must not be null.
     */
    public void setPostList(List<PostListBean.DataBean.ListBean> list){
        postList.clear();
        loadIdList.clear();
        postList.addAll(list);
        for (PostListBean.DataBean.ListBean bean :list){
            loadIdList.add(bean.getId());
        }
        notifyDataSetChanged();
    }
    /**
     * Skips any post whose id is already loaded. Ids are recorded as they are added, so a repeat
     * inside the same page is dropped too: ids [a,b] loaded plus [b,c,c] gives [a,b,c].
     */
    public void addPostList(List<PostListBean.DataBean.ListBean> list){
        for (PostListBean.DataBean.ListBean bean :list){
            if (!loadIdList.contains(bean.getId())){
                postList.add(bean);
                loadIdList.add(bean.getId());
            }
        }
        notifyDataSetChanged();
    }
    public List<PostListBean.DataBean.ListBean> getData(){
        return postList;
    }
    public void delete(int index){
        // Out-of-range indexes are ignored. Removing the same index from both lists keeps them
        // aligned, and when the last post goes the placeholder row returns showing the empty text.
        if (postList.size()>index){
            postList.remove(index);
            loadIdList.remove(index);
            notifyDataSetChanged();
            if (postList.size()==0){
                setEmpty(true);
            }
        }
    }
    public void update(int index, PostListBean.DataBean.ListBean bean){
        postList.set(index,bean);
        loadIdList.set(index,bean.getId());
        notifyDataSetChanged();
    }
    public void setOnPostClickListener(OnPostClickListener onPostClickListener) {
        this.onPostClickListener = onPostClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType){
            case EMPTY:
                View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_layout, parent, false);
                return new EmptyHolder(inflate);
            case NORMAL:
                View inflate1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item_layout, parent, false);
                // sessionId and onPostClickListener are read here, so a listener set after holders
                // exist is not seen by those holders.
                return new PostHolder(inflate1,context,sessionId,onPostClickListener);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EmptyHolder){
            if (isEmpty){
                ((EmptyHolder) holder).progressBar.setVisibility(View.GONE);
                ((EmptyHolder)holder).textView.setVisibility(View.VISIBLE);
            }else {
                ((EmptyHolder) holder).progressBar.setVisibility(View.VISIBLE);
                ((EmptyHolder)holder).textView.setVisibility(View.GONE);
            }
        }else if (holder instanceof PostHolder){
            ((PostHolder) holder).onBind(position,postList.get(position),isShowPlayIcon);
        }
    }

    @Override
    public int getItemCount() {
        if (postList==null||postList.size()==0){
            return 1;
        }
        return postList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (postList==null||postList.size()==0){
            return EMPTY;
        }
        return NORMAL;
    }
}
