/*
 * Input-panel action that sends an image or a video after another screen has produced one. onClick
 * does nothing, and everything happens in onActivityResult. Request code 4 routes the result
 * intent through SendImageHelper into an image message. Request code 1 hands it to a lazily
 * created VideoMessageHelper, whose callback probes the file with MediaPlayer for duration and
 * size before building a video message. Both message kinds use the chat-room builder when the
 * container's session is a chat room and the normal builder otherwise, then go through
 * sendMessage.
 */
package com.netease.nim.uikit.custom.weidget;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.helper.SendImageHelper;
import com.netease.nim.uikit.business.session.helper.VideoMessageHelper;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public class ShotPicVideoAction extends BaseAction {
    private static final int TAKE_PHOTO_REQUEST_CODE = 0x79;
    private static final int TAKE_VIDEO_REQUEST_CODE = 0x7A;

    private VideoMessageHelper videoMessageHelper;


    public ShotPicVideoAction() {
        this(R.drawable.nim_message_plus_video_selector, R.string.input_panel_shot);
    }

    protected ShotPicVideoAction(int iconResId, int titleId) {
        super(iconResId, titleId);
    }

    @Override
    public void onClick() {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these two request codes are handled. resultCode is not checked, so a result without
        // data reaches the handlers and must be tolerated there.
        if (requestCode == 4){
            onPickImageActivityResult(requestCode, data);
        } else if (requestCode == 1){
            videoHelper().onCaptureVideoResult(data);
        }
    }


    private void onPickImageActivityResult(int requestCode, Intent data) {
        // A missing intent, e.g. from a cancelled pick, produces an error toast and no message.
        if (data == null) {
            ToastHelper.showToastLong(getActivity(), R.string.picker_image_error);
            return;
        }

        sendImageAfterSelfImagePicker(data);
    }

    private void sendImageAfterSelfImagePicker(final Intent data) {
        SendImageHelper.sendImageAfterSelfImagePicker(getActivity(), data, new SendImageHelper.Callback() {
            @Override
            public void sendImage(File file, boolean isOrg) {
                // The isOrg flag from the helper is not used. Every picked file is sent the same
                // way through onPicked.
                onPicked(file);
            }
        });
    }

    protected void onPicked(File file) {
        IMMessage message = null;
        // A missing container falls through to the normal message builder with getSessionType.
        if (getContainer() != null && getContainer().sessionType == SessionTypeEnum.ChatRoom) {
            message = ChatRoomMessageBuilder.createChatRoomImageMessage(getAccount(), file, file.getName());
        } else {
            message = MessageBuilder.createImageMessage(getAccount(), getSessionType(), file, file.getName());
        }
        sendMessage(message);
    }


    private void initVideoMessageHelper() {
        videoMessageHelper = new VideoMessageHelper(getActivity(), new VideoMessageHelper.VideoMessageHelperListener() {
            @Override
            public void onVideoPicked(File file, String coverPath) {
                // The zero defaults are sent when the file cannot be opened as media, so the
                // message still goes out without metadata.
                long duration = 0;
                int width = 0;
                int height = 0;

                MediaPlayer mp = getVideoMediaPlayer(file);
                if (mp != null) {
                    duration = mp.getDuration();
                }

                if (mp != null) {
                    height = mp.getVideoHeight();
                }

                if (mp != null) {
                    width = mp.getVideoWidth();
                    // The player exists only to read metadata. It is released after the last read,
                    // which is why the three reads are split across separate null checks.
                    mp.release();
                }

                IMMessage message;
                if (getContainer() != null && getContainer().sessionType == SessionTypeEnum.ChatRoom) {
                    message = ChatRoomMessageBuilder.createChatRoomVideoMessage(getAccount(), file, duration, width, height, coverPath);
                } else {
                    message = MessageBuilder.createVideoMessage(getAccount(), getSessionType(), file, duration, width, height, coverPath);
                }
                sendMessage(message);
            }
        });
    }

    /**
     * The helper is built on first use, so getActivity is read only when a video result actually
     * arrives.
     */
    private VideoMessageHelper videoHelper() {
        if (videoMessageHelper == null) {
            initVideoMessageHelper();
        }
        return videoMessageHelper;
    }

    private MediaPlayer getVideoMediaPlayer(File file) {
        try {
            // MediaPlayer.create returns null when the file cannot be prepared, and any exception
            // is also turned into null. Callers therefore only need a null check.
            return MediaPlayer.create(getActivity(), Uri.fromFile(file));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
