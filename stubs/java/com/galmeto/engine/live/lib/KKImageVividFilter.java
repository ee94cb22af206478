// Stand-in for the streaming engine's Vivid preview filter (com.galmeto.engine.live.lib); renders nothing itself.
package com.galmeto.engine.live.lib;

public class KKImageVividFilter extends KKImageFilter {
}
