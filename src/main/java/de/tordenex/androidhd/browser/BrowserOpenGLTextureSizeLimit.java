/*
 * Measures the device's maximum OpenGL texture size and saves it in AppPreferences. The
 * constructor inserts a full-size GLSurfaceView at the front of the given container and attaches
 * ClearRenderer. Once the surface is sized, the renderer reads GL_MAX_TEXTURE_SIZE on the GL
 * thread and writes it through the outer object's appPrefs.
 */
package de.tordenex.androidhd.browser;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import de.tordenex.androidhd.AppPreferences;
import de.tordenex.androidhd.util.LOG;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BrowserOpenGLTextureSizeLimit {

	final static String TAG = BrowserOpenGLTextureSizeLimit.class.getSimpleName();
	private final Activity activity;

	private final LinearLayout llTargetContainerForOpenGlSurfaceView;

	private GLSurfaceView glSurface;

	final AppPreferences appPrefs;

	public BrowserOpenGLTextureSizeLimit(Activity activity, LinearLayout llTargetContainerForOpenGlSurfaceView) {
		super();
		this.activity = activity;
		this.llTargetContainerForOpenGlSurfaceView = llTargetContainerForOpenGlSurfaceView;
		appPrefs = new AppPreferences(activity.getApplicationContext());
		// The measurement starts from the constructor, so creating the object is enough to trigger
		// it.
		updateOpenGlTextureSizeLimit();
	}

	private void updateOpenGlTextureSizeLimit() {
		// the renderer stores the max texture size once the surface is set up
		llTargetContainerForOpenGlSurfaceView.setVisibility(View.VISIBLE);
		glSurface = new GLSurfaceView(activity);
		LinearLayout.LayoutParams lpParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		glSurface.setLayoutParams(lpParams);
		// Index 0 places the surface before any children the container already has. The container
		// is made visible first so the surface can be created.
		llTargetContainerForOpenGlSurfaceView.addView(glSurface, 0);
		glSurface.setRenderer(new ClearRenderer(this));
	}

	static class ClearRenderer implements GLSurfaceView.Renderer {
		/**
		 * Keeps the outer object only to reach its appPrefs from the GL thread.
		 */
		final BrowserOpenGLTextureSizeLimit textureSizeLimit;

		ClearRenderer(BrowserOpenGLTextureSizeLimit glTextureSizeLimit) {
			super();
			this.textureSizeLimit = glTextureSizeLimit;
		}

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		}

		/**
		 * Runs on the GL thread each time the surface size changes, so the preference is rewritten
		 * on every size change.
		 */
		public void onSurfaceChanged(GL10 gl, int w, int h) {
			gl.glViewport(0, 0, w, h);
			// get texture max size
			int[] maxSize = new int[1];
			gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
			textureSizeLimit.appPrefs.setOpenGlTextureSizeLimit(maxSize[0]);
			LOG.v(BrowserOpenGLTextureSizeLimit.TAG, "OpenGl Texture max size: " + maxSize[0]);
		}

		public void onDrawFrame(GL10 gl) {
			// clear color and depth buffers
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		}
	}
}
