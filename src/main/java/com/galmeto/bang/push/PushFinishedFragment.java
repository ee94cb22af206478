/*
 * Shows the streamer's end-of-broadcast summary: nickname, portrait, this session's length,
 * today's total time, and the audience and share counts. Views are bound in onCreate, and the
 * summary stays hidden behind a progress bar until onStatisticInfo delivers a
 * RoomStatisticInfoMsg. onClose arms a 15-second toast in case those statistics never come. The
 * statistics callback cancels that toast, and so does onDestroyView. The back-home button leaves
 * through the hosting room, and every call to the room is skipped when getRoom() returns null.
 */
package com.galmeto.bang.push;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang.R;
import com.galmeto.bang.framework.Framework;
import com.galmeto.bang.framework.bean.RoomStatisticInfoMsg;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.room.base.RoomMessageCallback;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.push.message.RoomMessageHandler;
import com.galmeto.bang.push.room.BasePushRoomFragment;

/**
 * 结束链接
 */
public class PushFinishedFragment extends BasePushRoomFragment {
    private ProgressBar loadingBar;
    private LinearLayout detailLayer;
    private ImageView portraitView;
    private TextView nameView, backHomeView;
    private TextView hourView, hourUnitView;
    private TextView minuteView, minuteUnitView;
    private TextView todayTimeView;
    private TextView audienceView, shareView;
    /**
     * Pending load-failed toast, posted by onClose and removed when statistics arrive or the view
     * is destroyed.
     */
    private Runnable loadTimeoutTask;
    private int statusCode = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews dereferences rootView, so rootView must already be non-null once
        // super.onCreate returns.
        initViews();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        markStarted();
    }

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_push_finished;
	}

	private void initViews() {
        loadingBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
        detailLayer = (LinearLayout) rootView.findViewById(R.id.llDetailLayer);
        portraitView = (ImageView) rootView.findViewById(R.id.ivPortrait);
        nameView = (TextView) rootView.findViewById(R.id.tvName);
        backHomeView = (TextView) rootView.findViewById(R.id.tvBackHome);
        hourView = (TextView) rootView.findViewById(R.id.tvThisHour);
        hourUnitView = (TextView) rootView.findViewById(R.id.tvThisHourUnit);
        minuteView = (TextView) rootView.findViewById(R.id.tvThisMinute);
        minuteUnitView = (TextView) rootView.findViewById(R.id.tvThisMinuteUnit);
        todayTimeView = (TextView) rootView.findViewById(R.id.tvTodayTime);
        audienceView = (TextView) rootView.findViewById(R.id.tvAudienceNum);
        shareView = (TextView) rootView.findViewById(R.id.tvShareNum);

        backHomeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getRoom() != null)
                    getRoom().exitRoom();
            }
        });

        // Name and portrait come from the stored login result, not from the statistics message, so
        // they appear while the loading bar is still showing.
        nameView.setText(SettingManager.getInstance().getLoginResult().getNickname());
        Glide.with(Framework.getApplication())
                .load(SettingManager.getInstance().getLoginResult().getPortrait())
                .into(portraitView);

    }

    @Override
    public int getRoomKey() {
        return 4;
    }

    @Override
    public RoomMessageCallback getMessageCallback() {
        return new RoomMessageHandler(this);
    }

    @Override
    public void onStatisticInfo(final RoomStatisticInfoMsg info) {
        // The callback may arrive off the UI thread, so all view updates are posted through the
        // room; with no room attached the message is dropped.
        if (getRoom() != null)
            getRoom().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null message leaves the loading bar up and the timeout armed.
                    if (info != null) {
                        if (portraitView != null)
                            portraitView.removeCallbacks(loadTimeoutTask);
                        loadingBar.setVisibility(View.GONE);
                        detailLayer.setVisibility(View.VISIBLE);

                        audienceView.setText(info.getUserCount() + "");
                        shareView.setText(info.getShareCount() + "");

                        // Durations arrive in milliseconds and are truncated to whole seconds.
                        // Under a minute the count goes into the minute view with a seconds unit,
                        // and under an hour it shows whole minutes only.
                        long thisDuration = info.getThisLiveDuration() / 1000;
                        if (thisDuration < 60) {
                            minuteView.setText(String.valueOf(thisDuration));
                            minuteUnitView.setText(R.string.push_finish_second);
                        } else if (thisDuration < 60 * 60) {
                            minuteView.setText(String.valueOf(thisDuration / 60));
                            minuteUnitView.setText(R.string.push_finish_minute);
                        } else {
                            // Example: 3,725,000 ms gives 3725 s, so hour = 3725 / 3600 = 1 and
                            // minute = 3725 / 60 % 60 = 62 % 60 = 2, shown as 1 h 2 min. Only this
                            // branch makes the hour views visible; the shorter branches leave them
                            // as the layout set them.
                            int minute = (int) (thisDuration / 60 % 60);
                            int hour = (int) (thisDuration / (60 * 60));

                            hourView.setText(String.valueOf(hour));
                            hourView.setVisibility(View.VISIBLE);
                            hourUnitView.setVisibility(View.VISIBLE);
                            minuteView.setText(String.valueOf(minute));
                            minuteUnitView.setText(R.string.push_finish_minute);
                        }


                        long todayDuration = info.getTodayLiveDuration() / 1000;
                        // Same thresholds as above, but each case picks its own format string.
                        // Example: 90 s takes the minute branch and shows 1, with the leftover 30
                        // s dropped.
                        if (todayDuration < 60) {
                            todayTimeView.setText(getFormattedString(R.string.push_finish_today_second, todayDuration));
                        } else if (todayDuration < 60 * 60) {
                            todayTimeView.setText(getString(R.string.push_finish_today_minute, todayDuration / 60));
                        } else {
                            int minute = (int) (todayDuration / 60 % 60);
                            int hour = (int) (todayDuration / (60 * 60));
                            todayTimeView.setText(getString(R.string.push_finish_today_hour, hour, minute));
                        }
                    }
                }
            });
    }

    @Override
    public void onClose() {
        //超时处理
        loadTimeoutTask = new Runnable() {
            @Override
            public void run() {
                CommonUtil.showToast(Framework.getApplication()
                        , R.string.push_finish_load_failed);
            }
        };
        // The task is posted through portraitView's handler. If the views are not bound yet, or the
        // statistics are already shown, no timeout is armed.
        if (portraitView != null && loadingBar.getVisibility() == View.VISIBLE)
            portraitView.postDelayed(loadTimeoutTask, 15 * 1000);
    }

    @Override
    public boolean isUiFullScreen() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (portraitView != null) {
            // Removing the task here keeps the toast from firing once the view is gone.
            portraitView.removeCallbacks(loadTimeoutTask);
        }
    }

}
