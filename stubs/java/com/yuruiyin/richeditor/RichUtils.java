/*
 * Stand-in for RichEditor's RichUtils (com.yuruiyin.richeditor): editing helpers of a RichEditText; here
 * the removal of a block image.
 */
package com.yuruiyin.richeditor;

import android.text.Editable;

import com.yuruiyin.richeditor.span.BlockImageSpan;

public class RichUtils {

    private final RichEditText mRichEditText;

    RichUtils(RichEditText richEditText) {
        mRichEditText = richEditText;
    }

    /** Takes the image, and the line it stood on, out of the text. */
    public void removeBlockImageSpan(BlockImageSpan blockImageSpan) {
        Editable text = mRichEditText.getEditableText();
        int start = text.getSpanStart(blockImageSpan);
        int end = text.getSpanEnd(blockImageSpan);
        if (start < 0) {
            return;
        }
        text.removeSpan(blockImageSpan);
        if (end < text.length() && text.charAt(end) == '\n') {
            end++;
        } else if (start > 0 && text.charAt(start - 1) == '\n') {
            start--;
        }
        text.delete(start, end);
    }
}
