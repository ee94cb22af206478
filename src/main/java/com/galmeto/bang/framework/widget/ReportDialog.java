/*
 * Supplies the report sheet shown inside a popup. It inflates a layout with four report choices
 * and a cancel button, and forwards each tap to the listener. The other methods give the popup its
 * size, zero offsets, its animation and a transparent background.
 */
package com.galmeto.bang.framework.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.galmeto.bang.framework.R;
import com.galmeto.bang.framework.ui.view.popup.PopupContent;

public class ReportDialog implements PopupContent{
	public interface ReportListener{
		void onReportSelected(int type);
		void onCancel();
	}
	
	private ReportListener listener;
	private Context context;
	
	public ReportDialog(Context context, ReportListener listener){
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * Builds a new view on each call. The choices map to types 1 to 4 in the order bawdy, attack,
	 * spam, other. With a null listener every tap does nothing.
	 */
	@Override
	public View createView() {
		final View container = LayoutInflater.from(context).inflate(R.layout.kk_vert_roommem_dialog_report, null);
		container.findViewById(R.id.bawdy).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onReportSelected(1);
				}
			}
		});
		
		container.findViewById(R.id.attack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onReportSelected(2);
				}
			}
		});
		
		container.findViewById(R.id.spam).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onReportSelected(3);
				}
			}
		});
		
		container.findViewById(R.id.other).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onReportSelected(4);
				}
			}
		});
		
		container.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onCancel();
				}
			}
		});
		return container;
	}

	@Override
	public void onRelease() {
		
	}

	@Override
	public int getYOffset() {
		return 0;
	}

	@Override
	public int getTouchOffset() {
		return 0;
	}

	@Override
	public int getHeight() {
		// Full width with height fitting the content, the same window size NameCardDialog sets for
		// itself.
		return WindowManager.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public int getWidth() {
		return WindowManager.LayoutParams.MATCH_PARENT;
	}

	@Override
	public int getAnimationStyle() {
		return R.style.name_card_anim;
	}

	@Override
	public Drawable getBackground() {
		// A transparent color resource as the background lets the inflated layout supply the whole
		// look.
		return context.getResources().getDrawable(R.color.transparent);
	}
	
	
}
