/*
 * Stand-in for RichEditor's RichEditText (com.yuruiyin.richeditor), written from this project's callers: an
 * EditText that holds text and block images (each image an ImageSpan alone on its line). getContent() reads
 * it back as blocks in order: each text line a "block_normal_text" block, each image a block of its
 * object's type. A tap on an image goes to the listener given when it was inserted.
 */
package com.yuruiyin.richeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.yuruiyin.richeditor.callback.OnImageClickListener;
import com.yuruiyin.richeditor.model.BlockImageSpanVm;
import com.yuruiyin.richeditor.model.RichEditorBlock;
import com.yuruiyin.richeditor.span.BlockImageSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RichEditText extends AppCompatEditText {

    private static final String BLOCK_NORMAL_TEXT = "block_normal_text";
    /** The character an image span covers. */
    private static final String IMAGE_PLACEHOLDER = "\uFFFC";

    private final RichUtils mRichUtils = new RichUtils(this);

    public RichEditText(Context context) {
        super(context);
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RichUtils getRichUtils() {
        return mRichUtils;
    }

    /**
     * Puts the image on a line of its own at the cursor, shown blockImageSpanVm.getWidth() wide (at most
     * the editor's width) and at most getMaxHeight() high, keeping its aspect ratio.
     */
    public void insertBlockImage(Bitmap bitmap, BlockImageSpanVm blockImageSpanVm, OnImageClickListener onImageClickListener) {
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        int width = blockImageSpanVm.getWidth();
        int available = getWidth() - getTotalPaddingLeft() - getTotalPaddingRight();
        if (available > 0 && width > available) {
            width = available;
        }
        int height = bitmap.getWidth() > 0 ? (int) ((long) bitmap.getHeight() * width / bitmap.getWidth()) : 0;
        int maxHeight = blockImageSpanVm.getMaxHeight();
        if (maxHeight > 0 && height > maxHeight) {
            width = (int) ((long) width * maxHeight / height);
            height = maxHeight;
        }
        drawable.setBounds(0, 0, width, height);
        BlockImageSpan span = new BlockImageSpan(drawable, blockImageSpanVm, onImageClickListener);

        Editable text = getEditableText();
        int cursor = getSelectionEnd();
        if (cursor < 0 || cursor > text.length()) {
            cursor = text.length();
        }
        SpannableStringBuilder insert = new SpannableStringBuilder();
        if (cursor > 0 && text.charAt(cursor - 1) != '\n') {
            insert.append('\n');
        }
        int imageStart = insert.length();
        insert.append(IMAGE_PLACEHOLDER);
        insert.setSpan(span, imageStart, imageStart + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        boolean lineBreakAfter = cursor < text.length() && text.charAt(cursor) == '\n';
        if (!lineBreakAfter) {
            insert.append('\n');
        }
        text.insert(cursor, insert);
        setSelection(Math.min(cursor + insert.length() + (lineBreakAfter ? 1 : 0), text.length()));
    }

    public List<RichEditorBlock> getContent() {
        Editable text = getEditableText();
        List<RichEditorBlock> blocks = new ArrayList<>();
        BlockImageSpan[] spans = text.getSpans(0, text.length(), BlockImageSpan.class);
        Arrays.sort(spans, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        int position = 0;
        for (BlockImageSpan span : spans) {
            int start = text.getSpanStart(span);
            addTextBlocks(text, position, start, position > 0, true, blocks);
            RichEditorBlock block = new RichEditorBlock();
            block.setBlockType(span.getBlockImageSpanVm().getSpanObject().getType());
            block.setBlockImageSpanObtainObject(span.getBlockImageSpanVm().getSpanObject());
            blocks.add(block);
            position = text.getSpanEnd(span);
        }
        addTextBlocks(text, position, text.length(), position > 0, false, blocks);
        return blocks;
    }

    /** The lines of text[start, end); the line breaks that set an image apart are not part of them. */
    private static void addTextBlocks(CharSequence text, int start, int end, boolean afterImage, boolean beforeImage,
                                      List<RichEditorBlock> blocks) {
        if (afterImage && start < end && text.charAt(start) == '\n') {
            start++;
        }
        if (beforeImage && start < end && text.charAt(end - 1) == '\n') {
            end--;
        }
        if (start >= end) {
            return;
        }
        for (String line : text.subSequence(start, end).toString().split("\n", -1)) {
            RichEditorBlock block = new RichEditorBlock();
            block.setBlockType(BLOCK_NORMAL_TEXT);
            block.setText(line);
            blocks.add(block);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            BlockImageSpan span = imageSpanAt(event.getX(), event.getY());
            if (span != null && span.getOnImageClickListener() != null) {
                // end the touch for the text view (no cursor move, no pending long press)
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                span.getOnImageClickListener().onClick(span);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private BlockImageSpan imageSpanAt(float x, float y) {
        Layout layout = getLayout();
        if (layout == null) {
            return null;
        }
        int top = (int) y - getTotalPaddingTop() + getScrollY();
        if (top < 0 || top > layout.getHeight()) {
            return null;
        }
        int line = layout.getLineForVertical(top);
        int lineStart = layout.getLineStart(line);
        int lineEnd = layout.getLineEnd(line);
        Editable text = getEditableText();
        for (BlockImageSpan span : text.getSpans(lineStart, lineEnd, BlockImageSpan.class)) {
            int spanStart = text.getSpanStart(span);
            if (spanStart >= lineStart && spanStart < lineEnd) {
                float left = layout.getPrimaryHorizontal(spanStart) + getTotalPaddingLeft() - getScrollX();
                if (x >= left && x <= left + span.getDrawable().getBounds().width()) {
                    return span;
                }
            }
        }
        return null;
    }
}
