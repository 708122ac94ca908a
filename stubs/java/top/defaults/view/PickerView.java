/*
 * Stand-in for PickerView (top.defaults.view.PickerView), written from this project's caller
 * (PagePickerPopWindow): a wheel of the adapter's item texts, drawn by the framework's NumberPicker.
 * The items are read again each time the view is attached, so a changed item count shows on the next
 * showing.
 */
package top.defaults.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

public class PickerView extends FrameLayout {

    private NumberPicker mNumberPicker;
    private Adapter<? extends PickerItem> mAdapter;
    private OnSelectedItemChangedListener mOnSelectedItemChangedListener;

    public PickerView(Context context) {
        super(context);
        init(context);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mNumberPicker = new NumberPicker(context);
        // a wheel to turn, not a field to type into
        mNumberPicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        mNumberPicker.setWrapSelectorWheel(false);
        mNumberPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (mOnSelectedItemChangedListener != null) {
                mOnSelectedItemChangedListener.onSelectedItemChanged(this, oldVal, newVal);
            }
        });
        addView(mNumberPicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public <T extends PickerItem> void setAdapter(Adapter<T> adapter) {
        mAdapter = adapter;
        showItems();
    }

    public void setSelectedItemPosition(int position) {
        showItems();                                    // the adapter's current count first
        mNumberPicker.setValue(position);
    }

    public void setOnSelectedItemChangedListener(OnSelectedItemChangedListener listener) {
        mOnSelectedItemChangedListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showItems();
    }

    private void showItems() {
        int count = mAdapter == null ? 0 : mAdapter.getItemCount();
        String[] texts = new String[Math.max(count, 1)];
        texts[0] = "";
        for (int i = 0; i < count; i++) {
            texts[i] = mAdapter.getItem(i).getText();
        }
        int selected = Math.min(mNumberPicker.getValue(), texts.length - 1);
        mNumberPicker.setDisplayedValues(null);
        mNumberPicker.setMinValue(0);
        mNumberPicker.setMaxValue(texts.length - 1);
        mNumberPicker.setDisplayedValues(texts);
        mNumberPicker.setValue(selected);
    }

    public interface PickerItem {
        String getText();
    }

    public abstract static class Adapter<T extends PickerItem> {
        public abstract int getItemCount();

        public abstract T getItem(int index);
    }

    public interface OnSelectedItemChangedListener {
        void onSelectedItemChanged(PickerView pickerView, int previousPosition, int selectedItemPosition);
    }
}
