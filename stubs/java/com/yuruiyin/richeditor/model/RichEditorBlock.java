/*
 * Stand-in for RichEditor's RichEditorBlock (com.yuruiyin.richeditor.model): one block of the editor's
 * content, either a paragraph of text (type "block_normal_text", getText) or a block image (type taken
 * from its object's getType(), getBlockImageSpanObtainObject).
 */
package com.yuruiyin.richeditor.model;

public class RichEditorBlock {

    private String blockType;
    private String text;
    private IBlockImageSpanObtainObject blockImageSpanObtainObject;

    public String getBlockType() {
        return blockType;
    }

    public void setBlockType(String blockType) {
        this.blockType = blockType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public IBlockImageSpanObtainObject getBlockImageSpanObtainObject() {
        return blockImageSpanObtainObject;
    }

    public void setBlockImageSpanObtainObject(IBlockImageSpanObtainObject blockImageSpanObtainObject) {
        this.blockImageSpanObtainObject = blockImageSpanObtainObject;
    }
}
