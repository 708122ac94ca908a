/*
 * Edits the signed-in user's nickname and avatar. After read-storage permission is granted, it
 * shows the saved nickname and an avatar that can be a bundled "tx_" resource name, a local file
 * path or a remote address. A gallery pick is copied into the app's files directory. Pressing
 * finish compares the entered values with the stored ones: a changed nickname is uploaded first,
 * and on success the avatar upload follows when the avatar also changed. Each successful upload
 * rewrites the cached user JSON in SpUtil and posts an EventBus message, type 2 for the nickname
 * and type 1 for the avatar, while the loading dialog covers the requests.
 */
package com.briritix.wozhua.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.netease.nim.uikit.custom.bean.EventMessage;
import com.netease.nim.uikit.custom.util.FriendsAvatarUtil;
import com.briritix.wozhua.R;
import com.briritix.wozhua.bean.UpLoadAvatar;
import com.briritix.wozhua.bean.UploadNick;
import com.briritix.wozhua.bean.UserInfoBean;
import com.briritix.wozhua.request.RetrofitCallback;
import com.briritix.wozhua.request.RetrofitManager;
import com.briritix.wozhua.util.FileUtil;
import com.briritix.wozhua.util.ImageUriPathUtil;
import com.briritix.wozhua.util.PermissionUtils;
import com.netease.nim.uikit.custom.util.RandomUtil;
import com.briritix.wozhua.util.SpUtil;
import com.briritix.wozhua.util.StatusBar;
import com.yanzhenjie.permission.AndPermission;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

