// Stand-in for DanmakuFlameMaster's DanmakuTimer (obfuscated b.a.e_2).
package master.flame.danmaku.b.a;

public class e_2 {

	private long currMillisecond;

	/** update */
	public void a(long curr) {
		currMillisecond = curr;
	}
}
