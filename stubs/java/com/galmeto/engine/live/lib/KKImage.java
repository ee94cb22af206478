// Stand-in for the streaming engine's preview renderer KKImage (com.galmeto.engine.live.lib, GPUImage-like): accepts the camera, surface and settings, renders nothing.
package com.galmeto.engine.live.lib;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import com.galmeto.engine.push.PushEngine;

public class KKImage {

	public KKImage(Context context) {
	}

	public void setGLSurfaceView(GLSurfaceView view) {
	}

	public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical, Context context) {
	}

	public void setPushEngine(PushEngine engine) {
	}

	public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
	}

	public void setFlipHorizontal(boolean flipHorizontal) {
	}

	public void setFilter(KKImageFilter filter) {
	}
}
