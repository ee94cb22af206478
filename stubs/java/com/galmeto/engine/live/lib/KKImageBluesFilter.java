// Stand-in for the streaming engine's Blues preview filter (com.galmeto.engine.live.lib); renders nothing itself.
package com.galmeto.engine.live.lib;

public class KKImageBluesFilter extends KKImageFilter {
}
