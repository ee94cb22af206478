// Stand-in for the streaming engine's preview filter (com.galmeto.engine.live.lib, a GPUImage-like library): the plain pass-through filter.
package com.galmeto.engine.live.lib;

public class KKImageFilter {
}
