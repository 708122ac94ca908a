/*
 * Lets the user choose a page from a popup. A `PickerView` wheel lists `pageCount` rows labelled
 * 第N页, a label shows current/total, and four buttons report confirm, cancel, first page and last
 * page to one `OnItemClickListener`. The views are inflated and wired once, on the first `show()`.
 * Every `show()` then reapplies the current page to the label, the wheel and `index`, and dims the
 * host activity to half alpha. Pages are one-based in `curPageIndex`, and zero-based in `index`
 * and in the value passed to `onClickConfirm`.
 */
package com.briritix.wozhua.custom.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briritix.wozhua.R;

import top.defaults.view.PickerView;

public class PagePickerPopWindow extends PopupWindow {
    private Context context;
    private View rootView;
    private TextView cancelTv;
    private TextView confirmTv;
    private TextView firstPageTv;
    private TextView lastPageTv;
    private PickerView pickerView;
    private TextView curPageTv;
    /**
     * Zero-based wheel row that `onClickConfirm` reports; `show()` and the selection listener keep
     * it in step with the wheel.
     */
    private int index;
    private int pageCount;
    /**
     * One-based page number used for the label; the constructor starts it at page 1.
     */
    private int curPageIndex;

    /**
     * `context` is cast to `Activity` when the background is set, so the caller must pass an
     * `Activity`.
     */
    public PagePickerPopWindow(Context context, int pageCount) {
        super(context);
        this.context = context;
        this.pageCount = pageCount;
        curPageIndex = 1;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * Takes a zero-based index and stores it one-based. For example, `setCurPageIndex(2)` makes
     * `curPageIndex` 3, and the next `show()` labels 3/`pageCount` and selects wheel row 2.
     */
    public void setCurPageIndex(int index) {
        curPageIndex = index + 1;
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        // initView must run before setData and setListener, because both use the views it looks up.
        if (rootView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.custom_pop, null);
            initView();
            setData();
            initPopWindow();
            setListener();
        }
        // This is rewritten on every show, so a later setCurPageIndex or setPageCount still
        // reaches the label after the first show; the wheel and index follow the same page.
        curPageTv.setText(curPageIndex + "/" + pageCount);
        index = curPageIndex - 1;
        pickerView.setSelectedItemPosition(index);
        setBackground();
    }

    private void initView() {
        cancelTv = rootView.findViewById(R.id.cancelTv);
        confirmTv = rootView.findViewById(R.id.confirmTv);
        firstPageTv = rootView.findViewById(R.id.firstPageTv);
        lastPageTv = rootView.findViewById(R.id.lastPageTv);
        pickerView = rootView.findViewById(R.id.pickerView);
        curPageTv = rootView.findViewById(R.id.curPageTv);
    }

    /**
     * 设置滚轴相关数据
     */
    private void setData() {
        final PickerView.Adapter adapter = new PickerView.Adapter() {
            @Override
            public int getItemCount() {
                // Reads the field at call time rather than a captured value, so it reflects the
                // latest `setPageCount`; with `pageCount` 0 the wheel has no rows.
                return pageCount;
            }

            @Override
            public PickerView.PickerItem getItem(final int index) {
                return new PickerView.PickerItem() {
                    @Override
                    public String getText() {
                        // Rows are labelled one-based: row 0 reads 第1页, row 9 reads 第10页.
                        return "第" + (index + 1) + "页";
                    }
                };
            }
        };

        pickerView.setAdapter(adapter);
        pickerView.setOnSelectedItemChangedListener(new PickerView.OnSelectedItemChangedListener() {
            @Override
            public void onSelectedItemChanged(PickerView view, int oldPosition, int position) {
                // Rebuilds the label from the new row; for example, moving to row 4 of 12 shows
                // 5/12.
                curPageTv.setText((position + 1) + "/" + adapter.getItemCount());
                // show() sets index to setCurPageIndex's row, so confirming without scrolling
                // reports the page shown; scrolling changes it here.
                index = position;
            }
        });
    }


    private void setListener() {
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the zero-based row, not a page number, so confirming on 第3页 passes 2.
                // None of these four handlers checks for null, so the listener must be set before
                // any button can be tapped.
                onItemClickListener.onClickConfirm(index);

            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onClickCancel();

            }
        });

        firstPageTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onClickFirstPage();
            }
        });

        lastPageTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onClickLastPage();
            }
        });
    }

    private void initPopWindow() {
        setContentView(rootView);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.mypopwindow_anim_style);   //popwindow出现和消失动画
    }

    private void setBackground() {
        ColorDrawable dw = new ColorDrawable(0xffffff);
        setBackgroundDrawable(dw);
        // Half alpha dims the whole activity window behind the popup, and the value stays on that
        // window after the popup closes.
        backgroundAlpha((Activity) context, 0.5f);
    }

    /**
     * 设置背景透明
     */
    public void backgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * These callbacks fire only from the button handlers. First and last page only notify; they
     * move neither the wheel nor `index`.
     */
    public interface OnItemClickListener {
        void onClickConfirm(int page);

        void onClickCancel();

        void onClickFirstPage();

        void onClickLastPage();
    }

}
