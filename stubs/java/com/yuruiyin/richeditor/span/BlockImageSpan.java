/*
 * Stand-in for RichEditor's BlockImageSpan (com.yuruiyin.richeditor.span): an ImageSpan that stands alone
 * on its line in a RichEditText and remembers what it was made from and who hears its taps.
 */
package com.yuruiyin.richeditor.span;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.yuruiyin.richeditor.callback.OnImageClickListener;
import com.yuruiyin.richeditor.model.BlockImageSpanVm;

public class BlockImageSpan extends ImageSpan {

    private final BlockImageSpanVm blockImageSpanVm;
    private final OnImageClickListener onImageClickListener;

    public BlockImageSpan(Drawable drawable, BlockImageSpanVm blockImageSpanVm, OnImageClickListener onImageClickListener) {
        super(drawable);
        this.blockImageSpanVm = blockImageSpanVm;
        this.onImageClickListener = onImageClickListener;
    }

    public BlockImageSpanVm getBlockImageSpanVm() {
        return blockImageSpanVm;
    }

    public OnImageClickListener getOnImageClickListener() {
        return onImageClickListener;
    }
}
