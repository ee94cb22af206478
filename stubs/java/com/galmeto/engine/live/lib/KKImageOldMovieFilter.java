// Stand-in for the streaming engine's OldMovie preview filter (com.galmeto.engine.live.lib); renders nothing itself.
package com.galmeto.engine.live.lib;

public class KKImageOldMovieFilter extends KKImageFilter {
}
