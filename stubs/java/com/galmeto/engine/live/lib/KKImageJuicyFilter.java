// Stand-in for the streaming engine's Juicy preview filter (com.galmeto.engine.live.lib); renders nothing itself.
package com.galmeto.engine.live.lib;

public class KKImageJuicyFilter extends KKImageFilter {
}
