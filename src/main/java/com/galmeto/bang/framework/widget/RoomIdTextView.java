/*
 * Draws outlined text: a second TextView built from the same attributes gets a thin stroke paint
 * and a fixed dark color. It is kept in step with this view's text, measure specs, bounds and
 * layout params, and is painted under the normal fill on each draw.
 */
package com.galmeto.bang.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.bang.framework.R;

public class RoomIdTextView extends TextView {

    /**
     * Never added to a view hierarchy here; this view measures, lays out and draws it itself.
     */
    private TextView strokeView = null;

    public RoomIdTextView(Context context) {
        this(context, null);
    }

    public RoomIdTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomIdTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strokeView = new TextView(context, attrs, defStyle);
        syncStrokeStyle();
    }

    /**
     * Gravity is copied once, not tracked, so this must be rerun after this view's gravity
     * changes.
     */
    public void syncStrokeStyle() {
        TextPaint paint = strokeView.getPaint();
        paint.setStrokeWidth(0.5f);
        paint.setStyle(Paint.Style.STROKE);
        strokeView.setTextColor(getResources().getColor(R.color.kk_252525));
        strokeView.setGravity(getGravity());
    }
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params){
        super.setLayoutParams(params);
        strokeView.setLayoutParams(params);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence text = strokeView.getText();
        // Copies the text when the stroke copy is null or differs, so the outline follows setText
        // before both views measure with the same specs.
        if (!(null != text && text.equals(getText()))){
            strokeView.setText(getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        strokeView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        strokeView.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stroke first, fill second, so the fill is painted over the outline.
        strokeView.draw(canvas);
        super.onDraw(canvas);
    }

}
