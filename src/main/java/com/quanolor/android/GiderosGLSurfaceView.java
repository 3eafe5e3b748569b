/*
 * A GL view whose renderer forwards surface creation, resizing and each frame to the engine's
 * application object. The renderer runs on the GL thread, and each callback looks the instance up
 * again. If no instance exists yet, that callback does nothing.
 */
package com.quanolor.android;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.quanolor.android.player.GiderosApplication;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** The engine's GL view: its renderer hands the surface's life and each frame to the engine. */
public class GiderosGLSurfaceView extends GLSurfaceView {
	public GiderosGLSurfaceView(Context context) {
		super(context);
		// GLSurfaceView accepts setRenderer only once, so the constructor is the one place it is
		// set.
		setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				GiderosApplication application = GiderosApplication.getInstance();
				if (application != null)
					application.onSurfaceCreated();
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				GiderosApplication application = GiderosApplication.getInstance();
				if (application != null)
					application.onSurfaceChanged(width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				GiderosApplication application = GiderosApplication.getInstance();
				// A null instance skips the frame, so nothing is drawn until the application
				// exists.
				if (application != null)
					application.onDrawFrame();
			}
		});
	}
}
