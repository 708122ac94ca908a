/*
 * Stand-in for RichEditor's IBlockImageSpanObtainObject (com.yuruiyin.richeditor.model): the caller's object
 * behind a block image; its type becomes the image block's type in RichEditText.getContent().
 */
package com.yuruiyin.richeditor.model;

public interface IBlockImageSpanObtainObject {
    String getType();
}
