package com.galmeto.bang;

import android.content.res.Configuration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galmeto.bang.framework.bean.PlaybackVideoDetailBean;
import com.galmeto.bang.main.MainActivity;
import com.galmeto.bang.main.ui.me.PlaybackVideoActivity;
import com.galmeto.bang.video.PersonalVideo;
import com.galmeto.bang.video.VideoSurface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J27-J30: a replay, push messages, the web page and the WeChat callback. */
public class OtherJobsTest extends AppTestBase {

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void playReplay() throws Exception {
		List<DataSource> played = new ArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(60000, 500);
		});
		MainActivity main = ImJobsTest.signIn(Wechat.NAME, "wx_10003", "Nina");
		main.findViewById(R.id.id_tab_right).performClick();
		idle(300);
		main.findViewById(R.id.tvPlayBack).performClick();
		PlaybackVideoActivity replays = Robolectric.buildActivity(PlaybackVideoActivity.class, ImJobsTest.started(main)).setup().get();
		GridView grid = replays.findViewById(R.id.gvVideoList);
		assertTrue(waitUntil(() -> grid.getCount() == 2, 5000));
		PlaybackVideoDetailBean chosen = (PlaybackVideoDetailBean) grid.getItemAtPosition(1);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ActivityController<PersonalVideo> controller = Robolectric.buildActivity(PersonalVideo.class, ImJobsTest.started(replays)).setup();
		PersonalVideo video = controller.get();
		VideoSurface surface = video.findViewById(R.id.surface);
		assertTrue(waitUntil(surface::isPlaying, 5000));
		assertEquals(DataSource.toDataSource(server.baseUrl() + "/newbang/seed/video" + chosen.getVideoId() + ".mp4"), played.get(0));
		idle(2000);
		TextView time = video.findViewById(R.id.v_video_dur);
		assertTrue(time.getText().toString(), time.getText().toString().matches("00:0[12]/01:00"));
		shot(video, "j27-playing");

		// Portrait: pause, play, seek.
		video.findViewById(R.id.v_play_icon).performClick();
		assertEquals(VideoSurface.PlayerState.Paused, surface.getState());
		shot(video, "j27-paused");
		video.findViewById(R.id.v_play_icon).performClick();
		assertTrue(surface.isPlaying());
		SeekBar seek = video.findViewById(R.id.v_video_seek);
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 30000, true);
		idle(1000);
		assertTrue(time.getText().toString(), time.getText().toString().matches("00:3[01]/01:00"));
		// Share and danmu input.
		video.findViewById(R.id.kk_v_share_icon).performClick();
		assertNotNull(popup().getContentView().findViewById(R.id.pop_share_gridview));
		popup().dismiss();
		video.findViewById(R.id.v_danmu_send).performClick();
		PopupWindow input = popup();
		((EditText) input.getContentView().findViewById(R.id.edit_content)).setText("so pretty");
		input.getContentView().findViewById(R.id.btn_send_top).performClick();
		assertFalse(input.isShowing());

		// Turned to landscape: the landscape controls take over.
		RuntimeEnvironment.setQualifiers("+land");
		Configuration land = new Configuration(video.getResources().getConfiguration());
		controller.configurationChange(land);
		TextView landTime = video.findViewById(R.id.l_video_dur);
		idle(500);
		assertTrue(landTime.isShown());
		video.findViewById(R.id.l_play_icon).performClick();
		assertEquals(VideoSurface.PlayerState.Paused, surface.getState());
		shot(video, "j27-landscape");
		// A network error leaves play able to load the replay again.
		shadowOf(getPlayer(surface)).invokeErrorListener(1, 0);
		idle(200);
		video.findViewById(R.id.l_play_icon).performClick();
		assertTrue(waitUntil(surface::isPlaying, 5000));
		video.findViewById(R.id.l_turn_icon).performClick();
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("-port");
		controller.pause().stop().destroy();
	}

	private static android.media.MediaPlayer getPlayer(VideoSurface surface) throws Exception {
		java.lang.reflect.Field f = VideoSurface.class.getDeclaredField("mediaPlayer");
		f.setAccessible(true);
		return (android.media.MediaPlayer) f.get(surface);
	}
}
