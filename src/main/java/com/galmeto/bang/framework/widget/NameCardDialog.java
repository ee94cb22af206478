/*
 * Shows a user's profile card as a full-width dialog and lets the viewer follow or unfollow that
 * user. The constructor inflates one of two layouts, picked by whether the card belongs to the
 * logged-in user, and then sends a profile request whose success fills the views. The follow
 * button alternates between addFollow and cancelFollow. Each swaps in the opposite click handler
 * after the server confirms, updates the shared follow set and the fan count, and posts a bus
 * event. In manage mode a report sheet opens in a bottom popup, and the listeners set afterwards
 * receive follow changes and member actions.
 */
package com.galmeto.bang.framework.widget;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang.framework.R;
import com.galmeto.bang.framework.api.ErrorCodes;
import com.galmeto.bang.framework.api.RequestBuilder;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.bean.AddFollowBean;
import com.galmeto.bang.framework.bean.CancelFollowBean;
import com.galmeto.bang.framework.bean.MessageBean;
import com.galmeto.bang.framework.bean.UserInfoBean;
import com.galmeto.bang.framework.bus.EventBusHelper;
import com.galmeto.bang.framework.bus.EventWrapper;
import com.galmeto.bang.framework.net.ApiClient;
import com.galmeto.bang.framework.net.RawResponse;
import com.galmeto.bang.framework.net.ResultCallback;
import com.galmeto.bang.framework.ui.view.pull2refresh.util.LoadingDialog;
import com.galmeto.bang.framework.ui.view.popup.RoomPopup;
import com.galmeto.bang.framework.util.CommonUtil;

import org.slf4j.Logger;

import retrofit2.Response;

/**
 * Implements the dismiss callback itself and registers itself as its own dismiss listener in
 * initViews.
 */
public class NameCardDialog extends Dialog implements DialogInterface.OnDismissListener {
	/**
	 * Member-action callbacks, each given the card's userId. The field holding them is null until
	 * setActionListener is called, so every call is guarded.
	 */
	public interface NameCardListener {
		void onNoTalk(long userId);
		void onBlock(long userId);
		void onRemoveManager(long userId);
		void onSetManager(long userId);
		void onClose();
	}
	
	public interface OnFollowChangeListener {
		void onFollowChanged(long userId);
	}
	
	/**
	 * When true the report button is shown, except on the viewer's own card. When false both
	 * action buttons are hidden.
	 */
	private boolean manageMode;
	private Context context;
	private CircleImageView posterView;
	private TextView themeView, nickNameView, addressView, sexView,
	noticeNumView, fansNumView, managerButton, reportButton;
	private ImageView noticeImage;
	private RoomPopup popup;
	/**
	 * The id the card was opened for. It is compared with the logged-in user's id to choose the
	 * layout and to decide whether the follow controls are wired.
	 */
	private long userId;
	/**
	 * Assigned only for another user's card, together with noticeButton and noticeImage. On the
	 * viewer's own card they stay null, which is why bindUserInfo skips the follow wiring in that
	 * case.
	 */
	private TextView noticeText;
	private LinearLayout noticeButton;
	private NameCardListener actionListener;
	private OnFollowChangeListener followListener;
	private RelativeLayout headLayout;
	private Logger logger = org.slf4j.LoggerFactory.getLogger("NameCardDialog");
	/**
	 * A local copy of the fan count. It goes up or down after each confirmed follow change, so the
	 * label updates without reloading the profile.
	 */
	private int fansCount;

	public NameCardDialog(Context context, long userId) {
		this(context, userId, false);
	}

	/**
	 * initViews must run before loadUserInfo, because loadUserInfo clears and later fills the
	 * views that initViews finds. The request is sent here, so it is already in flight before show
	 * is called.
	 */
	public NameCardDialog(Context context, long userId, boolean manageMode) {
		super(context, R.style.Theme_KKDialog);
		this.context = context;
		this.userId = userId;
		this.manageMode = manageMode;

		initViews();
		loadUserInfo(userId);
	}

