/*
 * Builds a feed of reply entries. It shows one placeholder row while the list is empty, and one
 * row per entry otherwise. setData replaces the list, addData appends to it, and setEmpty switches
 * the placeholder between a spinner and a message; each of these redraws the whole list. A row
 * takes the avatar, nickname and content from the entry's reply_post, and the title and thumbnail
 * from the entry itself. Tapping a row opens one of three detail screens, chosen by the entry's
 * parent_id and type.
 */
package com.briritix.wozhua.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.briritix.wozhua.R;
import com.briritix.wozhua.activity.ChildCommentActivity;
import com.briritix.wozhua.activity.PostImageTestActivity;
import com.briritix.wozhua.activity.PostVideoDetailTestActivity;
import com.briritix.wozhua.bean.PostListBean;
import com.briritix.wozhua.holder.EmptyHolder;
import com.netease.nim.uikit.custom.util.RandomUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ReplayMeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private static final int EMPTY_TYPE = 0;
    private static final int NORMAL_TYPE = 1;

    private List<PostListBean.DataBean.ListBean> listBeans;
    /**
     * Read only while the list has no items: false shows the spinner, true shows the message text.
     */
    private boolean isEmpty = false;

    public ReplayMeAdapter(Context context) {
        this.context = context;
        listBeans = new ArrayList<>();
    }

    /**
     * Copies into the adapter's own list, so later changes to the caller's list are not seen; a
     * null argument makes addAll throw.
     */
    public void setData(List<PostListBean.DataBean.ListBean> listBeans){
        this.listBeans.clear();
        this.listBeans.addAll(listBeans);
        notifyDataSetChanged();
    }

    /**
     * Appends for paging, but still redraws every row instead of notifying only the inserted
     * range.
     */
    public void addData(List<PostListBean.DataBean.ListBean> listBeans) {
        this.listBeans.addAll(listBeans);
        notifyDataSetChanged();
    }

    public void setEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == EMPTY_TYPE){
            View view = LayoutInflater.from(context).inflate(R.layout.loading_layout,parent,false);
            return new EmptyHolder(view);
        }else if (viewType == NORMAL_TYPE){
            View view = LayoutInflater.from(context).inflate(R.layout.replay_me_item,parent,false);
            return new NormalHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EmptyHolder){
            if (isEmpty) {
                ((EmptyHolder) holder).progressBar.setVisibility(View.GONE);
                ((EmptyHolder) holder).textView.setVisibility(View.VISIBLE);
            }else {
                ((EmptyHolder) holder).progressBar.setVisibility(View.VISIBLE);
                ((EmptyHolder) holder).textView.setVisibility(View.GONE);
            }
        }else if (holder instanceof NormalHolder){
            ((NormalHolder) holder).setData(listBeans.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Zero items give a count of 1 so the placeholder row exists; for example 0 items give 1
        // row and 5 items give 5 rows.
        return listBeans == null || listBeans.size() == 0 ?  1 : listBeans.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Must use the same test as getItemCount so that the count and the view type agree for
        // position 0.
        if (listBeans == null || listBeans.size()==0){
            return EMPTY_TYPE;
        }
        return NORMAL_TYPE;
    }


    /**
     * Declared as a non-static inner class so it can use the adapter's context for Glide and
     * resources.
     */
    private class NormalHolder extends RecyclerView.ViewHolder{
        private CircleImageView iconImg;
        private TextView nickTv;
        private TextView contentTv;
        private TextView picComImg;
        private TextView titleTv;
        private ImageView contentImg;
        private LinearLayout replayContainer;

        public NormalHolder(@NonNull View itemView) {
            super(itemView);
            iconImg = itemView.findViewById(R.id.iconImg);
            nickTv = itemView.findViewById(R.id.nickTv);
            contentTv = itemView.findViewById(R.id.contentTv);
            picComImg = itemView.findViewById(R.id.picComImg);
            titleTv = itemView.findViewById(R.id.titleTv);
            contentImg = itemView.findViewById(R.id.contentImg);
            replayContainer = itemView.findViewById(R.id.replayContainer);
        }

        private void setData(PostListBean.DataBean.ListBean listBean){

            // Rebinding replaces the listener, so a recycled row always opens the entry it
            // currently shows.
            replayContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A parent_id of "0" goes to the image or video post screen, chosen by type;
                    // any other value goes to ChildCommentActivity. All three are started with
                    // true.
                    if (listBean.getParent_id().equals("0")) {
                        if (listBean.getType().equals("image")) {
                            PostImageTestActivity.start(context,listBean,true);
                        }else {
                            PostVideoDetailTestActivity.start(context,listBean,true);
                        }
                    }else {
                        ChildCommentActivity.start(context,listBean,true);
                    }
                }
            });

            PostListBean.DataBean.ListBean.ReplayPostBean post = listBean.getReply_post();

            String avatar = post.getAvatar();
            // A "tx_" prefix names a bundled avatar that RandomUtil resolves; an "http" prefix is
            // loaded as a URL. For any other value, including empty, no load starts and iconImg is
            // not touched.
            if (!TextUtils.isEmpty(avatar) && avatar.startsWith("tx_")){
                Glide.with(context).load(RandomUtil.getAvatarIdByName(avatar)).error(R.mipmap.tx_2)
                        .into(iconImg);
            }else if (!TextUtils.isEmpty(avatar) && avatar.startsWith("http")){
                Glide.with(context).load(avatar).error(R.mipmap.tx_2)
                        .into(iconImg);
            }
            nickTv.setText(post.getNickname());
            // The tip is appended to the content: one image gives picCom, two or more give
            // morePicCom. A non-image post gets videoCom only when its video URL is non-empty and
            // differs from the fixed URL string.
            String tips = "";
            if (post.getType().equals("image")) {
                if (post.getImage_list() != null && post.getImage_list().size() > 0) {
                    tips = post.getImage_list().size() == 1 ? context.getResources().getString(R.string.picCom) :
                            context.getResources().getString(R.string.morePicCom);
                }
            }else {
                if (!TextUtils.isEmpty(post.getVideo_url()) && !post.getVideo_url().equals("http://forum.example")) {
                    tips = context.getResources().getString(R.string.videoCom);
                }
            }
            // With no tip the text still ends in a space; for example content "hi" with two images
            // becomes "hi " followed by the morePicCom text.
            String content = post.getContent() + " " + tips;
            // A recycled row may still be clamped, so the limit is lifted before the text is counted.
            contentTv.setMaxLines(Integer.MAX_VALUE);
            contentTv.setText(content);
            // The line count is only known after layout, so a pre-draw listener checks it; it
            // removes itself first so it runs once per bind.
            contentTv.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    contentTv.getViewTreeObserver().removeOnPreDrawListener(this);
                    // Over three lines, for example five, the text is cut to three lines with an
                    // end ellipsis and picComImg is shown.
                    if (contentTv.getLineCount() > 3){
                        contentTv.setMaxLines(3);
                        contentTv.setEllipsize(TextUtils.TruncateAt.END);
                        picComImg.setVisibility(View.VISIBLE);
                    }else {
                        contentTv.setMaxLines(Integer.MAX_VALUE);
                        picComImg.setVisibility(View.GONE);
                    }
                    // Returning false cancels this draw pass, so the frame is drawn again with the
                    // new line limit and visibility.
                    return false;
                }
            });

            // The entry's own title is preferred, and its content is the fallback; when both are
            // empty titleTv is not set here.
            String title = listBean.getTitle();
            if (!TextUtils.isEmpty(title)){
                titleTv.setText(title);
                titleTv.setMaxLines(3);
                titleTv.setEllipsize(TextUtils.TruncateAt.END);
                // Runs after the three-line limit is set, so a visible thumbnail can lower the
                // title to one line.
                setContentImg(listBean);
            }else {
                String listContent = listBean.getContent();
                if (!TextUtils.isEmpty(listContent)) {
                    titleTv.setText(listContent);
                    titleTv.setMaxLines(3);
                    titleTv.setEllipsize(TextUtils.TruncateAt.END);
                }
                setContentImg(listBean);
            }
        }

        /**
         * Shows the first image, or loads the video URL as a thumbnail, and limits the title to
         * one line to make room. With no media, contentImg is hidden, so a reused row shows no
         * earlier thumbnail, and the title limit is left as it is.
         */
        private void setContentImg(PostListBean.DataBean.ListBean model){
            contentImg.setVisibility(View.GONE);
            if (model.getType().equals("image")){
                if (model.getImage_list() != null && model.getImage_list().size()>0){
                    contentImg.setVisibility(View.VISIBLE);
                    // Only the first image of the list is used as the thumbnail.
                    Glide.with(context).load(model.getImage_list().get(0).getUrl())
                            .placeholder(R.mipmap.weibo_icon_picture_default)
                            .into(contentImg);
                    titleTv.setMaxLines(1);
                }
            }else {
                // Uses the same video URL test as the videoCom tip in setData.
                if (!TextUtils.isEmpty(model.getVideo_url()) && !model.getVideo_url().equals("http://forum.example")) {
                    contentImg.setVisibility(View.VISIBLE);
                    Glide.with(context).load(model.getVideo_url())
                            .placeholder(R.mipmap.weibo_icon_picture_default)
                            .into(contentImg);
                    titleTv.setMaxLines(1);
                }
            }
        }
    }
}
