/*
 * Stand-in for a GPU: the EGL 1.0 interface as far as libGDX's Android backend calls it. The framework's copy
 * makes native EGL objects when it loads, which a JVM lacks; this one, ahead of android-all on the test class path,
 * keeps the spec's null constants. EGLContext.getEGL() hands out its only implementation.
 */
package javax.microedition.khronos.egl;

public interface EGL10 extends EGL {
	Object EGL_DEFAULT_DISPLAY = null;
	EGLContext EGL_NO_CONTEXT = null;
	EGLDisplay EGL_NO_DISPLAY = null;
	EGLSurface EGL_NO_SURFACE = null;

	EGLDisplay eglGetDisplay(Object native_display);

	boolean eglInitialize(EGLDisplay display, int[] major_minor);

	boolean eglTerminate(EGLDisplay display);

	boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config);

	boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value);

	EGLContext eglGetCurrentContext();
}
