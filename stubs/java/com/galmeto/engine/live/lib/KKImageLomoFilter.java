// Stand-in for the streaming engine's Lomo preview filter (com.galmeto.engine.live.lib); renders nothing itself.
package com.galmeto.engine.live.lib;

public class KKImageLomoFilter extends KKImageFilter {
}
