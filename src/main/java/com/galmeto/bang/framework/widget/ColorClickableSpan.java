/*
 * A clickable text span that draws its text in a settable color with no underline, and on click
 * only asks the clicked view to redraw from any thread.
 */
package com.galmeto.bang.framework.widget;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.view.View;

public class ColorClickableSpan extends ClickableSpan {
	
	public final static int DEFAULT_COLOR = Color.parseColor("#D3870B");
	
	private int color = DEFAULT_COLOR;

	@Override
	public CharacterStyle getUnderlying() {
		return super.getUnderlying();
	}
	
	public void setColor(int color){
		this.color = color;
	}

	@Override
	public void onClick(View widget) {
		widget.postInvalidate();
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(color);
		// Turns off the underline that ClickableSpan draws by default.
		ds.setUnderlineText(false);
	}
	
	
	
}
