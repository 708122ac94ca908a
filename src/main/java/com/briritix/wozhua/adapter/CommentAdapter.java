/*
 * Feeds a RecyclerView with a mixed list of rows, each stored as a Pair whose first value is a
 * row-type constant and whose second is the payload: a post entry, a comment, or nothing for
 * divider and empty rows. addItem keeps a parallel list of ids so that a post or comment is added
 * only once, and clearComment cuts off the comment rows and resets that id list.
 * onCreateViewHolder picks a holder from the type constant. onBindViewHolder then passes the
 * payload to the holder's setData, which fills the avatar, text, media and a collapsible quoted
 * parent comment. Taps inside a row open the image or video screens, the shared report popup, or
 * the CommentListener callbacks.
 */
package com.briritix.wozhua.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.briritix.wozhua.R;
import com.briritix.wozhua.activity.IconActivity;
import com.briritix.wozhua.activity.PlayVideoActivity;
import com.briritix.wozhua.bean.PostCommentBean;
import com.briritix.wozhua.bean.PostListBean;
import com.briritix.wozhua.custom.dialog.ReportPopWindow;
import com.briritix.wozhua.util.MBitmapUtil;
import com.netease.nim.uikit.custom.util.RandomUtil;
import com.briritix.wozhua.util.TimeUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Every holder reads context, screenWH and reportPopWindow from the enclosing adapter, so all rows
 * share one report popup and one screen size.
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to inflate layouts, load images with Glide, read string resources and start activities.
     */
    private Context context;
    /**
     * Rows in display order. The Integer is one of the type constants below, and bind casts the
     * Object according to the holder that receives it.
     */
    private List<Pair<Integer, Object>> dataList;
    /**
     * Receives reply and message taps on comment rows.
     */
    private CommentListener commentListener;
    /**
     * Ids of the post and comment payloads already added, which addItem checks before adding.
     * Divider and empty rows never enter it.
     */
    private List<String> idList;
    /**
     * Real screen size measured once in the constructor. Only x, the width, is passed to image
     * sizing.
     */
    private Point screenWH;
    /**
     * Built up front and shared by every row's more button. Each tap loads it with that row's id
     * before showing it.
     */
    private ReportPopWindow reportPopWindow;

    /**
     * The context must be an Activity, because it is cast here for the screen size and again when
     * the popup restores the window alpha; any other Context throws ClassCastException.
     */
    public CommentAdapter(Context context) {
        this.context = context;
        dataList = new ArrayList<>();
        idList = new ArrayList<>();
        reportPopWindow = new ReportPopWindow(context);
        screenWH = MBitmapUtil.getRealScreenWH((Activity) context);
    }

    /**
     * Row-type keys stored in Pair.first and returned unchanged as view types. NORMAL_MES_GONE
     * uses the normal comment layout but with messageTv hidden.
     */
    public static final int STICK_TYPE = 2;
    public static final int NORMAL_TYPE = 3;
    public static final int EMPTY_TYPE = 4;
    public static final int NORMAL_MES_GONE = 5;

    /**
     * Must be set before a reply or message tap on a comment row, because onClick calls the
     * listener without a null check.
     */
    public void setCommentListener(CommentListener commentListener) {
        this.commentListener = commentListener;
    }


    /**
     * Appends a row and refreshes the whole list. Divider and empty rows are always appended; a
     * post or comment is appended only when its id is new. Payloads of neither bean type all keep
     * the initial id, so once one of them is added every later one is skipped. Example: adding
     * comments with ids 7, 8 and 7 leaves two rows.
     */
    public void addItem(Pair<Integer, Object> data) {
        String id = "";
        if (data.first == STICK_TYPE || data.first == EMPTY_TYPE) {
            dataList.add(data);
        } else {
            if (data.second instanceof PostListBean.DataBean.ListBean) {
                id = ((PostListBean.DataBean.ListBean) data.second).getId();
            } else if (data.second instanceof PostCommentBean.DataBean) {
                id = ((PostCommentBean.DataBean) data.second).getId();
            }
            // contains scans the list in order, so each add costs time in proportion to the number
            // of ids already held.
            if (!idList.contains(id)) {
                dataList.add(data);
                idList.add(id);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Follows the same rules as the one-argument addItem but inserts at position and shifts later
     * rows down. The position must lie between 0 and the current size, or List.add throws
     * IndexOutOfBoundsException.
     */
    public void addItem(int position, Pair<Integer, Object> data) {
        String id = "";
        if (data.first == STICK_TYPE || data.first == EMPTY_TYPE) {
            dataList.add(position, data);
        } else {
            if (data.second instanceof PostListBean.DataBean.ListBean) {
                id = ((PostListBean.DataBean.ListBean) data.second).getId();
            } else if (data.second instanceof PostCommentBean.DataBean) {
                id = ((PostCommentBean.DataBean) data.second).getId();
            }
            if (!idList.contains(id)) {
                dataList.add(position, data);
                idList.add(id);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the row in place without the id check addItem applies and leaves the id list
     * unchanged. The position must already exist.
     */
    public void update(int position, Pair<Integer, Object> data) {
        dataList.set(position, data);
        notifyDataSetChanged();
    }

    /**
     * Drops every row from index to the end, but only when the row at index is a comment row; the
     * id list is emptied in every case, so the same ids can be added again. Example: with five
     * rows and a comment at index 2, rows 2 to 4 go and two rows remain; with a divider at index
     * 2, no row is removed.
     */
    public void clearComment(int index) {
        idList.clear();
        if (dataList.size() >= index + 1) {
            if (dataList.get(index).first == NORMAL_TYPE || dataList.get(index).first == NORMAL_MES_GONE) {
                int size = dataList.size();
                // Each remove shifts the next row into index, so removing at that same index size
                // minus index times empties the tail.
                for (int i = index; i < size; i++) {
                    dataList.remove(index);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made through it bypass the id check and send no refresh.
     */
    public List<Pair<Integer, Object>> getData() {
        return dataList;
    }

    /**
     * An index at or past the size is ignored. The removed row's id stays in the id list, so the
     * same item is refused by addItem until clearComment runs.
     */
    public void removeItem(int index) {
        if (dataList.size() >= index + 1) {
            dataList.remove(index);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType only returns these four constants, so one branch always matches. Both
        // comment types share normal_comment_item; bind later hides messageTv for NORMAL_MES_GONE.
        RecyclerView.ViewHolder holder = null;
        if (viewType == EMPTY_TYPE) {
            View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_list_empty, parent, false);
            holder = new EmptyHolder(emptyView);
        } else if (viewType == NORMAL_TYPE) {
            View normalComment = LayoutInflater.from(context).inflate(R.layout.normal_comment_item, parent, false);
            holder = new NormalHolder(normalComment);
        } else if (viewType == STICK_TYPE) {
            View stickView = LayoutInflater.from(context).inflate(R.layout.stick_item, parent, false);
            holder = new StickHolder(stickView);
        } else if (viewType == NORMAL_MES_GONE) {
            View normalComment = LayoutInflater.from(context).inflate(R.layout.normal_comment_item, parent, false);
            holder = new NormalHolder(normalComment);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders are matched by class, not by view type, and each branch casts the payload to the
        // bean that its holder expects.
        if (holder instanceof StickHolder) {
            ((StickHolder) holder).setVisible(position);
        } else if (holder instanceof NormalHolder) {
            // Comment and post payloads both bind through NormalHolder. Any other payload leaves
            // the row's views as the holder last had them, although its click listeners are still
            // rewired.
            Object bean = dataList.get(position).second;
            if (bean instanceof PostCommentBean.DataBean) {
                ((NormalHolder) holder).setData(position, (PostCommentBean.DataBean) bean);
            } else if (bean instanceof PostListBean.DataBean.ListBean) {
                ((NormalHolder) holder).setData(position, (PostListBean.DataBean.ListBean) bean);
            }
            ((NormalHolder) holder).setListener();
            // RecyclerView reuses a holder only within the same view type, so a holder whose
            // messageTv is hidden here never returns as a NORMAL_TYPE row.
            if (getItemViewType(position) == NORMAL_MES_GONE) {
                ((NormalHolder) holder).messageTv.setVisibility(View.GONE);
            }
        } else if (holder instanceof ImgHeaderHolder) {
            PostListBean.DataBean.ListBean bean = (PostListBean.DataBean.ListBean) dataList.get(position).second;
            ((ImgHeaderHolder) holder).setData(bean);
        } else if (holder instanceof ImgContentHolder) {
            PostListBean.DataBean.ListBean.ImageListBean imgBean = (PostListBean.DataBean.ListBean.ImageListBean) dataList.get(position).second;
            ((ImgContentHolder) holder).setData(imgBean);
        }
    }

    @Override
    public int getItemCount() {
        // With no rows the adapter still reports one row, and getItemViewType turns it into the
        // empty layout, so an empty list shows a placeholder instead of a blank area.
        int count = 0;
        if (dataList.size() == 0) {
            count = 1;
        } else {
            count = dataList.size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // A Pair.first outside the constants falls back to NORMAL_TYPE and binds as a comment row.
        int type = NORMAL_TYPE;
        if (dataList.size() == 0) {
            type = EMPTY_TYPE;
        } else {
            if (dataList.get(position).first == NORMAL_TYPE) {
                type = NORMAL_TYPE;
            } else if (dataList.get(position).first == STICK_TYPE) {
                type = STICK_TYPE;
            } else if (dataList.get(position).first == EMPTY_TYPE) {
                type = EMPTY_TYPE;
            } else if (dataList.get(position).first == NORMAL_MES_GONE) {
                type = NORMAL_MES_GONE;
            }
        }
        return type;
    }

    /**
     * Holds the post_list_empty layout and has nothing to bind.
     */
    private class EmptyHolder extends RecyclerView.ViewHolder {

        public EmptyHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Divider row whose label and dot are shown everywhere except in the first position.
     */
    private class StickHolder extends RecyclerView.ViewHolder {
        private TextView tv;
        private View point;

        public StickHolder(@NonNull View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.allComTv);
            point = itemView.findViewById(R.id.pointView);
            itemView.setTag(true);
        }

        /**
         * Sets both views on every bind, so a recycled holder moved away from position 0 shows the
         * label and dot again.
         */
        public void setVisible(int position) {
            if (position == 0) {
                tv.setVisibility(View.GONE);
                point.setVisibility(View.GONE);
            } else {
                tv.setVisibility(View.VISIBLE);
                point.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * One holder serves both comment and post payloads. setData records which bean the row shows,
     * and onClick uses dataBean or listBean to decide which fields to read.
     */
    private class NormalHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView parentComment;
        private CircleImageView iconImg;
        private TextView nickTv;
        private TextView contentTv;
        private RecyclerView imgRecycler;
        private ImageView moreImg;
        private TextView timeTv;
        private TextView replayTv;
        protected TextView messageTv;
        private PostCommentBean.DataBean dataBean;
        private PostListBean.DataBean.ListBean listBean;
        private ImageView oneImgView;
        private RelativeLayout parentComContainer;
        private ImageView parOneImg;
        private RecyclerView parImgRecycler;
        private TextView expandTv;
        /**
         * Line count of the parent text, measured in the pre-draw pass while no line cap is set.
         */
        private int linesCount;
        private PostImgAdapter postImgAdapter;
        private PostImgAdapter parPostImgAdapter;
        private ImageView playImg;
        private int position;
        private ImageView parPlayImg;
        /**
         * Suffix that names the parent comment's media. It is null after a post bind and empty
         * when the parent has no media; for short parents, whether it is empty decides if expandTv
         * shows.
         */
        private String endStr;
        private ImageView parVideoImg;

        public NormalHolder(@NonNull View itemView) {
            super(itemView);
            iconImg = itemView.findViewById(R.id.iconImg);
            nickTv = itemView.findViewById(R.id.nickTv);
            timeTv = itemView.findViewById(R.id.timeTv);
            contentTv = itemView.findViewById(R.id.contentTv);
            imgRecycler = itemView.findViewById(R.id.imgRecycler);
            oneImgView = itemView.findViewById(R.id.oneImg);
            moreImg = itemView.findViewById(R.id.moreImg);
            playImg = itemView.findViewById(R.id.videoThumbImg);
            replayTv = itemView.findViewById(R.id.replayTv);
            messageTv = itemView.findViewById(R.id.messageTv);
            parentComContainer = itemView.findViewById(R.id.parentComContainer);
            parentComment = itemView.findViewById(R.id.parentComment);
            expandTv = itemView.findViewById(R.id.expandTv);
            parImgRecycler = itemView.findViewById(R.id.parImgRecycler);
            parOneImg = itemView.findViewById(R.id.parOneImg);
            parVideoImg = itemView.findViewById(R.id.parVideoImg);
            parPlayImg = itemView.findViewById(R.id.parPlayImg);
        }

        /**
         * Fills the row from a comment. The handle methods show or hide the media views, and the
         * parent block is measured after layout so that a long quote can be capped at three lines.
         */
        protected void setData(int position, PostCommentBean.DataBean dataBean) {
            if (dataBean == null) return;
            endStr = null;
            this.dataBean = dataBean;
            this.position = position;
            String avatar = dataBean.getAvatar();
            // Avatars starting with http load as URLs, and tx_ names are mapped by RandomUtil to
            // an image id; any other value leaves the image view with what it showed before.
            if (avatar.startsWith("http")) {
                Glide.with(context).load(avatar).into(iconImg);
            } else if (avatar.startsWith("tx_")) {
                int avatarIdByName = RandomUtil.getAvatarIdByName(avatar);
                Glide.with(context).load(avatarIdByName).into(iconImg);
            }
            nickTv.setText(dataBean.getNickname());
            timeTv.setText(TimeUtil.getDataString(context, dataBean.getCreated()));
            if (TextUtils.isEmpty(dataBean.getContent())) {
                contentTv.setVisibility(View.GONE);
            } else {
                contentTv.setVisibility(View.VISIBLE);
                contentTv.setText(dataBean.getContent());
            }
            messageTv.setText(dataBean.getReply());
            // A missing parent, or a parent without an id, hides the quote block.
            if (dataBean.getParent_comment() == null || dataBean.getParent_comment().getId() == null) {
                parentComContainer.setVisibility(View.GONE);
            } else {
                PostCommentBean.DataBean.ParentCommentBean parBean = dataBean.getParent_comment();
                parentComContainer.setVisibility(View.VISIBLE);
                String nickname = parBean.getNickname();
                String content = parBean.getContent();
                // Joins the nickname, a separator and the content, then colours only the nickname.
                // Example: for a nickname of length 4, the span covers characters 0 to 3.
                SpannableStringBuilder builder = new SpannableStringBuilder(nickname + " : " + content);
                ForegroundColorSpan parSpan = new ForegroundColorSpan(Color.parseColor("#19c09f"));
                builder.setSpan(parSpan, 0, nickname.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                // Picks the suffix from the parent's media. One image gives picCom, two or more
                // give morePicCom, and a video URL other than the bare forum host gives videoCom;
                // in every other case the suffix stays empty.
                endStr = "";
                if (parBean.getType().equals("image")) { //image类型 video类型
                    if (parBean.getImage_list() != null && parBean.getImage_list().size() > 0) {
                        if (parBean.getImage_list().size() == 1) {
                            endStr = context.getResources().getString(R.string.picCom);
                        } else {
                            endStr = context.getResources().getString(R.string.morePicCom);
                        }
                    }
                } else if (parBean.getType().equals("video")) {
                    if (!TextUtils.isEmpty(parBean.getVideo_url())) {
                        if (!parBean.getVideo_url().equals("http://forum-host.example")) {
                            endStr = context.getResources().getString(R.string.videoCom);
                        }
                    }
                }
                builder.append(" " + endStr);
                // A recycled row may still be expanded or capped: start collapsed, with no parent
                // media and no line cap, so the count below is taken on the full text.
                parentComment.setMaxLines(Integer.MAX_VALUE);
                expandTv.setText(context.getResources().getString(R.string.all));
                handleVideo(false, null, null);
                handleImg(false, null);
                parentComment.setText(builder);
                // The line count is only known once the text is laid out, so it is read in a
                // pre-draw listener that removes itself first and therefore runs once. More than
                // three lines caps the text with an ellipsis and shows expandTv; otherwise the
                // text stays selectable, and expandTv shows only if there is parent media to
                // reveal. Returning false cancels this frame so that the changed layout draws in
                // the next one.
                parentComment.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        parentComment.getViewTreeObserver().removeOnPreDrawListener(this);
                        linesCount = parentComment.getLineCount();
                        if (linesCount > 3) {
                            parentComment.setTextIsSelectable(false);
                            parentComment.setMaxLines(3);
                            parentComment.setEllipsize(TextUtils.TruncateAt.END);
                            expandTv.setVisibility(View.VISIBLE);
                        } else {
                            parentComment.setTextIsSelectable(true);
                            if (!TextUtils.isEmpty(endStr)) {
                                expandTv.setVisibility(View.VISIBLE);
                            } else {
                                expandTv.setVisibility(View.GONE);
                            }
                        }
                        return false;
                    }
                });
            }
            //处理图片 || 视频
            if (dataBean.getType().equals("image")) {
                handleImg(true, dataBean.getImage_list());
            } else if (dataBean.getType().equals("video")) {
                handleVideo(true, dataBean.getVideo_url(), dataBean.getThumb_url());
            }
        }

        /**
         * Fills the row from a post entry. The avatar always loads as a URL, the reply count goes
         * to messageTv as text, and the quote block is always hidden.
         */
        protected void setData(int position, PostListBean.DataBean.ListBean listBean) {
            if (listBean == null) return;
            endStr = null;
            // Clicks read dataBean first, so a recycled row must not keep an earlier comment's.
            this.dataBean = null;
            this.listBean = listBean;
            this.position = position;
            Glide.with(context).load(listBean.getAvatar()).into(iconImg);
            nickTv.setText(listBean.getNickname());
            timeTv.setText(TimeUtil.getDataString(context, listBean.getCreated()));
            contentTv.setText(listBean.getContent());
            messageTv.setText(String.valueOf(listBean.getReply()));
            parentComContainer.setVisibility(View.GONE);
            //处理图片或者视频
            if (listBean.getType().equals("image")) {
                handleImg(listBean.getImage_list());
            } else if (listBean.getType().equals("video")) {
                handleVideo(true, listBean.getVideo_url(), listBean.getThumb_url());
            }
        }

        /**
         * Shows a video preview in the main slot or in the parent slot. A non-empty thumb outside
         * the video bucket prefix replaces the URL that is loaded; otherwise Glide gets the video
         * URL itself. An empty URL or the bare forum host hides the slot, and this is how calls
         * with false and nulls clear the parent media.
         */
        private void handleVideo(boolean main, String videoUrl, String thumb) {
            if (!TextUtils.isEmpty(thumb) && !thumb.startsWith("http://video-bucket.example/")) {
                videoUrl = thumb;
            }
            if (main) {
                if (TextUtils.isEmpty(videoUrl) || videoUrl.equals("http://forum-host.example")) {
                    oneImgView.setVisibility(View.GONE);
                    playImg.setVisibility(View.GONE);
                } else {
                    // Hides the image grid so that only the preview and its play icon show.
                    imgRecycler.setVisibility(View.GONE);
                    oneImgView.setVisibility(View.VISIBLE);
                    playImg.setVisibility(View.VISIBLE);
                    Glide.with(context).load(videoUrl).centerInside().into(oneImgView);
                }
            } else {
                if (TextUtils.isEmpty(videoUrl) || videoUrl.equals("http://forum-host.example")) {
                    parOneImg.setVisibility(View.GONE);
                    parVideoImg.setVisibility(View.GONE);
                    parPlayImg.setVisibility(View.GONE);
                } else {
                    parOneImg.setVisibility(View.GONE);
                    parVideoImg.setVisibility(View.VISIBLE);
                    parImgRecycler.setVisibility(View.GONE);
                    parPlayImg.setVisibility(View.VISIBLE);
                    Glide.with(context).load(videoUrl).centerInside().into(parVideoImg);
                }
            }
        }

        /**
         * Lays out a post's images. No images hides both slots; a single image is sized from the
         * screen width through MBitmapUtil and shown alone; two or more go into a three-column
         * grid.
         */
        private void handleImg(List<PostListBean.DataBean.ListBean.ImageListBean> imagelist) {
            playImg.setVisibility(View.GONE);
            if (imagelist == null || imagelist.size() == 0) {
                oneImgView.setVisibility(View.GONE);
                imgRecycler.setVisibility(View.GONE);
            } else {
                if (imagelist.size() == 1) {
                    PostListBean.DataBean.ListBean.ImageListBean bean = imagelist.get(0);
                    Pair<Integer, Integer> wh = MBitmapUtil.getImageViewWH(screenWH.x, bean.getWidth(), bean.getHeight());
                    MBitmapUtil.displayImg(context, wh.first, wh.second, bean.getUrl(), oneImgView);
                    oneImgView.setVisibility(View.VISIBLE);
                    imgRecycler.setVisibility(View.GONE);
                } else {
                    // Each holder creates its grid adapter once and reuses it on later binds; only
                    // the image list changes.
                    if (postImgAdapter == null) {
                        postImgAdapter = new PostImgAdapter(context, false);
                    }
                    imgRecycler.setVisibility(View.VISIBLE);
                    oneImgView.setVisibility(View.GONE);
                    imgRecycler.setLayoutManager(new GridLayoutManager(context, 3));
                    imgRecycler.setAdapter(postImgAdapter);
                    postImgAdapter.setListImgBeanList(imagelist);
                }
            }
        }

        /**
         * Applies the same layout rules to comment images, in the comment's own slot when main is
         * true and in the quoted parent's slot otherwise. A null or empty list hides that slot.
         */
        private void handleImg(boolean main, List<PostCommentBean.DataBean.ImageListBean> imagelist) {
            if (main) {
                playImg.setVisibility(View.GONE);
                if (imagelist == null || imagelist.size() == 0) {
                    oneImgView.setVisibility(View.GONE);
                    imgRecycler.setVisibility(View.GONE);
                } else {
                    if (imagelist.size() == 1) {
                        PostCommentBean.DataBean.ImageListBean bean = imagelist.get(0);
                        Pair<Integer, Integer> wh = MBitmapUtil.getImageViewWH(screenWH.x, bean.getWidth(), bean.getHeight());
                        MBitmapUtil.displayImg(context, wh.first, wh.second, bean.getUrl(), oneImgView);
                        oneImgView.setVisibility(View.VISIBLE);
                        imgRecycler.setVisibility(View.GONE);
                    } else {
                        if (postImgAdapter == null) {
                            postImgAdapter = new PostImgAdapter(context, false);
                        }
                        imgRecycler.setVisibility(View.VISIBLE);
                        oneImgView.setVisibility(View.GONE);
                        imgRecycler.setLayoutManager(new GridLayoutManager(context, 3));
                        imgRecycler.setAdapter(postImgAdapter);
                        postImgAdapter.setImgBeanList(imagelist);
                    }
                }
            } else {
                parPlayImg.setVisibility(View.GONE);
                if (imagelist == null || imagelist.size() == 0) {
                    parOneImg.setVisibility(View.GONE);
                    parImgRecycler.setVisibility(View.GONE);
                } else {
                    if (imagelist.size() == 1) {
                        parOneImg.setVisibility(View.VISIBLE);
                        parImgRecycler.setVisibility(View.GONE);
                        PostCommentBean.DataBean.ImageListBean bean = imagelist.get(0);
                        Pair<Integer, Integer> wh = MBitmapUtil.getImageViewWH(screenWH.x, bean.getWidth(), bean.getHeight());
                        MBitmapUtil.displayImg(context, wh.first, wh.second, bean.getUrl(), parOneImg);
                    } else {
                        parImgRecycler.setVisibility(View.VISIBLE);
                        parOneImg.setVisibility(View.GONE);
                        if (parPostImgAdapter == null) {
                            parPostImgAdapter = new PostImgAdapter(context, false);
                        }
                        parImgRecycler.setLayoutManager(new GridLayoutManager(context, 3));
                        // add the spacing only once, expanding again must not stack it
                        if (parImgRecycler.getItemDecorationCount() == 0) {
                            parImgRecycler.addItemDecoration(new GridSpacingItemDecoration(3, 14, false));
                        }
                        parImgRecycler.setAdapter(parPostImgAdapter);
                        parPostImgAdapter.setImgBeanList(imagelist);
                    }
                }
            }
        }

        /**
         * Points every clickable view at this holder on each bind. The dismiss listener is set on
         * the shared popup, so the most recently bound row's listener is the one kept; every one
         * of them restores full window alpha.
         */
        protected void setListener() {
            playImg.setOnClickListener(this);
            iconImg.setOnClickListener(this);
            oneImgView.setOnClickListener(this);
            moreImg.setOnClickListener(this);
            expandTv.setOnClickListener(this);
            parOneImg.setOnClickListener(this);
            parPlayImg.setOnClickListener(this);
            replayTv.setOnClickListener(this);
            messageTv.setOnClickListener(this);
            reportPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    reportPopWindow.backgroundAlpha((Activity) context, 1.0f);
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Ignores taps until a bean has been bound. Actions that only make sense for comments
            // return early on post rows.
            if (dataBean == null && listBean == null) return;
            switch (v.getId()) {
                case R.id.iconImg:
                    skipIconActivity(dataBean == null ? listBean.getAvatar() : dataBean.getAvatar());
                    break;
                case R.id.expandTv:
                    if (dataBean == null) return;
                    // The label doubles as state. While it reads the all string the quote is
                    // collapsed, so a tap lifts the line cap, shows the parent's media and
                    // switches the label to packUp; the other branch reverses this.
                    if (expandTv.getText().equals(context.getResources().getString(R.string.all))) {
                        parentComment.setMaxLines(Integer.MAX_VALUE);
                        expandTv.setText(context.getResources().getString(R.string.packUp));
                        if (dataBean.getParent_comment().getType().equals("image")) {
                            handleImg(false, dataBean.getParent_comment().getImage_list());
                        } else if (dataBean.getParent_comment().getType().equals("video")) {
                            handleVideo(false, dataBean.getParent_comment().getVideo_url(), dataBean.getParent_comment().getThumb_url());
                        }
                        parentComment.setTextIsSelectable(true);
                    } else {
                        // Collapsing always caps at three lines, even for a quote that was
                        // shorter, and clears the parent media.
                        parentComment.setTextIsSelectable(false);
                        parentComment.setMaxLines(3);
                        parentComment.setEllipsize(TextUtils.TruncateAt.END);
                        expandTv.setText(context.getResources().getString(R.string.all));
                        handleVideo(false, null, null);
                        handleImg(false, null);
                    }
                    break;
                case R.id.oneImg:
                    // Opens the first image. The bean's type is checked because the same view also
                    // shows a video preview.
                    if (dataBean != null && dataBean.getType().equals("image")) {
                        skipIconActivity(dataBean.getImage_list().get(0).getUrl());
                    } else if (listBean != null && listBean.getType().equals("image")) {
                        skipIconActivity(listBean.getImage_list().get(0).getUrl());
                    }
                    break;
                case R.id.moreImg:
                    if (reportPopWindow == null) {
                        reportPopWindow = new ReportPopWindow(context);
                    }
                    // The id is parsed with Integer.valueOf, so an id that is not a decimal
                    // integer throws NumberFormatException here.
                    String id;
                    if (dataBean != null) {
                        id = dataBean.getId();
                    } else {
                        id = listBean.getId();
                    }
                    reportPopWindow.setInfo(Integer.valueOf(id));
                    reportPopWindow.show();
                    reportPopWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                    break;
                case R.id.replayTv:
                    if (dataBean == null) return;
                    // Passes the position saved in setData together with the comment.
                    commentListener.onClickReplay(position, dataBean);
                    break;
                case R.id.messageTv:
                    if (dataBean == null) return;
                    commentListener.onClickMessage(dataBean);
                    break;
                case R.id.videoThumbImg:
                    // Plays the stored video URL even when the preview shows a separate thumbnail.
                    skipPlayVideoActivity(dataBean == null ? listBean.getVideo_url() : dataBean.getVideo_url());
                    break;
                case R.id.parOneImg:
                    if (dataBean == null) return;
                    // The parent image and play icons only become visible on comment rows with a
                    // parent, so both cases read the parent without a null check.
                    skipIconActivity(dataBean.getParent_comment().getImage_list().get(0).getUrl());
                    break;
                case R.id.parPlayImg:
                    if (dataBean == null) return;
                    skipPlayVideoActivity(dataBean.getParent_comment().getVideo_url());
                    break;
            }
        }

        /**
         * Opens the full-size image view, passing the picture under the path extra.
         */
        private void skipIconActivity(String path) {
            Intent intent = new Intent(context, IconActivity.class);
            intent.putExtra("path", path);
            context.startActivity(intent);
        }

        /**
         * Starts playback, passing the URL and an empty title as extras.
         */
        private void skipPlayVideoActivity(String url) {
            Intent intent = new Intent(context, PlayVideoActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "");
            context.startActivity(intent);
        }
    }

    /**
     * Post header that shows the title, author, time, and a read count written as the view string,
     * a space and the number.
     */
    private class ImgHeaderHolder extends RecyclerView.ViewHolder {
        private TextView titleTv;
        private TextView contentTv;
        private CircleImageView iconImg;
        private TextView nickTv;
        private TextView timeTv;
        private TextView viewTv;

        public ImgHeaderHolder(@NonNull View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.titleTv);
            timeTv = itemView.findViewById(R.id.timeTv);
            nickTv = itemView.findViewById(R.id.nickTv);
            viewTv = itemView.findViewById(R.id.viewTv);
            contentTv = itemView.findViewById(R.id.contentTv);
            iconImg = itemView.findViewById(R.id.iconImg);
        }

        private void setData(PostListBean.DataBean.ListBean data) {
            titleTv.setText(data.getTitle());
            Glide.with(context).load(data.getAvatar()).into(iconImg);
            nickTv.setText(data.getNickname());
            timeTv.setText(TimeUtil.getDataString(context, data.getCreated()));
            viewTv.setText(context.getResources().getString(R.string.view) + " " + data.getRead());
            // Content is only made visible when present; empty content leaves contentTv as it
            // already was.
            if (!TextUtils.isEmpty(data.getContent())) {
                contentTv.setVisibility(View.VISIBLE);
                contentTv.setText(data.getContent());
            }
        }
    }

    /**
     * One image from a post, with an optional caption.
     */
    private class ImgContentHolder extends RecyclerView.ViewHolder {
        private TextView contentTv;
        private ImageView imageView;
        private TextView contentTv_2;
        private ProgressBar progressBar;

        public ImgContentHolder(@NonNull View itemView) {
            super(itemView);
            contentTv = itemView.findViewById(R.id.contentTv);
            contentTv_2 = itemView.findViewById(R.id.contentTv_2);
            imageView = itemView.findViewById(R.id.img);
            progressBar = itemView.findViewById(R.id.progressBar);
        }

        /**
         * A non-empty URL shows the progress bar and the image sized from the screen width, and a
         * tap opens the image in IconActivity; an empty URL hides both. The caption shows only
         * when present.
         */
        private void setData(PostListBean.DataBean.ListBean.ImageListBean data) {
            if (data == null) return;
            String imgPath = data.getUrl();
            if (!TextUtils.isEmpty(imgPath)) {
                progressBar.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                Pair<Integer, Integer> wh = MBitmapUtil.getImageViewWH(screenWH.x, data.getWidth(), data.getHeight());
                MBitmapUtil.displayImg(context, wh.first, wh.second, imgPath, imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, IconActivity.class);
                        intent.putExtra("path", imgPath);
                        context.startActivity(intent);
                    }
                });
            } else {
                progressBar.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
            }
            String con = data.getContent();
            if (!TextUtils.isEmpty(con)) {
                contentTv_2.setText(con);
                contentTv_2.setVisibility(View.VISIBLE);
            } else {
                contentTv_2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Callbacks for reply and message taps on comment rows; post rows never call them.
     */
    public interface CommentListener {
        /**
         * position is the row index saved when the row was bound.
         */
        void onClickReplay(int position, PostCommentBean.DataBean bean);

        void onClickMessage(PostCommentBean.DataBean bean);
    }
}
