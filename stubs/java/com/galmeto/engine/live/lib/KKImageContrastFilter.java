// Stand-in for the streaming engine's contrast (beauty) preview filter (com.galmeto.engine.live.lib): accepts its parameters, renders nothing.
package com.galmeto.engine.live.lib;

public class KKImageContrastFilter extends KKImageFilter {

	public KKImageContrastFilter(float contrast) {
	}

	public void setBright(float bright) {
	}

	public void setRed(float red) {
	}

	public void setStrenght(float strength) {
	}
}
