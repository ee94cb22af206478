// Stand-in for ijkplayer's IjkMediaPlayer: no native library, plays nothing; reports prepared, rendering start and errors through its listeners on the main looper.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {

	private final Handler main = new Handler(Looper.getMainLooper());
	private String path;
	private boolean prepared;
	private boolean playing;
	private OnPreparedListener onPrepared;
	private OnErrorListener onError;
	private OnInfoListener onInfo;

	/**
	 * Loads nothing here, while IjkMediaPlayer loads its native libraries.
	 */
	public static void loadLibrariesOnce(Object libLoader) {
	}

	public static void native_profileBegin(String libName) {
	}

	public static void native_profileEnd() {
	}

	/**
	 * The surface is ignored here, while IjkMediaPlayer renders video onto it.
	 */
	@Override
	public void setDisplay(SurfaceHolder sh) {
	}

	@Override
	public void setDataSource(String path) throws IOException {
		this.path = path;
	}

	/** Prepared once a data source is set; an empty source reports MEDIA_ERROR_UNKNOWN. */
	@Override
	public void prepareAsync() {
		final String source = path;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (source == null || source.isEmpty()) {
					if (onError != null) {
						onError.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0);
					}
				} else if (source.equals(path)) {
					prepared = true;
					if (onPrepared != null) {
						onPrepared.onPrepared(IjkMediaPlayer.this);
					}
				}
			}
		});
	}

	@Override
	public void start() {
		if (!prepared || playing) {
			return;
		}
		playing = true;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (playing && onInfo != null) {
					onInfo.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
				}
			}
		});
	}

	@Override
	public void stop() {
		playing = false;
		prepared = false;
	}

	@Override
	public void release() {
		reset();
		onPrepared = null;
		onError = null;
		onInfo = null;
	}

	@Override
	public void reset() {
		playing = false;
		prepared = false;
		path = null;
	}

	@Override
	public boolean isPlaying() {
		return playing;
	}

	@Override
	public int getVideoWidth() {
		// Always 0 here, as is the height, while IjkMediaPlayer reports the decoded video size.
		return 0;
	}

	@Override
	public int getVideoHeight() {
		return 0;
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		onPrepared = listener;
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		onError = listener;
	}

	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		onInfo = listener;
	}
}
