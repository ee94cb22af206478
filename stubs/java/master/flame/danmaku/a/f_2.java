// Stand-in for DanmakuFlameMaster's IDanmakuView (obfuscated a.f_2).
package master.flame.danmaku.a;

import master.flame.danmaku.b.a.c_2;

public interface f_2 {

	/** addDanmaku */
	void a(c_2 item);
}
