// Stand-in for the streaming engine's effect parameters (engine library type): plain data.
package com.galmeto.engine.live;

public abstract class EffectParam {

	public static class BeautyParam extends EffectParam {
		public float bright;
		public float red;
		public float strength;
	}
}
