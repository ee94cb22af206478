// Stand-in for DanmakuFlameMaster's Danmakus collection (obfuscated b.a.a.e_2).
package master.flame.danmaku.b.a.a;

import master.flame.danmaku.b.a.l;

public class e_2 implements l {
}
