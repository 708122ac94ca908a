/*
 * Stand-in for RichEditor's OnImageClickListener (com.yuruiyin.richeditor.callback): a tap on a block image.
 */
package com.yuruiyin.richeditor.callback;

import com.yuruiyin.richeditor.span.BlockImageSpan;

public interface OnImageClickListener {
    void onClick(BlockImageSpan blockImageSpan);
}
