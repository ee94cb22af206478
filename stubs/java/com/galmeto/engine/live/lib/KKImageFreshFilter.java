// Stand-in for the streaming engine's Fresh preview filter (com.galmeto.engine.live.lib); renders nothing itself.
package com.galmeto.engine.live.lib;

public class KKImageFreshFilter extends KKImageFilter {
}
