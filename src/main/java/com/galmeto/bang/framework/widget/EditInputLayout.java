/*
 * Input field that inflates an edit text, a delete button and a length counter into itself. A text
 * watcher shows the delete button only while the text is non-empty and rewrites the counter as
 * "length/max" after every change. The delete button clears the text, which in turn fires that
 * watcher. The maximum comes from android:maxLength on this layout and is used here only for the
 * counter text.
 */
package com.galmeto.bang.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.bang.framework.R;

public class EditInputLayout extends LinearLayout {
	private EditText editText;
	private ImageButton deleteButton;
	private TextView sizeText;
	
	private int maxLength;
	
	public EditInputLayout(Context context) {
		// With null attrs the maxLength lookup falls back to its default, so the counter shows
		// "/0".
		this(context, null);
	}

	public EditInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.kk_edit_input_layout, this, true);
		
		editText = (EditText) view.findViewById(R.id.edt_input);
		deleteButton = (ImageButton) findViewById(R.id.btn_delete);
		sizeText = (TextView) findViewById(R.id.txt_size);
		// The counter's maximum is the android:maxLength given to this layout.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxLength});
		maxLength = a.getInt(0, 0);
		a.recycle();
		
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Example: after typing "abc" with maxLength 20, the button shows and the counter
				// reads "3/20". Before the first change, the counter keeps whatever the layout
				// gives it.
				if(s.length() > 0) {
					deleteButton.setVisibility(View.VISIBLE);
				} else {
					deleteButton.setVisibility(View.GONE);
				}
				
				sizeText.setText(s.length() + "/" + maxLength);
			}
		});
		
		deleteButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing fires afterTextChanged with empty text, which hides this button and
				// sets the counter to "0/max".
				editText.setText("");
			}
		});
	}
	
	public EditText getEditText() {
		return editText;
	}
	
	public void setHint(String text) {
		editText.setHint(text);
	}
	
	public String getText() {
		return editText.getText().toString();
	}
}
