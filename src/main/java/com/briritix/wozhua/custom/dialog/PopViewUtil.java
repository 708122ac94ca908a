/*
 * Builds an animated match result inside a `RelativeLayout`. `match()` adds up to five `MatchView`
 * icons at fixed spots scaled to the screen, then optionally a caption naming the pet. `getXY`
 * gives each slot's top-left corner from the device's real screen size. Two animator helpers fade
 * each view in one after another, and the icons also pulse in scale. A tap on an icon hands its
 * list entry to the caller's `ViewClickCallBack`.
 */
package com.briritix.wozhua.custom.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nim.uikit.custom.request.bean.MatchPetBean;
import com.briritix.wozhua.R;
import com.briritix.wozhua.custom.widget.MatchView;

import java.util.List;
import java.util.Locale;

public class PopViewUtil {
    public static void match(Context context, RelativeLayout relativeLayout, String name,
                             String native_name, final List<MatchPetBean.DataBean.MlistBean> list,
                             final ViewClickCallBack viewClickCallBack) {
        // A layout that already has children is left as it is, so repeated calls do not stack a
        // second set of icons.
        if (relativeLayout.getChildCount() > 0) {
            return;
        }
        // `context` must be an `Activity`. `getRealSize` includes the system bars, so positions
        // are relative to the full physical screen.
        Display defaultDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getRealSize(point);

        int width = point.x;
        int height = point.y;

        // At most five icons are shown because `getXY` defines only five slots. A list of 8 shows
        // its first 5, a list of 3 shows 3, and an empty list shows none.
        int count = list.size() <= 5 ? list.size() : 5;
        for (int i = 0; i < count; i++) {
            MatchView matchView = new MatchView(context);
            final Point xy = getXY(width, height, i);
            // The first entry gets the larger centre icon (width/4, 270 px on a 1080-wide screen);
            // the rest get width/6 (180 px).
            int iconWidth = width / 6;
            if (i == 0) {
                iconWidth = width / 4;
            }
            matchView.setX(xy.x);
            matchView.setY(xy.y);

            matchView.setIconWidth(iconWidth);
            String avatar = list.get(i).getAvatar();
            matchView.setData(list.get(i).getNickname(), avatar);
            relativeLayout.addView(matchView);
            final int finalI = i;
            matchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is read when the tap happens, so it must still hold index `finalI`
                    // at that moment.
                    viewClickCallBack.onClickListener(list.get(finalI));
                }
            });
            // Staggers the icons by 600 ms each: icon 0 uses 600 ms and icon 4 uses 3000 ms.
            startObjectAnimatorAnim(matchView, (i + 1) * 600);

        }
        //显示名字
        if (!TextUtils.isEmpty(name) && !name.equals("Non-animal")) {
            TextView textView = new TextView(context);
            textView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setPadding(200, 100, 200, 100);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(18);
            // Places the caption below the screen centre; on 1080x1920 it starts at y = 960 + 180
            // = 1140.
            textView.setY(height / 2 + width / 6);
            String yourPet = context.getResources().getString(R.string.yourPetIs);
            // Only a device language whose display name is English gets the English name after a
            // space; any other language gets `native_name` appended directly.
            if (Locale.getDefault().getDisplayLanguage().equals("English")) {
                textView.setText(yourPet + " " + name);

            } else {
                textView.setText(yourPet + native_name);
            }
            textView.setGravity(Gravity.CENTER);
            relativeLayout.addView(textView);
            // Timed to follow the last icon: with five icons the caption stays hidden for 3600 ms,
            // then fades in over another 3600 ms.
            showName(textView, (count + 1) * 600);

        }

    }

    private static void showName(View view, long duration) {
        ObjectAnimator holdAnim = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 0.0f);
        ObjectAnimator showAnim = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        AnimatorSet animatorSet1 = new AnimatorSet();
        // `setDuration` on the set applies to each child, so the view is held at alpha 0 for
        // `duration` ms and then fades to 1 over another `duration` ms.
        animatorSet1.setDuration(duration);
        animatorSet1.playSequentially(holdAnim, showAnim);
        animatorSet1.start();
    }

    private static void startObjectAnimatorAnim(View view, long startDelay) {
        ObjectAnimator holdAnim = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 0.0f);
        ObjectAnimator showAnim = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        AnimatorSet animatorSet1 = new AnimatorSet();
        // This is the same hold-then-fade: icon 1 (`startDelay` 1200) is invisible for 1200 ms and
        // fades in over the next 1200 ms.
        animatorSet1.setDuration(startDelay);
        animatorSet1.playSequentially(holdAnim, showAnim);
        animatorSet1.start();

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "scaleX", 0.7f, 1f);
        // Four repeats in `REVERSE` mode give five 2000 ms runs, 0.7 to 1 and back. The pulse
        // therefore lasts 10 s and ends on the fifth run at full size.
        objectAnimator.setRepeatCount(4);
        objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(view, "scaleY", 0.7f, 1f);
        objectAnimatorY.setRepeatCount(4);
        objectAnimatorY.setRepeatMode(ObjectAnimator.REVERSE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(objectAnimator).with(objectAnimatorY);
        animatorSet.setDuration(2000);
        // The pulse starts at the same moment as the fade-in.
        animatorSet.setStartDelay(startDelay);
        animatorSet.start();
    }

    /**
     * The returned coordinates are top-left corners used with `setX`/`setY`. Slots 2 and 3 sit
     * above the centre icon, and slots 1 and 4 sit to its sides, slightly higher.
     */
    private static Point getXY(int width, int height, int position) {
        // Example on 1080x1920 (icon widths 270 and 180), using integer division: 0 → (405, 825), 1 →
        // (148, 780), 2 → (312, 555), 3 → (588, 555), 4 → (752, 780). Any other position gives (0,
        // 0).
        int centerIconWidth = width / 4;
        int iconWidth = width / 6;
        int x = 0;
        int y = 0;
        switch (position) {
            case 0:
                x = width / 2 - centerIconWidth / 2;
                y = height / 2 - centerIconWidth / 2;
                break;
            case 1:
                x = width / 5 - iconWidth / 2 + iconWidth / 8;
                y = height / 2 - iconWidth;
                break;
            case 2:
                x = width / 5 * 2 - iconWidth / 2 - iconWidth / 6;
                y = height / 2 - centerIconWidth / 2 - iconWidth / 2 - iconWidth;
                break;
            case 3:
                x = width / 5 * 3 - iconWidth / 2 + iconWidth / 6;
                y = height / 2 - centerIconWidth / 2 - iconWidth / 2 - iconWidth;
                break;
            case 4:
                x = width / 5 * 4 - iconWidth / 2 - iconWidth / 8;
                y = height / 2 - iconWidth;
                break;
        }
        return new Point(x, y);
    }


    public interface ViewClickCallBack {
        void onClickListener(MatchPetBean.DataBean.MlistBean bean);
    }
}
