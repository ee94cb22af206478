// Stand-in for DanmakuFlameMaster's DanmakuContext (obfuscated b.a.a.c_2): settings are accepted and not kept.
package master.flame.danmaku.b.a.a;

import java.util.Map;

public class c_2 {

	/** create */
	public static c_2 a() {
		return new c_2();
	}

	/** setDanmakuStyle */
	public c_2 a(int style, float value) {
		return this;
	}

	/** setDuplicateMergingEnabled */
	public c_2 a(boolean enabled) {
		return this;
	}

	/** setScrollSpeedFactor */
	public c_2 b(float factor) {
		return this;
	}

	/** setScaleTextSize */
	public c_2 a(float scale) {
		return this;
	}

	/** setMaximumVisibleSizeInScreen */
	public c_2 a(int size) {
		return this;
	}

	/** setMaximumLines */
	public c_2 a(Map<Integer, Integer> lines) {
		return this;
	}

	/** preventOverlapping */
	public c_2 b(Map<Integer, Boolean> pairs) {
		return this;
	}
}
