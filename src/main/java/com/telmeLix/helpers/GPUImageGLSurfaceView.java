package com.telmeLix.helpers;

import android.content.Context;
import android.opengl.GLSurfaceView;

/** The surface handed to GPUImage.setGLSurfaceView; the app never attaches it to a window. */
public class GPUImageGLSurfaceView extends GLSurfaceView {

	/**
	 * Only the Context constructor exists, so this view cannot be inflated from XML.
	 */
	public GPUImageGLSurfaceView(Context context) {
		super(context);
	}
}
