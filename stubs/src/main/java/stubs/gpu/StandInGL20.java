/*
 * Stand-in for a GPU: the GL20 that libGDX draws through under Robolectric (ShadowGLSurfaceView hands it to the
 * renderer once the surface is made). GL calls draw nothing; the ones whose answers libGDX needs to go on answer as a
 * working GL ES 2.0 device would: new object ids, shaders that compile, programs that link, a location for each
 * uniform and attribute name, a complete framebuffer.
 */
package stubs.gpu;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

final class StandInGL20 {
	private static int nextId = 1;
	private static final Map<String, Integer> locations = new HashMap<>();

	static final GL20 GL = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class },
			(proxy, method, args) -> answer(method, args));

	private StandInGL20() {
	}

	static String getString(int name) {
		switch (name) {
		case GL20.GL_VERSION:
			return "OpenGL ES 2.0 stand-in";
		case GL20.GL_VENDOR:
		case GL20.GL_RENDERER:
			return "stand-in";
		case GL20.GL_SHADING_LANGUAGE_VERSION:
			return "OpenGL ES GLSL ES 1.00";
		default:
			return "";
		}
	}

	private static synchronized Object answer(Method method, Object[] args) {
		switch (method.getName()) {
		case "glGetString":
			return getString((Integer) args[0]);
		case "glCreateShader":
		case "glCreateProgram":
		case "glGenTexture":
		case "glGenBuffer":
		case "glGenFramebuffer":
		case "glGenRenderbuffer":
			return nextId++;
		case "glGenTextures":
		case "glGenBuffers":
		case "glGenFramebuffers":
		case "glGenRenderbuffers": {
			IntBuffer ids = (IntBuffer) args[1];
			for (int i = 0; i < (Integer) args[0]; i++) ids.put(ids.position() + i, nextId++);
			return null;
		}
		case "glGetShaderiv":
		case "glGetProgramiv": {
			int pname = (Integer) args[1];
			boolean ok = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS;
			IntBuffer params = (IntBuffer) args[2];
			params.put(params.position(), ok ? GL20.GL_TRUE : 0);
			return null;
		}
		case "glGetIntegerv": {
			IntBuffer params = (IntBuffer) args[1];
			params.put(params.position(), (Integer) args[0] == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : 0);
			return null;
		}
		case "glGetUniformLocation":
		case "glGetAttribLocation": {
			String name = (String) args[1];
			Integer l = locations.get(name);
			if (l == null) locations.put(name, l = locations.size());
			return l;
		}
		case "glCheckFramebufferStatus":
			return GL20.GL_FRAMEBUFFER_COMPLETE;
		case "glGetShaderInfoLog":
		case "glGetProgramInfoLog":
			return "";
		default:
			Class<?> t = method.getReturnType();
			if (t == boolean.class) return false;
			if (t == int.class) return 0;
			if (t == float.class) return 0f;
			return null;
		}
	}
}
