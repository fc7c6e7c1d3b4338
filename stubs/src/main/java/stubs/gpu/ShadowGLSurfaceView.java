/*
 * Stand-in for a GPU: Robolectric has none, so android.opengl.GLSurfaceView gets this shadow (registered in
 * 001_jp's robolectric.properties). It runs no GL thread and no EGL: the renderer's surface-created, surface-changed
 * and draw-frame calls run on the main looper, one frame per 16 ms while the view is resumed (continuous mode) or
 * after requestRender(); a pause drops the surface, which the first frame after the resume makes again. The GL10
 * handed to the renderer draws nothing, and once the surface is made libGDX draws through StandInGL20 in place of
 * the native GLES20.
 */
package stubs.gpu;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
	/** GL10 that draws nothing; glGetString answers what a GL ES 2.0 device would. */
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> {
				if (method.getName().equals("glGetString")) return StandInGL20.getString((Integer) args[0]);
				Class<?> t = method.getReturnType();
				if (t == boolean.class) return false;
				if (t == int.class) return 0;
				if (t == float.class) return 0f;
				return null;
			});

	@RealObject
	private GLSurfaceView realView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private GLSurfaceView.Renderer renderer;
	private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
	private boolean resumed = true, created, dirty = true, posted;
	private int width, height;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
		schedule();
	}

	@Implementation
	protected void setRenderMode(int renderMode) {
		this.renderMode = renderMode;
		schedule();
	}

	@Implementation
	protected int getRenderMode() {
		return renderMode;
	}

	@Implementation
	protected void requestRender() {
		dirty = true;
		schedule();
	}

	@Implementation
	protected void queueEvent(Runnable r) {
		handler.post(r);
	}

	@Implementation
	protected void onResume() {
		resumed = true;
		schedule();
	}

	@Implementation
	protected void onPause() {
		resumed = false;
		// as a device's GL thread: the surface goes (and the context, unless kept), so the next frame makes it again
		width = height = 0;
		if (!realView.getPreserveEGLContextOnPause()) created = false;
	}

	@Implementation
	protected void surfaceCreated(SurfaceHolder holder) {
	}

	@Implementation
	protected void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Implementation
	protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	private void schedule() {
		if (posted || renderer == null) return;
		posted = true;
		handler.postDelayed(this::frame, 16);
	}

	private void frame() {
		posted = false;
		if (!resumed || renderer == null) return;
		int w = realView.getWidth(), h = realView.getHeight();
		if (w > 0 && h > 0) {
			if (!created) {
				created = true;
				renderer.onSurfaceCreated(GL, null);
				if (renderer instanceof AndroidGraphics) ((AndroidGraphics) renderer).setGL20(StandInGL20.GL);
				Gdx.gl = Gdx.gl20 = StandInGL20.GL;
			}
			if (w != width || h != height) {
				width = w;
				height = h;
				renderer.onSurfaceChanged(GL, w, h);
				dirty = true;
			}
			if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY || dirty) {
				dirty = false;
				renderer.onDrawFrame(GL);
			}
		}
		if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY || dirty || w == 0 || h == 0) schedule();
	}
}
