/*
 * Edit text whose keyboard keeps its editor action (such as Send or Done) even when the field is
 * multi-line.
 */
package com.galmeto.bang.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class EditTextWithoutEnter extends EditText {

	public EditTextWithoutEnter(Context context) {
		super(context);		
	}

	public EditTextWithoutEnter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextWithoutEnter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection conn = super.onCreateInputConnection(editorInfo);
        if (conn != null) {
        	// TextView sets IME_FLAG_NO_ENTER_ACTION for multi-line input; clearing it lets the
        	// keyboard show the configured action instead of a newline key. The flag is changed
        	// only when an input connection was actually created.
        	editorInfo.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return conn;
	}
}
