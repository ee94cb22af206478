// Stand-in for the streaming engine's Retro preview filter (com.galmeto.engine.live.lib); renders nothing itself.
package com.galmeto.engine.live.lib;

public class KKImageRetroFilter extends KKImageFilter {
}
