// Stand-in for DanmakuFlameMaster's DrawHandler (obfuscated a.c_2): only its Callback is used.
package master.flame.danmaku.a;

import master.flame.danmaku.b.a.e_2;

public class c_2 {

	/** DrawHandler.Callback */
	public interface a_2 {
		/** updateTimer */
		void a(e_2 timer);

		/** danmakuShown */
		void a(master.flame.danmaku.b.a.c_2 item);

		/** prepared */
		void b();

		/** drawingFinished */
		void a();
	}
}
