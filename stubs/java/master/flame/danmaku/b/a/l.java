// Stand-in for DanmakuFlameMaster's IDanmakus (obfuscated b.a.l).
package master.flame.danmaku.b.a;

public interface l {
}
