/*
 * Shows a loading spinner that can switch to a result icon and text. While in the retry state, a
 * tap on that icon or text is passed to the listener set through setRetryClickListener. Callers
 * switch states with startLoading, which hides the icon and text, and with showRetry or
 * showLoadFailed, which hide the spinner. The private state field decides whether a tap does
 * anything. The child views are created only outside the layout editor.
 */
package com.galmeto.bang.framework.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.bang.framework.R;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BangAnimProgress extends LinearLayout {

	/**
	 * Only TYPE_RETRY changes behaviour: it is the one state in which taps on the result views
	 * reach retryListener.
	 */
	private enum ViewState {
		TYPE_NONE, TYPE_LOADING, TYPE_RETRY, TYPE_EMPTY,
	};

	private View loadingView;
	private ProgressBar progressBar;
	// 结果图标
	private ImageView resultIcon;
	// 结果文字
	private TextView resultText;
	private OnClickListener retryListener;

	private Logger logger = LoggerFactory.getLogger("BangAnimProgress");

	/** 重试的状态，任何加载动作前都必须确定是以上状态中的一个 **/
	private ViewState state = ViewState.TYPE_NONE;

	private Context context;
	/**
	 * All three constructors clear retryListener and build the child views the same way.
	 */
	public BangAnimProgress(Context context){
		super(context);
		this.context = context;
		retryListener = null;
		initViews(context);
	}

	@SuppressLint("NewApi")
	public BangAnimProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		retryListener = null;
		initViews(context);
	}

	public BangAnimProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		retryListener = null;
		initViews(context);
	}

	private void initViews(Context context) {
		if (!isInEditMode()) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent drops the root element's XML layout params, so addView
			// gives the inflated view default LinearLayout params.
			loadingView = inflater.inflate(R.layout.bang_anim_loading, null);
			addView(loadingView);
			// The ids are looked up after addView, so they resolve inside the inflated layout,
			// which is now a child of this view.
			progressBar = (ProgressBar) findViewById(R.id.loading_image);
			// Replaces the spinner's indeterminate drawable with bang_loading from this module's
			// resources.
			progressBar.setIndeterminateDrawable(getResources().getDrawable(
					R.drawable.bang_loading));
			resultIcon = (ImageView) findViewById(R.id.loading_result_icon);
			resultText = (TextView) findViewById(R.id.laodint_result_text);
			OnClickListener clickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps in any other state, such as during loading, are ignored, and the
					// listener receives null rather than the tapped view.
					if (state == ViewState.TYPE_RETRY) {
						if (retryListener != null) {
							retryListener.onClick(null);
						}
					}

				}
			};
			resultIcon.setOnClickListener(clickListener);
			resultText.setOnClickListener(clickListener);
		}
	}

	private void setText(int resId) {
		setText(context.getString(resId));
	}

	private void setText(String text) {
		logger.debug("setText");
		resultText.setVisibility(View.VISIBLE);
		resultText.setText(text);
	}

	private void setIcon(int resId) {
		logger.debug("setIcon");
		resultIcon.setVisibility(View.VISIBLE);
		resultIcon.setImageResource(resId);
	}
	
	/**
	 * hook invoked after loading starts; currently does nothing
	 */
	private void onLoadingStarted() {
		
	}	

	/**
	 * hook invoked before the retry state is shown; currently does nothing
	 */
	private void onRetryPreparing() {
		
	}	
	
	/**
	 * Shows only the spinner and enters the loading state, so taps are ignored until showRetry is
	 * called again.
	 */
	public void startLoading() {
		logger.debug("startLoading");
		progressBar.setVisibility(View.VISIBLE);
		resultIcon.setVisibility(View.GONE);
		resultText.setVisibility(View.GONE);
		state = ViewState.TYPE_LOADING;
		onLoadingStarted();
	}

	public void showRetry(int iconResId, String text) {
		logger.debug("showRetry");
		onRetryPreparing();
		
		// The state is set before the views change, so the retry views are clickable as soon as
		// they become visible.
		state = ViewState.TYPE_RETRY;
		progressBar.setVisibility(View.GONE);
		setIcon(iconResId);
		setText(text);
	}

	/**
	 * Enters the retry state with the packaged retry icon and the localized load-failed string.
	 */
	public void showLoadFailed() {
		logger.debug("showRetry");
		
		showRetry(R.drawable.bang_loading_retry_icon, context.getString(R.string.bang_load_failed));
	}

	/**
	 * A null listener is accepted; taps in the retry state then do nothing.
	 */
	public void setRetryClickListener(OnClickListener listener) {
		retryListener = listener;
	}
}
