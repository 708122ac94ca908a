/*
 * A compound view that inflates a label and an image into itself and sets a font from the app's
 * assets on the label. setData fills both, with Glide loading the image from a URL.
 */
package com.briritix.wozhua.custom.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briritix.wozhua.R;

public class HomeView extends RelativeLayout {

    private Context context;
    private TextView tv;
    private ImageView img;

    public HomeView(Context context) {
        super(context);
        this.context = context;
        layout();
    }

    public HomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        layout();
    }

    private void layout() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated layout directly to this RelativeLayout,
        // so the returned view is this layout and the lookups below find its children.
        View view = layoutInflater.inflate(R.layout.home_view_layout, this);

        tv = view.findViewById(R.id.tv);
        // The font is loaded from assets again on every construction of this view.
        tv.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/AvenirNext-Medium.ttf"));
        img = view.findViewById(R.id.img);
    }

    public void setData(String text, String url){
        tv.setText(text);
        // Glide ties the load to the given context's lifecycle and replaces whatever the image
        // showed before.
        Glide.with(context).load(url).into(img);
    }

}
