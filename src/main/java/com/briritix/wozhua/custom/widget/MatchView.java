/*
 * Shows a nickname next to an avatar image inflated from the match_item layout into this
 * RelativeLayout. Either constructor inflates the layout before any setter can be called. An icon
 * starting with "tx_" is turned into a bundled resource id by RandomUtil, and any other non-empty
 * icon is loaded by Glide as a path or URL.
 */
package com.briritix.wozhua.custom.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briritix.wozhua.R;
import com.netease.nim.uikit.custom.util.RandomUtil;

public class MatchView extends RelativeLayout {
    private Context context;
    private ImageView imageView;
    private TextView textView;

    public MatchView(Context context) {
        super(context);
        // The context is kept for inflation in layout() and for each later Glide.with call.
        this.context = context;
        layout();
    }

    public MatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        layout();
    }

    private void layout() {
        // With this view as the root, the layout's children are attached directly to MatchView, so
        // the returned view is this same view.
        View view = LayoutInflater.from(context).inflate(R.layout.match_item, this);
        imageView = view.findViewById(R.id.iconImg);
        textView = view.findViewById(R.id.nickTv);
    }

    public void setIconWidth(int width) {
        // Replaces the image's params with a square of the given size, dropping any rules the
        // layout gave it, so 48 makes a 48×48 box.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
        imageView.setLayoutParams(params);
    }

    public void setData(String nick, String icon) {
        textView.setText(nick);
        // For a null or empty icon only the nickname changes, and the image keeps whatever it last
        // showed.
        if (!TextUtils.isEmpty(icon)) {
            if (icon.startsWith("tx_")) {
                int resId = RandomUtil.getAvatarIdByName(icon);
                Glide.with(context).load(resId).into(imageView);
            } else {
                Glide.with(context).load(icon).into(imageView);
            }

        }
    }
}
