/*
 * Supplies RoomPopup with a popup's view, size, offsets, animation and background, and receives a
 * release call.
 */
package com.galmeto.bang.framework.ui.view.popup;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface PopupContent {

	View createView();

	void onRelease();

	int getYOffset();
	
	int getTouchOffset();

	int getAnimationStyle();

	Drawable getBackground();

	int getWidth();

	int getHeight();
}
