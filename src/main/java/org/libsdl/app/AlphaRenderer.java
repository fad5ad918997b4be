/*
 * Draws one bitmap many times per frame, once at each position in the public mX and mY arrays,
 * alpha-blended onto the surface. The texture is decoded from a file under
 * CommonDataManager.png32Dir lazily, in the first frame drawn after a surface is created. The
 * inner QuadDrawer holds that texture and draws it at twice the image size. Other code fills mX
 * and mY, whose length is fixed at construction, before each render request.
 */
package org.libsdl.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.util.Logger2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AlphaRenderer implements GLSurfaceView.Renderer {
	
	Context mContext;
	private final String TAG = "AlphaRenderer";
	private int mTextureId;
	private int mWidth;
	private int mHeight;
	private QuadDrawer quad;
	/**
	 * Index i gives the position of the i-th copy; both arrays have aLength entries and are read
	 * on the GL thread inside drawFrame.
	 */
	public float[] mX;
	public float[] mY;

	private int mLength;
	private String mXmlName;
	
	public AlphaRenderer(Context context,int aLength,String aXmlName) {
		mContext = context;
		mLength = aLength;
		mXmlName = aXmlName;
		mX = new float[mLength];
		mY = new float[mLength];
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Logger2.debug(TAG, "onSurfaceCreated");
		surfaceCreated(gl);
	}

	public void onSurfaceChanged(GL10 gl, int w, int h) {
		Logger2.debug(TAG, String.format("onSurfaceChanged w=%d, h=%d", w, h));
		// Only the viewport follows the surface size; the projection is reset to a fixed box for
		// every quad in drawQuad.
		gl.glViewport(0, 0, w, h);
	}

	public void onDrawFrame(GL10 gl) {
		drawFrame(gl);
	}
	
	private void surfaceCreated(GL10 gl) {
		// A new surface has no textures, so the quad is rebuilt from a fresh load.
		quad = null;
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	private void drawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		// If the file fails to decode, loadTexture returns -1 and quad stays null, so every later
		// frame retries the decode and draws nothing but the cleared background.
		if (quad==null) {
			mTextureId = loadTexture(mXmlName, gl);
			if (mTextureId != -1) {
				quad = new QuadDrawer(mTextureId, mWidth, mHeight);
			}
		}
		if (quad != null) {
			for (int i = 0; i < mLength; i++) {
				quad.drawQuad(gl, mX[i], mY[i]);
			}
		}
	}
	
	/**
	 * Returns the GL texture name, or -1 when decoding fails. As a side effect it stores the
	 * bitmap size in mWidth and mHeight, which drawFrame reads right after to size the quad, so it
	 * must run before QuadDrawer is built.
	 */
	public int loadTexture(String aXmlName, GL10 gl) {
		Bitmap bitmap = BitmapFactory.decodeFile(CommonDataManager.png32Dir+aXmlName);
		if (bitmap == null) {
			return -1;
		}
		mWidth = bitmap.getWidth();
		mHeight = bitmap.getHeight();
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		int textureId = textures[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_NEAREST);
		// The pixels are already uploaded, so unbinding and recycling the bitmap does not affect
		// the texture.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		bitmap.recycle();
		return textureId;
	}

	/**
	 * Holds direct, native-order buffers, which the GL pointer calls require. Index and texture
	 * data are written once, while vertices are rewritten on every draw.
	 */
	class QuadDrawer {

		private FloatBuffer vertexBuffer;
		private ShortBuffer indexBuffer;
		private FloatBuffer texCoordBuffer;
		private int textureId;
		private int scaledWidth;
		private int scaledHeight;

		public QuadDrawer(int aTextureId, int aWidth, int aHeight) {
			this.textureId = aTextureId;
			ByteBuffer vertex = ByteBuffer.allocateDirect(4 * 8); // float 4个
																	// bytes * 8
																	// floats
			vertex.order(ByteOrder.nativeOrder());
			vertexBuffer = vertex.asFloatBuffer();

			ByteBuffer index = ByteBuffer.allocateDirect(2 * 3 * 2); // short 2个
																		// bytes *
																		// 6
																		// indices
			index.order(ByteOrder.nativeOrder());
			indexBuffer = index.asShortBuffer();
			// Six indices over four corners, drawn as a triangle strip in drawQuad.
			indexBuffer.put(new short[] { 0, 1, 2, 1, 2, 3 });

			ByteBuffer texb = ByteBuffer.allocateDirect(4 * 8); // float 4个
																// bytes * 8
																// floats
			texb.order(ByteOrder.nativeOrder());
			texCoordBuffer = texb.asFloatBuffer();
			// Pairs with the vertex order in drawQuad: the first two corners, at the lower y, get
			// t=1. The bitmap's first row, uploaded at t=0, therefore lands on the higher-y edge.
			texCoordBuffer.put(new float[] { 0, 1, 1, 1, 0, 0, 1, 0 });
			// Doubled size: a 40x30 bitmap covers 80x60 units of the projection box.
			this.scaledWidth = aWidth * 2;
			this.scaledHeight = aHeight * 2;
		}

		public void drawQuad(GL10 gl, float aX, float aY) {

			vertexBuffer.clear();
			// (aX, aY) is the lower-left corner in the y-up projection set below.
			vertexBuffer.put(new float[] { aX, aY, // vertex one
					aX + scaledWidth, aY, // vertex two
					aX, aY + scaledHeight, // vertex three
					aX + scaledWidth, aY + scaledHeight // vertex four
			});

			indexBuffer.position(0);
			vertexBuffer.position(0);
			texCoordBuffer.position(0);

			gl.glLoadIdentity();
			// A fixed box from -450 to 450 by -350 to 350, centred on the origin, whatever the
			// viewport size; positions and sizes are in these units.
			gl.glOrthof(-450.0f, 450.0f, -350.0f, 350.0f, 1, -1);

			gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);

			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 6, GL10.GL_UNSIGNED_SHORT,
					indexBuffer);
		}
	}
}
