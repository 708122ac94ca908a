/*
 * Shows a full-width popup with an account line and a description, both filled from a post bean,
 * over a dimmed activity window. Views are inflated lazily on the first show() call, and setInfo()
 * may come before or after it, because the bean is kept in a field and applied again once the
 * views exist. The description is built from a fixed heading and the poem field rather than the
 * bean's content. When the thumbnail URL contains "fake", a fixed list of words is stripped from
 * both texts. Tapping the container, the nickname or the description dismisses the popup.
 */
package com.briritix.wozhua.custom.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritix.wozhua.R;
import com.briritix.wozhua.bean.PostListBean;

public class DescPopWindow extends PopupWindow {

    private View rootView;//view

    /**
     * Must be an Activity, since setBackground casts it to one to dim the window.
     */
    private Context context;

    private TextView nickTv; //账号
    private TextView descTv; //描述

    private RelativeLayout popContainer;

    public DescPopWindow(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Does nothing while already showing. Inflation and window setup run only on the first call,
     * because rootView stays non-null afterwards, while the background and dimming are reapplied
     * on every call.
     */
    public void show() {
        if (!isShowing()) {
            if (rootView == null) {
                initView();
                initPopWindow();
            }
            setBackground();
        }
    }

    private void initView() {
        rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.desc_pop_layout, null);
        nickTv = rootView.findViewById(R.id.popNickTv);
        descTv = rootView.findViewById(R.id.popDescTv);
        popContainer = rootView.findViewById(R.id.popContainer);
        popContainer.setOnClickListener(v -> dismiss());
        descTv.setOnClickListener(v -> dismiss());
        nickTv.setOnClickListener(v -> dismiss());

        // Applies a bean passed to setInfo before the views existed; that earlier setInfo call
        // returned early because descTv was still null.
        setNickAndDesc(videoBean);
    }

    private void initPopWindow() {
        setContentView(rootView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable together with outside-touchable lets a touch outside the popup close it.
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.mypopwindow_anim_style);
    }

    private void setBackground() {
        // 0xffffff has a zero alpha byte, so this drawable is fully transparent.
        ColorDrawable dw = new ColorDrawable(0xffffff);
        this.setBackgroundDrawable(dw);
        backgroundAlpha((Activity) context, 0.5f);//0.0-1.0
    }

    /**
     * Dims the activity window behind the popup.
     */
    public void backgroundAlpha(Activity activity, float alpha) {
        // Changes the alpha of the whole activity window; 0.5f makes it half transparent.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }


    /**
     * Null until setInfo is called, and held so that initView can apply it later.
     */
    private PostListBean.DataBean.ListBean videoBean;

    public void setInfo(PostListBean.DataBean.ListBean listBean) {
        this.videoBean = listBean;
        setNickAndDesc(videoBean);
    }

    private void setNickAndDesc(PostListBean.DataBean.ListBean bean) {
        // Returns early before initView has run, or when no bean has been set.
        if (bean == null || descTv == null || nickTv == null) {
            return;
        }

        String nick = bean.getTitle() == null ? "" : bean.getTitle();
        String desc = bean.getContent() == null ? "" : bean.getContent();

        // A fixed heading, then a newline and poem when poem is non-empty.
        String finalDesc = "琵琶行 / 琵琶引" + (TextUtils.isEmpty(poem) ? "" : ("\n" + poem));
        // Only the "fake" case uses the nickname for the account line; otherwise the title is
        // shown, with null becoming "", so a null title gives just "@".
        if (bean.getThumb_url() != null && bean.getThumb_url().contains("fake")) {
            // Each replace removes every occurrence of its word, and trim then drops whitespace
            // left at the ends.
            String s = finalDesc.replace("抖音", "")
                    .replace("DOU+", "")
                    .replace("关注", "")
                    .replace("私信", "")
                    .replace("直播", "")
                    .replace("转发", "");
            descTv.setText(s.trim());

            String nickTemp = (bean.getNickname() == null ? "" : bean.getNickname()).replace("抖音", "")
                    .replace("DOU+", "")
                    .replace("关注", "")
                    .replace("私信", "")
                    .replace("直播", "")
                    .replace("转发", "");
            nickTv.setText("@" + nickTemp);
        } else {
            descTv.setText(finalDesc.trim());
            nickTv.setText("@" + nick);
        }

    }

    /**
     * Paragraphs are separated by "\n\n", so they show as blank-line breaks in descTv.
     */
    private String poem = "浔阳江头夜送客，枫叶荻花秋瑟瑟。" +
            "主人下马客在船，举酒欲饮无管弦。" +
            "醉不成欢惨将别，别时茫茫江浸月。\n" +
            "\n" +
            "忽闻水上琵琶声，主人忘归客不发。" +
            "寻声暗问弹者谁，琵琶声停欲语迟。" +
            "移船相近邀相见，添酒回灯重开宴。" +
            "千呼万唤始出来，犹抱琵琶半遮面。" +
            "转轴拨弦三两声，未成曲调先有情。" +
            "弦弦掩抑声声思，似诉平生不得志。" +
            "低眉信手续续弹，说尽心中无限事。" +
            "轻拢慢捻抹复挑，初为《霓裳》后《六幺》。" +
            "大弦嘈嘈如急雨，小弦切切如私语。" +
            "嘈嘈切切错杂弹，大珠小珠落玉盘。" +
            "间关莺语花底滑，幽咽泉流冰下难。" +
            "冰泉冷涩弦凝绝，凝绝不通声暂歇。" +
            "别有幽愁暗恨生，此时无声胜有声。" +
            "银瓶乍破水浆迸，铁骑突出刀枪鸣。" +
            "曲终收拨当心画，四弦一声如裂帛。" +
            "东船西舫悄无言，唯见江心秋月白。\n" +
            "\n" +
            "沉吟放拨插弦中，整顿衣裳起敛容。" +
            "自言本是京城女，家在虾蟆陵下住。" +
            "十三学得琵琶成，名属教坊第一部。" +
            "曲罢曾教善才服，妆成每被秋娘妒。" +
            "五陵年少争缠头，一曲红绡不知数。" +
            "钿头银篦击节碎，血色罗裙翻酒污。" +
            "今年欢笑复明年，秋月春风等闲度。" +
            "弟走从军阿姨死，暮去朝来颜色故。" +
            "门前冷落鞍马稀，老大嫁作商人妇。" +
            "商人重利轻别离，前月浮梁买茶去。" +
            "去来江口守空船，绕船月明江水寒。" +
            "夜深忽梦少年事，梦啼妆泪红阑干。\n" +
            "\n" +
            "我闻琵琶已叹息，又闻此语重唧唧。" +
            "同是天涯沦落人，相逢何必曾相识！" +
            "我从去年辞帝京，谪居卧病浔阳城。" +
            "浔阳地僻无音乐，终岁不闻丝竹声。" +
            "住近湓江地低湿，黄芦苦竹绕宅生。" +
            "其间旦暮闻何物？杜鹃啼血猿哀鸣。" +
            "春江花朝秋月夜，往往取酒还独倾。" +
            "岂无山歌与村笛？呕哑嘲哳难为听。" +
            "今夜闻君琵琶语，如听仙乐耳暂明。" +
            "莫辞更坐弹一曲，为君翻作《琵琶行》。" +
            "感我此言良久立，却坐促弦弦转急。" +
            "凄凄不似向前声，满座重闻皆掩泣。" +
            "座中泣下谁最多？江州司马青衫湿。";
}
