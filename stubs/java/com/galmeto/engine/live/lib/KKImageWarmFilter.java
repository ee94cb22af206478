// Stand-in for the streaming engine's Warm preview filter (com.galmeto.engine.live.lib); renders nothing itself.
package com.galmeto.engine.live.lib;

public class KKImageWarmFilter extends KKImageFilter {
}