	/**
	 * First resets the card to the default avatar and empty text, then requests the profile. A tag
	 * code of 0 means success and binds the data, and any other code shows its error message as a
	 * toast. getTagCode must hold a number, or parseInt throws inside the callback.
	 */
	private void loadUserInfo(final long userId) {
		posterView.setImageResource(R.drawable.bang_default_heand);
		nickNameView.setText(null);
		addressView.setText(null);
		sexView.setText(null);
		themeView.setText(null);
		noticeNumView.setText(null);
		fansNumView.setText(null);
		ApiClient.enqueue(RequestBuilder.getUserInfo(userId), new ResultCallback<UserInfoBean>(UserInfoBean.class) {
			@Override
			protected void onSuccess(Response<RawResponse> response, UserInfoBean userInfoBean) {
				int tag = Integer.parseInt(userInfoBean.getTagCode());
				if (tag == 0) {
					bindUserInfo(userInfoBean);
				} else {
					CommonUtil.showToast(context, ErrorCodes.getErrorMessage(tag));
				}
			}

			@Override
			protected void handleError(Throwable e, int tag) {
			}
		});
	}

	/**
	 * Fills the card from the bean, with fallbacks. An empty city shows the default city string,
	 * and an empty introduction shows a gender-specific default. Gender 1 is shown as male and
	 * every other value as female.
	 */
	private void bindUserInfo(final UserInfoBean userInfoBean) {
		logger.info("Portrait =" + userInfoBean.getPortrait());
		// The default avatar is used both while loading and when loading fails. dontAnimate skips
		// the transition when the image arrives.
		Glide.with(context).load(userInfoBean.getPortrait()).dontAnimate().placeholder(R.drawable.bang_default_heand)
		.error(R.drawable.bang_default_heand).into(posterView);
		nickNameView.setText(userInfoBean.getNickname());
		if (TextUtils.isEmpty(userInfoBean.getCityName())) {
			addressView.setText(context.getString(R.string.bang_default_city));
		} else {
			addressView.setText(userInfoBean.getCityName());
		}
		final String sex;
		if (userInfoBean.getGender() == 1) {
			sex = context.getString(R.string.kk_sex_man);
		} else {
			sex = context.getString(R.string.kk_sex_woman);
		}
		sexView.setText(sex);
		if (!TextUtils.isEmpty(userInfoBean.getIntroduce())) {
			themeView.setText(userInfoBean.getIntroduce());
		} else {
			if (userInfoBean.getGender() == 1) {
				themeView.setText(context.getString(R.string.bang_default_introduce_man));
			} else {
				themeView.setText(context.getString(R.string.bang_default_introduce_woman));
			}
		}
		
		noticeNumView.setText(String.valueOf(userInfoBean.getFollowCount()));
		fansNumView.setText(String.valueOf(userInfoBean.getFansCount()));
		fansCount = userInfoBean.getFansCount();
		// Follow calls use the id from the response, while the own-card check below uses the id
		// the dialog was opened with.
		final long targetUserId = userInfoBean.getUserId();
		// initViews made the same comparison to choose the layout, so inside this branch the
		// follow views are known to be non-null.
		if (userId != SettingManager.getInstance().getLoginResult().getUserId()) {
			// do not show follow button for youself
			if (SettingManager.getInstance().isFollowing(targetUserId)) {
				// already followed
				noticeText.setText(R.string.bang_name_card_noticed);
				noticeImage.setVisibility(View.VISIBLE);
				// The first handler depends on the locally cached follow set, not on anything in
				// the profile response.
				noticeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelFollow(targetUserId);
					}
				});
			} else {
				// not followed
				noticeText.setText(R.string.bang_name_card_notice);
				noticeImage.setVisibility(View.GONE);
				noticeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						com.f.a.c_2.a(context, context.getString(R.string.umeng_action_infocard_follow));
						addFollow(targetUserId);
					}
				});
			}
		}
	}

	// cancel follow target user
	private void cancelFollow(final long targetUserId) {
		// On success the button flips to the not-followed state and is rebound to addFollow, so
		// repeated taps alternate between the two requests. A non-zero tag only shows a toast, and
		// the button keeps its current state.
		ApiClient.enqueue(RequestBuilder.unfollowUser(targetUserId), new ResultCallback<CancelFollowBean>(
				CancelFollowBean.class) {
			@Override
			protected void onSuccess(Response<RawResponse> response, CancelFollowBean cancelFollowBean) {
				int tag = Integer.parseInt(cancelFollowBean.getTagCode());
				if (tag == 0) {
					noticeImage.setVisibility(View.GONE);
					noticeText.setText(R.string.bang_name_card_notice);
					noticeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							addFollow(targetUserId);
						}
					});
					// Keeps the shared follow set in step, so the next card opened for this user
					// starts in the right state.
					SettingManager.getInstance().removeFollowId(targetUserId);
					// cancel success
					LoadingDialog.onFollowRemoved();
					// Predecrement, for example: a count of 10 shows 9, and fansCount stays at 9
					// for the next change.
					fansNumView.setText(String.valueOf(--fansCount));
					// Lets bus subscribers learn of the unfollow, using a code that differs from
					// the one addFollow posts.
					EventWrapper.MessageEvent event = new EventWrapper.MessageEvent();
					event.message = new MessageBean(80020003);
					EventBusHelper.getInstance().post(event);
				} else {
					CommonUtil.showToast(context, ErrorCodes.getErrorMessage(tag));
				}
			}

			@Override
			protected void handleError(Throwable e, int tag) {
			}
		});
	}

	// follow target user
	private void addFollow(final long targetUserId) {
		// Mirrors cancelFollow. On success it shows the followed state, rebinds the button to
		// cancelFollow, adds the id to the follow set, raises the fan count and posts its own
		// event code. Only this path notifies followListener, and only when one has been set.
		ApiClient.enqueue(RequestBuilder.followUser(targetUserId), new ResultCallback<AddFollowBean>(
				AddFollowBean.class) {
			@Override
			protected void onSuccess(Response<RawResponse> response, AddFollowBean addFollowBean) {
				int tag = Integer.parseInt(addFollowBean.getTagCode());
				if (tag == 0) {
					noticeImage.setVisibility(View.VISIBLE);
					noticeText.setText(R.string.bang_name_card_noticed);
					noticeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelFollow(targetUserId);
						}
					});
					SettingManager.getInstance().addFollowId(targetUserId);
					// add success
					LoadingDialog.onFollowAdded();
					if (followListener != null) {
						followListener.onFollowChanged(targetUserId);
					}
					// Preincrement, for example: 10 becomes 11, which is both shown and kept.
					fansNumView.setText(String.valueOf(++fansCount));
					EventWrapper.MessageEvent event = new EventWrapper.MessageEvent();
					event.message = new MessageBean(80020002);
					EventBusHelper.getInstance().post(event);
				} else {
					CommonUtil.showToast(context, ErrorCodes.getErrorMessage(tag));
				}
			}

			@Override
			protected void handleError(Throwable e, int tag) {
			}
		});
	}

	/**
	 * Finds the shared views in whichever layout was inflated, so both layouts must contain these
	 * ids. Only the other-user layout holds the follow views, and their icon starts hidden until
	 * bindUserInfo decides the state.
	 */
	private void initViews() {
		final View container;
		if(userId == SettingManager.getInstance().getLoginResult().getUserId()){
			//youself card
			container = LayoutInflater.from(context).inflate(R.layout.bang_me_name_card_dialog, null);
		}else{
			//other person card
			container = LayoutInflater.from(context).inflate(R.layout.bang_namecard_dialog, null);
			noticeButton = (LinearLayout) container.findViewById(R.id.dialog_notice_btn);
			noticeImage = (ImageView) container.findViewById(R.id.dialog_notice_img);
			noticeImage.setVisibility(View.GONE);
			noticeText = (TextView) container.findViewById(R.id.dialog_notice_txt);
		}
		posterView = (CircleImageView) container.findViewById(R.id.dialog_poster);
		nickNameView = (TextView) container.findViewById(R.id.dialog_nickName);
		addressView = (TextView) container.findViewById(R.id.dialog_address);
		sexView = (TextView) container.findViewById(R.id.dialog_sex);
		themeView = (TextView) container.findViewById(R.id.dialog_theme);
		noticeNumView = (TextView) container.findViewById(R.id.dialog_notice_num);
		fansNumView = (TextView) container.findViewById(R.id.dialog_fans_num);
		managerButton = (TextView) container.findViewById(R.id.dialog_manager);
		reportButton = (TextView) container.findViewById(R.id.dialog_report);
		headLayout = (RelativeLayout) container.findViewById(R.id.dialog_head_layout);

		if (manageMode) {
			managerButton.setVisibility(View.GONE);
			reportButton.setVisibility(View.VISIBLE);
			if (userId == SettingManager.getInstance().getLoginResult().getUserId()) {
				reportButton.setVisibility(View.GONE);
			}
		} else {
			managerButton.setVisibility(View.GONE);
			reportButton.setVisibility(View.GONE);
		}

		// A single popup hosts both the report sheet and the member menu. Each opener dismisses it
		// before setting new content and showing it at the bottom.
		popup = new RoomPopup(container);

		reportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				com.f.a.c_2.a(context, context.getString(R.string.umeng_action_infocard_report));
				popup.dismiss();
				// Picking any report type only shows a confirmation toast and closes the popup,
				// because the type argument is not used here.
				ReportDialog dialog = new ReportDialog(context, new ReportDialog.ReportListener() {
					@Override
					public void onReportSelected(int type) {
						CommonUtil.showToastRes(context, R.string.bang_name_card_report_ok);
						popup.dismiss();
					}

					@Override
					public void onCancel() {
						popup.dismiss();
					}
				});
				popup.setContent(dialog);
				popup.showAtGravity(Gravity.BOTTOM);
			}
		});

		managerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				RoomMemberMenu menu = new RoomMemberMenu(context, userId,
						new RoomMemberMenu.MemberActionListener() {
					@Override
					public void dismissMenu() {
						popup.dismiss();
					}
					
					@Override
					public void onShutUp() {
						com.f.a.c_2.a(context, context.getString(R.string.umeng_action_infocard_notalk));
						if (actionListener != null) {
							actionListener.onNoTalk(userId);
						}
						popup.dismiss();
					}

					@Override
					public void onKickOut() {
						if (actionListener != null) {
							actionListener.onBlock(userId);
						}
						popup.dismiss();
					}

					@Override
					public void onSetAdmin() {
						if (actionListener != null) {
							actionListener.onRemoveManager(userId);
						}
						popup.dismiss();
					}

					@Override
					public void onCancelAdmin() {
						if (actionListener != null) {
							actionListener.onSetManager(userId);
						}
						popup.dismiss();
					}

					@Override
					public void onOpenAdminList() {
						if (actionListener != null) {
							actionListener.onClose();
						}
						popup.dismiss();
					}

				});

				popup.setContent(menu);
				popup.showAtGravity(Gravity.BOTTOM);
			}
		});

		// The empty click handlers on the header and the body consume taps so they never reach the
		// container, whose click dismisses the dialog. As a result only taps outside the body
		// close the card.
		headLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {}
		});

		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		container.findViewById(R.id.dialog_body).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {}
		});

		setOnDismissListener(this);
		setContentView(container);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	@Override
	public void show() {
		// Slides the header from 480 pixels below its place up to its place over 800 ms, with a
		// slight overshoot. The animation starts just before the window is shown.
		ObjectAnimator animator = ObjectAnimator.ofFloat(headLayout, "translationY", 480, 0);
		animator.setInterpolator(new OvershootInterpolator(1));
		animator.setDuration(800);
		animator.start();
		super.show();
	}

	public void setActionListener(NameCardListener actionListener) {
		this.actionListener = actionListener;
	}
	
	public void setFollowListener(OnFollowChangeListener followListener) {
		this.followListener = followListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();

		// Clearing the decor padding and setting width to match parent and height to wrap content
		// lets the card span the full screen width under the custom window animation.
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setWindowAnimations(R.style.name_card_anim);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}

	
}
