/*
 * Shows one comment thread. The list starts with a header row, either the parent comment or the
 * post, and replies fetched from the topic service are appended to it page by page. Startup waits
 * for camera and storage permissions. If they are granted, it reads the intent extras, builds the
 * views, wires the listeners and loads the first page; if they are denied, the screen closes.
 * Pull-to-refresh and load-more change the shared start, limit and isLoadAll paging state, and
 * tapping reply opens a popup whose picked media comes back through onActivityResult. Tapping a
 * comment that has replies opens another instance for that comment, and a type-9 EventBus message
 * bumps the reply count of the comment last replied to.
 */
package com.briritix.wozhua.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.netease.nim.uikit.custom.bean.EventMessage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.briritix.wozhua.R;
import com.briritix.wozhua.adapter.CommentAdapter;
import com.briritix.wozhua.bean.PostCommentBean;
import com.briritix.wozhua.bean.PostListBean;
import com.briritix.wozhua.custom.dialog.ReplayComPopWindow;
import com.briritix.wozhua.request.RetrofitCallBackSin;
import com.briritix.wozhua.request.RetrofitTopicManager;
import com.briritix.wozhua.stick.StickyItemDecoration;
import com.briritix.wozhua.util.PermissionUtils;
import com.briritix.wozhua.util.SpUtil;
import com.briritix.wozhua.util.StatusBar;
import com.yanzhenjie.permission.AndPermission;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChildCommentActivity extends BaseActivity implements View.OnClickListener,CommentAdapter.CommentListener, OnLoadmoreListener, OnRefreshListener, ReplayComPopWindow.LoadingCallBack {
    //子评论
    private RelativeLayout childContainer;
    private ImageView closeImg;
    private RecyclerView childRecycler;
    private CommentAdapter commentAdapter;
    private ReplayComPopWindow replayComPopWindow;
    private PostListBean.DataBean.ListBean listBean;//帖子数据
    private SmartRefreshLayout smartRefreshLayout;
    private int start = 0;
    private int limit = 20;
    /**
     * Set when a response is null or has a nonzero code. While it is true, load-more only shows a
     * toast.
     */
    private boolean isLoadAll = false;
    /**
     * Id of the comment whose replies are requested. It comes from the parComment extra, or from
     * the post when isExpandDetail is true. It must parse as an integer, because
     * getChildCommentList passes it through Integer.valueOf.
     */
    private String parentId;
    private PostCommentBean.DataBean parComBean;//父评论数据
    private PostCommentBean.DataBean clickBean;//点击的评论以便个数的变化回调
    /**
     * Adapter position of clickBean. onReceiveMsg redraws that row after a type-9 event.
     */
    private int position;

    private boolean isFromMsgCenter;//是否是从消息界面过来的用于跳转子评论

    /**
     * isFromPostPopUp is stored under the isExpandDetail key, which makes the post its own parent.
     * No parComment extra is set here, so the header row shows the post.
     */
    public static void start(Context context,PostListBean.DataBean.ListBean listBean,boolean isFromPostPopUp){
        Intent intent = new Intent(context,ChildCommentActivity.class);
        intent.putExtra("listBean", listBean);
        intent.putExtra("isExpandDetail", isFromPostPopUp);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBar.setWindowStatusTransparent(ChildCommentActivity.this);
        setContentView(R.layout.activity_child_comment);
        // Registered before the permission prompt and unregistered in onDestroy. clickBean stays
        // null until onClickReplay, so events that arrive earlier are ignored.
        EventBus.getDefault().register(this);
        String[] permission = new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        PermissionUtils.applicationPermissions(this, new PermissionUtils.PermissionListener() {
            @Override
            public void onSuccess(Context context) {
                // getData must run first because initView picks the header row from parComBean and
                // isFromMsgCenter. initView and setListener must also run before the fetch, since
                // its callback appends to commentAdapter.
                getData();
                initView();
                setListener();
                getChildCommentList();
            }

            @Override
            public void onFailed(Context context) {
                // Opens the system settings screen only when a permission was permanently denied;
                // the activity closes in either case.
                if (AndPermission.hasAlwaysDeniedPermission(context, permission)) {
                    AndPermission.with(context).runtime().setting().start();
                }
                finish();
            }
        }, permission);
    }

    private void getData() {
        Intent intent = getIntent();
        String parComment = intent.getStringExtra("parComment");
        if (!TextUtils.isEmpty(parComment)){
            // The JSON is produced by Gson in onClickMessage of a parent instance of this screen.
            parComBean = new Gson().fromJson(parComment, PostCommentBean.DataBean.class);
            parentId = parComBean.getId();
        }
        listBean = intent.getParcelableExtra("listBean");
        isFromMsgCenter = intent.getBooleanExtra("isExpandDetail", false);
        // When isExpandDetail is true, the post id replaces any id taken from parComment.
        if (isFromMsgCenter){
            parentId = listBean.getId();
        }
    }

    private void initView() {
        childContainer = findViewById(R.id.childContainer);
        closeImg = findViewById(R.id.closeImg);
        childRecycler = findViewById(R.id.childRecycler);
        childRecycler.setLayoutManager(new LinearLayoutManager(this));
        StickyItemDecoration stickyItemDecoration = new StickyItemDecoration();
        childRecycler.addItemDecoration(stickyItemDecoration);
        commentAdapter = new CommentAdapter(this);
        childRecycler.setAdapter(commentAdapter);

        // Row order is: index 0 a sticky row with "", index 1 the header, index 2 a sticky row
        // with null, then the replies from each page.
        commentAdapter.addItem(new Pair<Integer, Object>(CommentAdapter.STICK_TYPE,""));
        //如果子评论recycler的header的item不为空（其实是index为1的数据），将头部父布局展开否则显示为主贴
        if(parComBean != null && !isFromMsgCenter){
            // The parent comment gets NORMAL_MES_GONE and the post gets NORMAL_TYPE. With
            // isExpandDetail true the post is shown even when parComment was given.
            commentAdapter.addItem(new Pair<Integer, Object>(CommentAdapter.NORMAL_MES_GONE, parComBean));
        }else {
            commentAdapter.addItem(new Pair<Integer, Object>(CommentAdapter.NORMAL_TYPE, listBean));
        }

        commentAdapter.addItem(new Pair<Integer, Object>(CommentAdapter.STICK_TYPE,null));
        replayComPopWindow = new ReplayComPopWindow(this);
        replayComPopWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // 弹出时显示键盘
        replayComPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        smartRefreshLayout = findViewById(R.id.smartRefresh);
    }

    private void setListener() {
        closeImg.setOnClickListener(this);
        commentAdapter.setCommentListener(this);
        // Restores the window background alpha to 1 each time the reply popup closes.
        replayComPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                replayComPopWindow.backgroundAlpha(ChildCommentActivity.this,1);
            }
        });
        replayComPopWindow.setLoadingCallBack(this);
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadmoreListener(this);
    }

    private void getChildCommentList() {
        // With no parent id, an EMPTY_TYPE row is appended and no request is sent.
        if(TextUtils.isEmpty(parentId)){
            commentAdapter.addItem(new Pair<Integer, Object>(CommentAdapter.EMPTY_TYPE, null));
            return;
        }
        String myToken = SpUtil.getInstance(this).getUserInfo().getMy_token();
        // Integer.valueOf throws NumberFormatException unless parentId is a decimal integer
        // string.
        RetrofitTopicManager.getInstance().commentChild(myToken, Integer.valueOf(parentId), start, limit, new RetrofitCallBackSin<PostCommentBean>() {

            @Override
            public void onResponse(PostCommentBean postCommentBean, Throwable t) {
                // The Throwable is not read. A response with code 0 and zero items appends nothing
                // and leaves isLoadAll false, so later load-mores keep requesting.
                if (postCommentBean==null || postCommentBean.getCode()!=0 || commentAdapter.getData() == null || commentAdapter.getData().size() <= 0){
                    isLoadAll = true;
                    return;
                }
                // Each reply is appended after the existing rows as a NORMAL_TYPE pair.
                for (int i = 0; i < postCommentBean.getData().size(); i++) {
                    commentAdapter.addItem(new Pair<Integer, Object>(CommentAdapter.NORMAL_TYPE, postCommentBean.getData().get(i)));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.closeImg://关闭
                finish();
                break;
        }
    }

    @Override
    public void onClickReplay(int adapterPosition, PostCommentBean.DataBean dataBean) {
        // Kept so onReceiveMsg can find and redraw this row once the reply is posted.
        this.clickBean = dataBean;
        this.position = adapterPosition;
        if(replayComPopWindow == null){
            replayComPopWindow = new ReplayComPopWindow(this);
        }
        replayComPopWindow.setInfo(dataBean,listBean);
        replayComPopWindow.show();
        replayComPopWindow.showAtLocation(childContainer, Gravity.BOTTOM,0,0);
    }

    @Override
    public void onClickMessage(PostCommentBean.DataBean dataBean) {
        // A reply count of "0" opens nothing; getReply must not be null here. The new instance
        // gets parComment and the same post but no isExpandDetail, so its parentId comes from this
        // comment.
        if (dataBean.getReply().equals("0")) return;
        Intent intent = new Intent(this,ChildCommentActivity.class);
        intent.putExtra("parComment",  new Gson().toJson(dataBean));
        intent.putExtra("listBean", listBean);
        startActivity(intent);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        if (!isLoadAll){
            // start goes up by one per load-more; onRefresh resets it to 0 and clears isLoadAll.
            // finishLoadmore(1000) ends the spinner after 1000 ms, whether or not the response has
            // arrived.
            start ++;
            getChildCommentList();
            smartRefreshLayout.finishLoadmore(1000);
        }else {
            Toast.makeText(this,"没有更多评论了",Toast.LENGTH_SHORT).show();
            smartRefreshLayout.finishLoadmore();
        }

    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        start = 0;
        isLoadAll = false;
        getChildCommentList();
        // finishRefresh(1000) ends the refresh spinner after 1000 ms, whether or not the response
        // has arrived.
        smartRefreshLayout.finishRefresh(1000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage msg){
        // Type-9 messages carry the id of a comment that just got a reply. Only the comment last
        // passed to onClickReplay is counted, and its row is redrawn at the stored position, keeping
        // its row type.
        // getReply must hold an integer string.
        if (msg.getType() == 9){
            String commentId = msg.getMessage();
            if (clickBean!=null && !TextUtils.isEmpty(commentId) && clickBean.getId().equals(commentId)){
                // For example, a stored count of "3" becomes "4" before the row is redrawn.
                int currentCount = Integer.valueOf(clickBean.getReply());
                currentCount ++;
                clickBean.setReply(String.valueOf(currentCount));
                commentAdapter.update(position,new Pair<>(commentAdapter.getData().get(position).first, clickBean));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pictures or a video picked from the reply popup go back to it with their request code.
        if (data == null) {
            return;
        }
        replayComPopWindow.onActivityResult(data, requestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * startLoading and dismiss implement ReplayComPopWindow.LoadingCallBack, so the popup shows
     * and hides this activity's loading dialog.
     */
    @Override
    public void startLoading(String tips) {
        showLoading(tips,false);
    }

    @Override
    public void dismiss() {
        endLoading();
    }
}
