// Stand-in for the streaming engine's CrossProcess preview filter (com.galmeto.engine.live.lib); renders nothing itself.
package com.galmeto.engine.live.lib;

public class KKImageCrossProcessFilter extends KKImageFilter {
}
