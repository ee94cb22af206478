/*
 * Title bar that inflates its layout into itself and exposes the title text and two image buttons
 * through small setters. The button setters use the views found at construction without checks,
 * while the title setters return quietly when the text view is missing.
 */
package com.galmeto.bang.framework.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.bang.framework.R;

public class BangTitleBar extends LinearLayout {
	private TextView titleText;

	private ImageView leftButton;

	private ImageView rightButton;

	public BangTitleBar(Context context) {
		super(context);
		initViews();
	}

	public BangTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		// With attachToRoot true, the layout's views are added under this bar, which is why
		// findViewById below finds them.
		LayoutInflater.from(getContext()).inflate(R.layout.bang_title_bar, this,
				true);
		titleText = (TextView) findViewById(R.id.kk_title_text);
		rightButton = (ImageView) findViewById(R.id.right_bt);
		leftButton = (ImageView) findViewById(R.id.left_bt);
	}

	/**
	 * Sets the icon and click handler together; a null listener removes the previous handler.
	 */
	public void setLeftButton(@DrawableRes int id,
			View.OnClickListener leftBtnOnClickListener) {
		leftButton.setImageResource(id);
		leftButton.setOnClickListener(leftBtnOnClickListener);
	}

	public void setTitle(@StringRes int resId) {
		// Zero or negative ids count as "no title" and leave the current text unchanged.
		if (resId <= 0 || titleText == null) {
			return;
		}
		titleText.setText(resId);
	}

	public void setTitle(String text) {
		if (titleText == null) {
			return;
		}
		titleText.setText(text);
	}

	/**
	 * Takes View.VISIBLE, INVISIBLE or GONE.
	 */
	public void setRightBtnVisibility(int visibility) {
		rightButton.setVisibility(visibility);
	}

	public void setLeftBtnVisibility(int visibility) {
		leftButton.setVisibility(visibility);
	}
}
