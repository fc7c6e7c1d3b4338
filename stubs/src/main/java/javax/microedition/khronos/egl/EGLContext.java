/*
 * Stand-in for a GPU: the device's EGL. Robolectric loads javax.* classes outside its sandbox, where the
 * framework's EGLContext would make the native EGL that a JVM lacks; this class, ahead of android-all on the test
 * class path, hands out an EGL10 that makes nothing and answers that the display has one config that fits, which
 * lets libGDX's check for OpenGL ES 2.0 pass. ShadowGLSurfaceView (stubs.gpu) runs the renderer without EGL.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(),
			new Class<?>[] { EGL10.class }, (proxy, method, args) -> {
				switch (method.getName()) {
				case "eglChooseConfig":
					((int[]) args[4])[0] = 1;
					return true;
				case "eglGetConfigAttrib":
					((int[]) args[3])[0] = 0;
					return true;
				default:
					Class<?> t = method.getReturnType();
					return t == boolean.class ? Boolean.TRUE : t == int.class ? 0 : null;
				}
			});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
