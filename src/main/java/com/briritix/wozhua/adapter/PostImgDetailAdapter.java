/*
 * Lays out a single post's detail page. A header row shows the title, author, time, read count and
 * text, followed by one row per image in the post with its optional caption. Row 0 is always the
 * header and row n shows image n-1, so image rows are offset by one. With no post bean, a lone
 * empty row is shown instead. The image URLs are collected once in the constructor into urlList,
 * which a tapped image passes to ImgViewActivity along with its position. Image rows are sized
 * from the screen width and each image's stored width and height.
 */
package com.briritix.wozhua.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.briritix.wozhua.R;
import com.briritix.wozhua.activity.ImgViewActivity;
import com.briritix.wozhua.bean.PostListBean;
import com.briritix.wozhua.util.MBitmapUtil;
import com.netease.nim.uikit.custom.util.RandomUtil;
import com.briritix.wozhua.util.TimeUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class PostImgDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private PostListBean.DataBean.ListBean listBean;
    private Context context;
    private ArrayList<CharSequence> urlList;
    private static final int EMPTY=0;
    private static final int HEADER=1;
    private static final int NORMAL=2;
    private Point screenWH;
    public PostImgDetailAdapter(PostListBean.DataBean.ListBean listBean, Context context) {
        this.listBean = listBean;
        this.context = context;
        this.urlList=new ArrayList<>();
        // The context must be an Activity for this cast.
        this.screenWH = MBitmapUtil.getRealScreenWH((Activity) context);
        initPathList();
    }
    private void initPathList(){
        // Collects every URL in image_list order, including empty ones, so urlList indexes match
        // image_list indexes. A null bean or list leaves urlList empty.
        if (listBean!=null){
            if (listBean.getImage_list()!=null&&listBean.getImage_list().size()!=0){
                for (PostListBean.DataBean.ListBean.ImageListBean imageListBean:listBean.getImage_list()){
                    urlList.add(imageListBean.getUrl());
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType){
            case HEADER:
                View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_detail_head_view, parent, false);
                return new HeaderHolder(inflate);
            case NORMAL:
                View inflate1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_detail_image_item, parent, false);
                return new NormalHolder(inflate1);
            case EMPTY:
                View inflate2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_list_empty, parent, false);
                return new EmptyHolder(inflate2);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder){
            ((HeaderHolder) holder).setData();
        }else if (holder instanceof NormalHolder){
            ((NormalHolder) holder).setData(position);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the header plus one row per image. A missing bean gives the one empty row, and a
        // post without an image list shows only the header. Example: three images give 4 rows.
        if (listBean==null){
            return 1;
        }else if (listBean.getImage_list()!=null){
            return listBean.getImage_list().size()+1;
        }else {
            return 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With a bean present, every row past the first is an image row, matching the +1 offset in
        // getItemCount.
        if (listBean==null){
            return EMPTY;
        }else if (position==0){
            return HEADER;
        }else {
            return NORMAL;
        }
    }
    private class HeaderHolder extends RecyclerView.ViewHolder{
        private TextView titleTv,timeTv,viewTv,contentTv,nickTv;
        private CircleImageView iconImg;
        public HeaderHolder(@NonNull View itemView) {
            super(itemView);
            titleTv=itemView.findViewById(R.id.titleTv);
            timeTv=itemView.findViewById(R.id.timeTv);
            nickTv=itemView.findViewById(R.id.nickTv);
            viewTv=itemView.findViewById(R.id.viewTv);
            contentTv=itemView.findViewById(R.id.contentTv);
            iconImg=itemView.findViewById(R.id.iconImg);
        }
        private void setData(){
            titleTv.setText(listBean.getTitle());
            String avatar=listBean.getAvatar();
            // Avatars starting with tx_ name a local resource whose id comes from RandomUtil.
            // Anything else is loaded by Glide as a path or URL.
            if (avatar.startsWith("tx_")){
                int resId= RandomUtil.getAvatarIdByName(avatar);
                Glide.with(context).load(resId).into(iconImg);
            }else {
                Glide.with(context).load(avatar).into(iconImg);
            }
            nickTv.setText(listBean.getNickname());
            timeTv.setText(TimeUtil.getDataString(context,listBean.getCreated()));
            // Shows the localized view label, then a space, then the read count.
            viewTv.setText(context.getResources().getString(R.string.view)+" "+listBean.getRead());
            // contentTv is only made visible here, never hidden, so its layout default decides
            // what an empty body shows.
            if (!TextUtils.isEmpty(listBean.getContent())){
                contentTv.setVisibility(View.VISIBLE);
                contentTv.setText(listBean.getContent());
            }
        }
    }
    private class NormalHolder extends RecyclerView.ViewHolder {
        private TextView contentTv,contentTv_2;
        private ImageView imageView;
        public NormalHolder(@NonNull View itemView) {
            super(itemView);
            contentTv=itemView.findViewById(R.id.contentTv);
            contentTv_2=itemView.findViewById(R.id.contentTv_2);
            imageView=itemView.findViewById(R.id.img);
        }
        private void setData(int position){
            // position-1 skips the header, so row 3 shows image_list index 2.
            PostListBean.DataBean.ListBean.ImageListBean imageListBean=listBean.getImage_list().get(position-1);
            if (imageListBean!=null){
                String url=imageListBean.getUrl();
                if (!TextUtils.isEmpty(url)){
                    //说明可以显示图片
                    imageView.setVisibility(View.VISIBLE);
                    // The view's size is derived from the screen width and the image's own width
                    // and height. That size is then used for both the layout params and the image
                    // load.
                    Pair<Integer, Integer> pair = MBitmapUtil.getImageViewWH(screenWH.x,imageListBean.getWidth(),imageListBean.getHeight());
                    RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(pair.first,pair.second);
                    imageView.setLayoutParams(layoutParams);
                    MBitmapUtil.displayImgWithNoPlace(context,pair.first,pair.second,url,imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //查看图片
                            Intent intent=new Intent(context,ImgViewActivity.class);
                            intent.putExtra("imageUrl", urlList);
                            // Because of the header, position is already 1-based for the images:
                            // the first image (row 1) sends index 1, the same numbering
                            // PostImgAdapter sends.
                            intent.putExtra("index",position);
                            intent.putExtra("isShowSave",true);
                            context.startActivity(intent);
                        }
                    });
                }else {
                    // An empty URL hides the image entirely, but the caption below can still show.
                    imageView.setVisibility(View.GONE);
                }
                String content=imageListBean.getContent();
                // Captions are set in both branches, shown or hidden, so a recycled row never
                // keeps another image's caption.
                if (!TextUtils.isEmpty(content)){
                    contentTv_2.setText(content);
                    contentTv_2.setVisibility(View.VISIBLE);
                }else {
                    //说明内容不可见
                    contentTv_2.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Holds the post_list_empty layout for the row shown when no post bean was given. It binds
     * nothing.
     */
    private class EmptyHolder extends RecyclerView.ViewHolder{

        public EmptyHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
