/*
 * Part of the GPU stand-in (see ShadowGLSurfaceView): libGDX's AndroidGraphics.pause and destroy, called from the
 * activity's onPause, set a flag and wait for the GL thread's next frame to take it up. Here the frames run on the
 * main looper, which that wait blocks, so the frame that takes it up runs at once instead (none before the surface
 * is made: then no frame has run and there is nothing to pause or dispose).
 */
package stubs.gpu;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
	@RealObject
	private AndroidGraphics realGraphics;

	@Implementation
	protected void pause() {
		if (!(Boolean) ReflectionHelpers.getField(realGraphics, "running")) return;
		ReflectionHelpers.setField(realGraphics, "running", false);
		ReflectionHelpers.setField(realGraphics, "pause", true);
		realGraphics.onDrawFrame(ShadowGLSurfaceView.GL);
	}

	@Implementation
	protected void destroy() {
		if (!(Boolean) ReflectionHelpers.getField(realGraphics, "created")) return;
		ReflectionHelpers.setField(realGraphics, "running", false);
		ReflectionHelpers.setField(realGraphics, "destroy", true);
		realGraphics.onDrawFrame(ShadowGLSurfaceView.GL);
	}
}
