// Stand-in for the streaming engine's Violet preview filter (com.galmeto.engine.live.lib); renders nothing itself.
package com.galmeto.engine.live.lib;

public class KKImageVioletFilter extends KKImageFilter {
}