public class EditActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private TextView finishTV;
    private ImageView backImg;
    private RelativeLayout editContainer, iconContainer;
    private CircleImageView iconImg;
    private EditText editNickEdt;
    /**
     * Files-directory path of the copied gallery image. It stays null until a pick returns data.
     */
    private String newAvatarPath;
    /**
     * Starting avatar value. It is used to detect a change and to reload the old image when an
     * upload fails.
     */
    private String oldAvatar;
    /**
     * Stays null when no user info is stored.
     */
    private String userId;
    private SpUtil spUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBar.setWindowStatusColor(this, "#FAF7FF");
        setContentView(R.layout.activity_edit);
        String[] permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
        PermissionUtils.applicationPermissions(this, new PermissionUtils.PermissionListener() {
            @Override
            public void onSuccess(Context context) {
                initView();
                initIcon();
                setListener();
            }

            @Override
            public void onFailed(Context context) {
                if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                    AndPermission.with(context).runtime().setting().start();
                }
                finish();
            }
        }, permissions);
    }

    private void initView() {
        spUtil = SpUtil.getInstance(this);
        String nick = "";
        if (spUtil.getUserInfo() != null) {
            userId = spUtil.getUserInfo().getUserid() + "";
            nick = spUtil.getUserInfo().getNickname();
        }
        editContainer = findViewById(R.id.editContainer);
        finishTV = findViewById(R.id.finishTv);
        iconContainer = findViewById(R.id.iconContainer);
        iconImg = findViewById(R.id.chooseIconImg);
        editNickEdt = findViewById(R.id.editNickEdt);
        backImg = findViewById(R.id.backImg);
        editNickEdt.setText(nick);
    }

    private void initIcon() {
        // Lookup order is the avatar_path preference, then the avatar in the stored user info,
        // then a random bundled avatar. The random avatar is saved into the files directory, and
        // its path is recorded in avatar_path.
        SpUtil spUtil = SpUtil.getInstance(this);
        String oldIcon = spUtil.getStringValue("avatar_path", null);
        if (TextUtils.isEmpty(oldIcon)) {
            UserInfoBean.DataBean bean = spUtil.getUserInfo();
            if (bean != null) {
                oldIcon = bean.getAvatar();
                if (TextUtils.isEmpty(oldIcon)) oldIcon = "";
            }
            if (TextUtils.isEmpty(oldIcon)) {
                // In this run oldIcon keeps the random name while avatar_path gets the file path,
                // so later runs load the saved file.
                oldIcon = RandomUtil.getRandomAvatar();
                FileUtil.saveImage(RandomUtil.getAvatarIdByName(oldIcon), oldIcon, this);
                spUtil.setStringValue("avatar_path", getFilesDir() + "/" + oldIcon);
            }
        }
        // Names starting with "tx_" are turned into resource ids. Any other string, a path or an
        // address, goes to Glide as is. Every empty case above has already been replaced, so
        // oldIcon is non-empty here.
        if (oldIcon.startsWith("tx_")) {
            int resId = RandomUtil.getAvatarIdByName(oldIcon);
            Glide.with(this).load(resId).into(iconImg);
        } else {
            Glide.with(this).load(oldIcon).into(iconImg);
        }
        oldAvatar = oldIcon;
    }

    private void setListener() {
        finishTV.setOnClickListener(this);
        backImg.setOnClickListener(this);
        iconContainer.setOnClickListener(this);
        editContainer.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iconContainer:
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setType("image/*");
                // Request code 100 is the one onActivityResult checks.
                startActivityForResult(pickIntent, 100);
                break;
            case R.id.backImg:
                finish();
                break;
            case R.id.finishTv:
                String nick = editNickEdt.getText().toString();
                if (TextUtils.isEmpty(nick)) {
                    Toast.makeText(this, R.string.inputNick, Toast.LENGTH_SHORT).show();
                    return;
                }
                onLoading(true);
                // The avatar counts as changed only if a pick set newAvatarPath and it differs
                // from the starting value.
                boolean isCheckIcon = !TextUtils.isEmpty(newAvatarPath) && !newAvatarPath.equals(oldAvatar);
                boolean isNickChange = false;
                // Without stored user info the nickname never counts as changed.
                UserInfoBean.DataBean bean = SpUtil.getInstance(this).getUserInfo();
                if (bean != null) {
                    if (!nick.equals(bean.getNickname())) {
                        isNickChange = true;
                    }
                }
                if (isCheckIcon && isNickChange) {//头像和昵称都修改
                    // Only the nickname is sent here; postNick calls postAvatar after its own
                    // success, so the two uploads run one after the other.
                    postNick(true, nick);
                } else if (isCheckIcon && !isNickChange) {//头像修改
                    postAvatar();
                } else if (!isCheckIcon && isNickChange) {//昵称修改
                    postNick(false, nick);
                } else if (!isCheckIcon && !isNickChange) {
                    // Nothing changed, so the screen just closes.
                    finish();
                }
                break;
        }
    }

    /**
     * 从相册获取的图片,借助Glide在ImageView上显示
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        if (requestCode == 100) {
            Uri uri = data.getData();
            String path = ImageUriPathUtil.getPathFromUri(this, uri);
            Log.e("tag", "path=" + path);
            // Shows the pick right away from its Uri and falls back to tx_2 if loading fails.
            Glide.with(this).load(uri).error(R.mipmap.tx_2).into(iconImg);
            // Reads the whole picked file into memory before it is written out again.
            byte[] buffer = FileUtil.readExternalFile(path);
            // Only the last path segment is kept, e.g. "/storage/emulated/0/DCIM/a.jpg" becomes
            // "a.jpg" and then "<files dir>/a.jpg". A file of the same name there
            // is overwritten.
            String[] imgPart = path.split("[/]");
            String fileName = imgPart[imgPart.length - 1];
            FileUtil.writeContentToPackageFile(this, fileName, buffer);
            newAvatarPath = getFilesDir() + "/" + fileName;
        }
    }

    /**
     * 上传用户名
     */
    private void postNick(boolean isCheckIcon, String newNick) {
        // On success it stores the new nickname in the user_data JSON, posts a type-2 event with
        // the nickname, and then either starts the avatar upload or closes the screen. On a
        // rejected status or a failed request it hides the loading dialog and shows a toast.
        RetrofitManager.getInstance().uploadNick(userId, newNick, new RetrofitCallback<UploadNick>() {
            @Override
            public void onSuccess(UploadNick nick) {
                if (nick != null && nick.isStatus()) {
                    if (spUtil.getUserInfo() != null) {
                        UserInfoBean.DataBean bean = spUtil.getUserInfo();
                        bean.setNickname(newNick);
                        spUtil.setStringValue("user_data", new Gson().toJson(bean));
                    }
                    EventBus.getDefault().post(new EventMessage(2, newNick));
                    // The loading dialog stays up during the chained upload; postAvatar hides it.
                    if (isCheckIcon) {
                        postAvatar();
                    } else {
                        finish();
                    }
                } else {
                    onLoading(false);
                    Toast.makeText(EditActivity.this, "failure", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure() {
                onLoading(false);
                Toast.makeText(EditActivity.this, "failure", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 上传用户头像
     */
    private void postAvatar() {
        // Callers reach this only when isCheckIcon is true, so newAvatarPath is set.
        if (newAvatarPath != null) {
            RetrofitManager.getInstance().uploadAvatar(EditActivity.this, newAvatarPath, userId, new RetrofitCallback<UpLoadAvatar>() {
                @Override
                public void onSuccess(UpLoadAvatar avatar) {
                    onLoading(false);
                    if (avatar != null && avatar.getData() != null) {
                        // The server address goes into user_data and avatar_net, and the local
                        // copy's path goes into avatar_path. The type-1 event carries that local
                        // path.
                        String remoteAvatar = avatar.getData().getAvatar(); //网络头像
                        //更新SP里的头像
                        UserInfoBean.DataBean bean = spUtil.getUserInfo();
                        // Requires stored user info.
                        bean.setAvatar(remoteAvatar);
                        spUtil.setStringValue("user_data", new Gson().toJson(bean));  //更新自身的用户信息
                        spUtil.setStringValue("avatar_net", remoteAvatar);
                        spUtil.setStringValue("avatar_path", newAvatarPath); //更新头像信息
                        // Also saves a separate per-user JSON entry under the account's username.
                        FriendsAvatarUtil.getInstance(EditActivity.this).setOneAllUserInfo(bean.getUsername(), new Gson().toJson(bean));//追加一条单独保存用户信息的SP
                        EventMessage event = new EventMessage(1, newAvatarPath);
                        EventBus.getDefault().post(event);//通知刷新头像
                        finish();
                    } else {
                        Glide.with(EditActivity.this).load(oldAvatar).into(iconImg);//更新失败则加载旧头像
                        Toast.makeText(EditActivity.this, "failure", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure() {
                    onLoading(false);
                    Glide.with(EditActivity.this).load(oldAvatar).into(iconImg);//更新失败则加载旧头像
                    Toast.makeText(EditActivity.this, "failure", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 点击屏幕收起键盘
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the touch continue to the views' own handlers after the keyboard is
        // hidden.
        StatusBar.hideKeyboard(this);
        return false;
    }

    /**
     * true shows the inherited loading dialog without the false option passed here; false hides
     * it.
     */
    private void onLoading(boolean isLoading) {
        if (isLoading) {
            showLoading("Loading...", false);
        } else {
            endLoading();
        }
    }
}
