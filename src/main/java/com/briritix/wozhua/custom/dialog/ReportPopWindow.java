/*
 * A bottom popup that lets the user pick one of six localized report reasons and send it as a
 * report on the item set through setInfo, along with the stored login token. The first show
 * inflates the list and configures the window once. Later shows reuse that view and only re-apply
 * the transparent background and dim the host activity. Tapping a reason calls post. Post answers
 * with a local failure toast when no token was found; otherwise it sends the request and dismisses
 * only on a zero result code.
 */
package com.briritix.wozhua.custom.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.briritix.wozhua.R;
import com.briritix.wozhua.bean.NormalPostBean;
import com.briritix.wozhua.bean.UserInfoBean;
import com.briritix.wozhua.request.RetrofitCallBackSin;
import com.briritix.wozhua.request.RetrofitTopicManager;
import com.briritix.wozhua.util.SpUtil;

public class ReportPopWindow extends PopupWindow {

    private View rootView;
    private Context context;
    private ListView listView;
    /**
     * Id of the item to report; it stays 0 unless setInfo is called before a reason is picked.
     */
    private int id;
    /**
     * Login token read once in initView; it stays null when no user info or an empty token is
     * stored, which makes every post fail locally without a request.
     */
    private String session;
    private static String[] reasons;

    public ReportPopWindow(Context context) {
        super(context);
        this.context = context;
    }

    public void setInfo(int id) {
        this.id = id;
    }

    /**
     * Building happens only once, keyed on rootView being null; this method prepares and dims but
     * does not itself place the popup on screen.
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

    private void initReason() {
        // The order here is the order of rows in the list, so a tapped position indexes straight
        // back into this array; the localized text, not the index, is what gets sent.
        reasons = new String[]{context.getResources().getString(R.string.violationLaws)
                , context.getResources().getString(R.string.unAd)
                , context.getResources().getString(R.string.bloodyViolence)
                , context.getResources().getString(R.string.attacks)
                , context.getResources().getString(R.string.rumor)
                , context.getResources().getString(R.string.otherViolation)};
    }

    private void initView() {
        initReason();

        UserInfoBean.DataBean userInfo = SpUtil.getInstance(context).getUserInfo();
        if (userInfo != null) {
            final String my_token = userInfo.getMy_token();
            if (!TextUtils.isEmpty(my_token)) {
                this.session = my_token;
            }
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.report_pop_layout, null);
        listView = rootView.findViewById(R.id.reasonListView);
        ArrayAdapter adapter = new ArrayAdapter<String>(context, R.layout.report_item, reasons);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id parameter of this callback is the list row id and shadows the field; post
                // still reads the field set through setInfo.
                post(reasons[position]);
            }
        });

        TextView cancelTv = rootView.findViewById(R.id.cancelTv);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initPopWindow() {
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.mypopwindow_anim_style);
    }


    /**
     * Requires the context given to the constructor to be an Activity, or the cast in the next
     * call throws.
     */
    private void setBackground() {
        setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        backgroundAlpha((Activity) context, 0.5f);
    }

    public void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // An alpha of 0.5 leaves the host window at half opacity while the popup is up.
        lp.alpha = bgAlpha; //0.0-1.0
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }


    private void post(String reason) {
        if (TextUtils.isEmpty(session)) {
            Toast.makeText(context, R.string.reportFalse, Toast.LENGTH_SHORT).show();
            return;
        }

        RetrofitTopicManager.getInstance().reportPostComment(id, session, reason, new RetrofitCallBackSin<NormalPostBean>() {
            @Override
            public void onResponse(NormalPostBean normalPostBean, Throwable throwable) {
                // Success means a non-null body with code 0; a null body or any other code shows
                // the failure toast and leaves the popup open, so another reason can be tried.
                if (normalPostBean != null && normalPostBean.getCode() == 0) {
                    Toast.makeText(context, R.string.reportSuccess, Toast.LENGTH_SHORT).show();
                    dismiss();
                } else {
                    Toast.makeText(context, R.string.reportFalse, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
