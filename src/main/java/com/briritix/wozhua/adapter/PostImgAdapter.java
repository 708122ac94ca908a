/*
 * Shows up to nine post images in square cells a quarter of the screen wide, either as an editable
 * picker with close buttons or as a read-only gallery. glImageList drives the rows, and pathList
 * holds the same images' paths at the same indexes. Every setter and remover changes both lists
 * together, and pathList is what a tap hands to ImgViewActivity. Removing an image through a close
 * button updates both lists and then reports the remaining list to the OnClickPostListener.
 */
package com.briritix.wozhua.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.netease.nim.uikit.common.media.model.GLImage;
import com.briritix.wozhua.R;
import com.briritix.wozhua.activity.ImgViewActivity;
import com.briritix.wozhua.bean.PostCommentBean;
import com.briritix.wozhua.bean.PostListBean;

import java.util.ArrayList;
import java.util.List;

public class PostImgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<GLImage> glImageList;
    private int screenWidth;
    private int imageWidth;
    private boolean isShowClose;
    private OnClickPostListener onClickPostListener;
    private ArrayList<CharSequence> pathList;

    public PostImgAdapter(Context context) {
        this.context = context;
        this.glImageList=new ArrayList<>();
        // The single-argument constructor defaults to edit mode, with close buttons.
        this.isShowClose=true;
        this.pathList=new ArrayList<>();
        initImageWidth();
    }

    public PostImgAdapter(Context context,boolean isShowClose) {
        this.context = context;
        this.glImageList=new ArrayList<>();
        this.isShowClose=isShowClose;
        this.pathList=new ArrayList<>();
        initImageWidth();
    }
    private void initImageWidth(){
        // The context must be an Activity or this cast throws. The real display size includes
        // system bars. Example: a 1080-pixel-wide screen gives 270-pixel cells.
        Activity activity=(Activity)context;
        Display d = activity.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        Point point = new Point();
        d.getRealSize(point);
        screenWidth=point.x;
        imageWidth=screenWidth/4;
    }
    public void setImgBeanList(List<PostCommentBean.DataBean.ImageListBean> imgDatas){
        glImageList.clear();
        pathList.clear();
        imageWidth=screenWidth/4;
        for(int i=0;i<imgDatas.size();i++){
            glImageList.add(new GLImage(imgDatas.get(i).getUrl()));
            pathList.add(imgDatas.get(i).getUrl());
        }
        notifyDataSetChanged();
    }
    public void setListImgBeanList(List<PostListBean.DataBean.ListBean.ImageListBean> imgDatas){
        glImageList.clear();
        pathList.clear();
        imageWidth=screenWidth/4;
        for(int i=0;i<imgDatas.size();i++){
            glImageList.add(new GLImage(imgDatas.get(i).getUrl()));
            pathList.add(imgDatas.get(i).getUrl());
        }
        notifyDataSetChanged();
    }
    public void addGlImage(List<GLImage> gl){
        // Caps the list at nine images and adds only as many of gl as fit, taking them from the
        // front. Example: 7 held and 5 offered gives count 2, so gl[0] and gl[1] are added; 7 held
        // and 1 offered gives count 1.
        if (glImageList.size()>=9){
            return;
        }
        int count=9-glImageList.size();
        if (gl.size()<=count){
            count=gl.size();
        }
        for(int i=0;i<count;i++){
            glImageList.add(gl.get(i));
            pathList.add(gl.get(i).getPath());
        }
        notifyDataSetChanged();
    }
    /**
     * Unlike addGlImage, this applies no nine-image cap.
     */
    public void setGLImage(List<GLImage> image){
        glImageList.clear();
        glImageList.addAll(image);
        pathList.clear();
        for (GLImage glImage:image){
            pathList.add(glImage.getPath());
        }
        notifyDataSetChanged();
    }
    public void setOnClickPostListener(OnClickPostListener onClickPostListener) {
        this.onClickPostListener = onClickPostListener;
    }
    public void removeGLImage(int index){
        glImageList.remove(index);
        pathList.remove(index);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list itself, so a caller's changes bypass pathList and notifications.
     */
    public List<GLImage> getData(){
        return glImageList;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate=LayoutInflater.from(parent.getContext()).inflate(R.layout.post_img_item,parent,false);
        return new PostHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PostHolder postHolder=(PostHolder)holder;
        // Read-only mode crops images to fill the square. Edit mode loads them without a crop
        // transformation.
        if (!isShowClose){
            Glide.with(context).load(glImageList.get(position).getPath())
                    .placeholder(R.mipmap.weibo_icon_picture_default).centerCrop().into(postHolder.postImg);
        }else {
            Glide.with(context).load(glImageList.get(position).getPath())
                    .placeholder(R.mipmap.weibo_icon_picture_default).into(postHolder.postImg);
        }

        postHolder.closeImg.setVisibility(View.VISIBLE);
        postHolder.postImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, ImgViewActivity.class);
                intent.putExtra("imageUrl", pathList);
                // The viewer receives a 1-based index, so the first cell sends 1.
                intent.putExtra("index",position+1);
                // Saving is offered only in read-only mode.
                if (!isShowClose){
                    intent.putExtra("isShowSave",true);
                }else {
                    intent.putExtra("isShowSave",false);
                }
                context.startActivity(intent);

            }
        });
        postHolder.closeImg.setOnClickListener(v->{
            // Removes the tapped image from both lists before telling the listener, which then
            // sees the shortened list. The listener must be set in edit mode, or this tap fails.
            removeGLImage(position);
            onClickPostListener.onClickDeleteImgListener(glImageList);
        });
        // Close buttons appear only in edit mode.
        postHolder.closeImg.setVisibility(isShowClose?View.VISIBLE:View.GONE);
    }

    @Override
    public int getItemCount() {
        if (glImageList==null||glImageList.size()==0){
            return 0;
        }
        return glImageList.size();
    }

    public interface OnClickPostListener{
        public void onClickDeleteImgListener(List<GLImage> glImageList);
    }
    private class PostHolder extends RecyclerView.ViewHolder{
        private ImageView postImg,closeImg;
        public PostHolder(@NonNull View itemView) {
            super(itemView);
            postImg=itemView.findViewById(R.id.postImg);
            closeImg=itemView.findViewById(R.id.closeImg);
            // Cell size is fixed from imageWidth when the holder is created, so each cell is a
            // square imageWidth pixels on a side.
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(imageWidth,imageWidth);
            postImg.setLayoutParams(params);
        }
    }

}
