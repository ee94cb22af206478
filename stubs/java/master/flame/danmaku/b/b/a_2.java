// Stand-in for DanmakuFlameMaster's BaseDanmakuParser (obfuscated b.b.a_2).
package master.flame.danmaku.b.b;

import master.flame.danmaku.b.a.e_2;
import master.flame.danmaku.b.a.l;

public abstract class a_2 {

	private e_2 timer = new e_2();

	/** parse */
	protected abstract l b();

	/** getDanmakus */
	public l f() {
		// This parses on every call, while BaseDanmakuParser parses once and keeps the result.
		return b();
	}

	/** getTimer */
	public e_2 d() {
		return timer;
	}

	/** release */
	public void g() {
		timer = null;
	}
}
