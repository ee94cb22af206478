/*
 * List view for chat messages that keeps ListView's behaviour except for the bottom fading edge.
 */
package com.galmeto.bang.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 聊天消息列表
 */
public class BlurChatListView extends ListView {

	public BlurChatListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BlurChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BlurChatListView(Context context) {
		super(context);
	}

	/**
	 * A strength of 0 makes the bottom fading edge invisible, so the last rows are never faded;
	 * the top edge keeps its default strength.
	 */
	@Override
	protected float getBottomFadingEdgeStrength() {
		return 0f;
	}
}
