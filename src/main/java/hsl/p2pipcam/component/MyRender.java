/*
 * Frames arrive through writeSample on the decoding thread, which stores the array and size under
 * a lock, tells the listener, and asks the view to redraw. On the GL thread onSurfaceCreated
 * builds the shader program, three textures and the quad, and onDrawFrame copies the latest frame
 * reference under the same lock and uploads each plane before drawing one full-view quad. The
 * scale uniform enlarges the quad, which is how subclasses zoom.
 */
package hsl.p2pipcam.component;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the YUV420 (I420) frames that a device hands to writeSample on a GLSurfaceView, with OpenGL ES 2:
 * the three planes go to luminance textures and a fragment shader turns them into RGB.
 */
public class MyRender implements GLSurfaceView.Renderer {

	/**
	 * Both methods run on the thread that calls writeSample, not the GL thread.
	 */
	public interface RenderListener {
		/** A frame arrived, of this size (called for every frame; the screens keep the first they need). */
		void initComplete(int arg0, int width, int height);

		/** The frame asked for with setTakePicture. */
		void takePicture(byte[] data, int width, int height);
	}

	/**
	 * Multiplies the quad's x and y by scale: at 2 the quad spans twice the clip space, so only
	 * the centre half of the frame in each direction is visible.
	 */
	private static final String VERTEX = "attribute vec4 pos; attribute vec2 tex; uniform float scale; varying vec2 uv;"
			+ "void main() { gl_Position = vec4(pos.xy * scale, 0.0, 1.0); uv = tex; }";
	/**
	 * Standard video-range YUV to RGB: luma loses its 16/256 offset (0.0625) and is stretched by
	 * 1.164, and both chroma values are centred at 0.5 before mixing.
	 */
	private static final String FRAGMENT = "precision mediump float; varying vec2 uv;"
			+ "uniform sampler2D ty; uniform sampler2D tu; uniform sampler2D tv;"
			+ "void main() { float y = 1.164 * (texture2D(ty, uv).r - 0.0625);"
			+ " float u = texture2D(tu, uv).r - 0.5; float v = texture2D(tv, uv).r - 0.5;"
			+ " gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0); }";
	/**
	 * Four vertices of x, y, u, v for a triangle strip covering the view; the bottom-left corner
	 * (-1,-1) takes texture (0,1), so the frame's first row lands at the top.
	 */
	private static final float[] QUAD = { -1, -1, 0, 1, 1, -1, 1, 1, -1, 1, 0, 0, 1, 1, 1, 0 };

	private final GLSurfaceView glSurfaceView;
	private RenderListener listener;
	private boolean takePicture;
	/**
	 * The latest frame, kept by reference and read later on the GL thread; changes the caller
	 * makes to the array afterwards show in the drawn picture.
	 */
	private byte[] frame;
	private int width;
	private int height;
	/** The picture's size on the view: 1 fills it. */
	protected float scale = 1f;

	private int program;
	/**
	 * One texture per plane, Y, U, V, on units 0, 1 and 2 in that order.
	 */
	private final int[] textures = new int[3];
	private FloatBuffer quad;

	public MyRender(GLSurfaceView glSurfaceView) {
		this.glSurfaceView = glSurfaceView;
		// Requests an OpenGL ES 2 context; the view accepts this only before its renderer is set,
		// so this object must exist before setRenderer.
		glSurfaceView.setEGLContextClientVersion(2);
	}

	public void setListener(RenderListener listener) {
		this.listener = listener;
	}

	/** The next frame also goes to the listener's takePicture. */
	public void setTakePicture(boolean takePicture) {
		this.takePicture = takePicture;
	}

	/** A new I420 frame to show. */
	public void writeSample(byte[] yuv, int width, int height) {
		boolean picture;
		// Frame, size and the picture flag are swapped under one lock so onDrawFrame never pairs a
		// new array with an old size, and reading and clearing the flag together hands exactly one
		// frame to each request.
		synchronized (this) {
			frame = yuv;
			this.width = width;
			this.height = height;
			picture = takePicture;
			takePicture = false;
		}
		onInitComplete(width, height);
		if (picture) {
			// The listener gets its own copy, so it can keep or change the bytes without affecting
			// the frame still being drawn.
			onTakePicture(yuv.clone(), width, height);
		}
		// Under RENDERMODE_WHEN_DIRTY this is what makes onDrawFrame run; in continuous mode it
		// has no further effect.
		glSurfaceView.requestRender();
	}

	/**
	 * Protected hooks so a subclass can send these events to a listener of its own type.
	 */
	protected void onInitComplete(int width, int height) {
		if (listener != null) {
			listener.initComplete(0, width, height);
		}
	}

	protected void onTakePicture(byte[] yuv, int width, int height) {
		if (listener != null) {
			listener.takePicture(yuv, width, height);
		}
	}

	/**
	 * Runs on the GL thread each time a context is created, including after one is lost, so
	 * program, textures and quad are rebuilt here rather than in the constructor.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
		GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
		GLES20.glLinkProgram(program);
		GLES20.glGenTextures(3, textures, 0);
		for (int t : textures) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, t);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			// In ES 2 a texture whose sides are not powers of two is usable only with
			// clamp-to-edge wrapping and a non-mipmap filter, which is why every plane is set up
			// this way.
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
		// glVertexAttribPointer needs a direct buffer in native byte order: 16 floats of 4 bytes,
		// 64 bytes.
		quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		quad.put(QUAD).position(0);
	}

	private static int shader(int type, String source) {
		int s = GLES20.glCreateShader(type);
		GLES20.glShaderSource(s, source);
		GLES20.glCompileShader(s);
		return s;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The quad fills the whole viewport, so the frame is stretched to the view's shape rather
		// than letterboxed.
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		byte[] yuv;
		int w;
		int h;
		synchronized (this) {
			yuv = frame;
			w = width;
			h = height;
		}
		// Before the first writeSample the view stays the clear colour, black.
		if (yuv == null) {
			return;
		}
		GLES20.glUseProgram(program);
		// Rows are tightly packed; with the default 4-byte alignment a chroma row of odd width,
		// say 175 bytes for a 350-wide frame, would be read skewed.
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		plane(0, yuv, 0, w, h);
		// I420 layout: for 640x480, Y is bytes 0 to 307199, U is 320x240 from 307200, V is 320x240
		// from 384000, 460800 bytes in all; an array shorter than w*h*3/2 makes the wrap throw on
		// the GL thread.
		plane(1, yuv, w * h, w / 2, h / 2);
		plane(2, yuv, w * h * 5 / 4, w / 2, h / 2);
		// Points each sampler at the texture unit its plane was uploaded to; the locations are
		// looked up again on every frame.
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "ty"), 0);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "tu"), 1);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "tv"), 2);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "scale"), scale);
		int pos = GLES20.glGetAttribLocation(program, "pos");
		int tex = GLES20.glGetAttribLocation(program, "tex");
		quad.position(0);
		// Stride 16 bytes is one vertex of four floats; moving the buffer to position 2 makes the
		// texture attribute start at the first u.
		GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, quad);
		GLES20.glEnableVertexAttribArray(pos);
		quad.position(2);
		GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, quad);
		GLES20.glEnableVertexAttribArray(tex);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	private void plane(int index, byte[] yuv, int offset, int w, int h) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[index]);
		// slice yields a buffer starting at the plane's first byte and holding exactly w*h bytes,
		// the size the upload reads.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0, GLES20.GL_LUMINANCE,
				GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(yuv, offset, w * h).slice());
	}
}
