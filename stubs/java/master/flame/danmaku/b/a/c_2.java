// Stand-in for DanmakuFlameMaster's BaseDanmaku (obfuscated b.a.c_2).
package master.flame.danmaku.b.a;

public class c_2 {

	/** time (ms) */
	public long a;
}
