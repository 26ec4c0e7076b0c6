package com.raldeto.ufs.richeditor;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The editor of case content: the served jp.wasabeef RichEditor plus a horizontal rule.
 */
public class RichEditor extends jp.wasabeef.richeditor.RichEditor {

    public RichEditor(Context context) {
        super(context);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void insertHorizontalRule() {
        exec("javascript:document.execCommand('insertHorizontalRule', false, null);");
    }
}
