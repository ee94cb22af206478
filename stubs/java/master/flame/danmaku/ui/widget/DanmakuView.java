// Stand-in for DanmakuFlameMaster's DanmakuView (methods under their obfuscated names): a plain View that keeps the danmaku added to it.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.a.f_2;
import master.flame.danmaku.b.a.c_2;
import master.flame.danmaku.b.b.a_2;

public class DanmakuView extends View implements f_2 {

	private final List<c_2> danmakus = new ArrayList<c_2>();
	private master.flame.danmaku.a.c_2.a_2 callback;
	private a_2 parser;
	private boolean prepared;
	private boolean started;
	private boolean paused;
	private boolean hidden;

	public DanmakuView(Context context) {
		super(context);
	}

	public DanmakuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** enableDanmakuDrawingCache */
	public void a(boolean enabled) {
	}

	public void setCallback(master.flame.danmaku.a.c_2.a_2 callback) {
		this.callback = callback;
	}

	/** prepare: parses, then reports prepared on the main looper. */
	public void a(a_2 parser, master.flame.danmaku.b.a.a.c_2 config) {
		// Parsing runs on the calling thread here, while DanmakuView parses on its drawing thread.
		this.parser = parser;
		parser.f();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				prepared = true;
				if (callback != null) {
					callback.b();
				}
			}
		});
	}

	/** start */
	public void l() {
		started = true;
		paused = false;
	}

	/** addDanmaku */
	@Override
	public void a(c_2 item) {
		// The item is reported shown as soon as it is added while started, not paused and not
		// hidden, while DanmakuView reports it when drawn.
		danmakus.add(item);
		invalidate();
		if (callback != null && started && !paused && !hidden) {
			callback.a(item);
		}
	}

	/** isPrepared */
	public boolean g() {
		return prepared;
	}

	/** hide */
	public void h() {
		hidden = true;
		invalidate();
	}

	/** show */
	public void i() {
		hidden = false;
		invalidate();
	}

	/** is hidden */
	public boolean j() {
		return hidden;
	}

	/** pause */
	public void n() {
		paused = true;
	}

	/** resume */
	public void m() {
		paused = false;
	}

	/** stop */
	public void c() {
		started = false;
		danmakus.clear();
	}

	/** release */
	public void e() {
		c();
		prepared = false;
		callback = null;
	}

	/** seekTo: the danmaku shown so far are dropped. */
	public void a(Long ms) {
		if (parser != null && parser.d() != null) {
			parser.d().a(ms);
		}
		danmakus.clear();
		invalidate();
	}
}
