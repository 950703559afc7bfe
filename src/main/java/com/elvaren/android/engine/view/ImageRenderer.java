/*
 * Renders one bitmap with OpenGL ES. setImageBitmap uploads it as a texture through the native
 * library and fits the quad in updateBuffers. onDrawFrame binds the GlContext, draws the texture
 * with an ImageFilter, then switches to the default framebuffer and hands the GlContext texture to
 * the optional Filter callback. The surface callbacks must run first: onSurfaceCreated builds the
 * context and filter, and onSurfaceChanged sets the preview size that updateBuffers divides by.
 * The callback filter is initialized on the first frame after each surface creation, tracked by
 * needsCallbackSetup.
 */
package com.elvaren.android.engine.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.cysavan.android.jni.ImageNativeLibrary;
import com.elvaren.android.engine.base.transform.Rotation;
import com.elvaren.android.engine.base.util.TexCoordsUtil;
import com.elvaren.android.engine.filter.Filter;
import com.elvaren.android.engine.filter.ImageFilter;
import com.elvaren.android.engine.ogles.GlContext;
import com.elvaren.base.util.GlCacheUtil;
import com.elvaren.base.util.LogUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 이미지 프리뷰의 렌더러
 * 
 * 기존의 사용하던 필터를 계속 적용하기 위해 기존 사용 상태를 유지한다.
 */
@SuppressLint("WrongCall")
public class ImageRenderer implements GLSurfaceView.Renderer {

	private GlContext glContext;

	private int previewWidth; // 화면가로
	private int previewHeight; // 화면세로
	private int imageWidth; // 이미지가로
	private int imageHeight; // 이미지세로

	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;
	/**
	 * Four corners of a quad spanning clip space from -1 to 1, as x,y pairs; updateBuffers writes
	 * scaled copies of these into vertexBuffer and never changes this array.
	 */
	private final float vertexCoords[] = { -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f };

	private boolean hasTexture;

	private int textureId = -1;
	private Rotation rotation = Rotation.NORMAL;
	private boolean flipHorizontal = false;
	private boolean flipVertical = false;
	private ImageFilter imageFilter;

	private Filter renderCallback;
	private boolean needsCallbackSetup;

	public ImageRenderer(Filter renderCallback) {
		this.renderCallback = renderCallback;
		// GL reads vertex attributes from direct buffers in native byte order, 4 bytes per float;
		// textureBuffer is only sized here and stays unfilled until updateBuffers runs.
		vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		vertexBuffer.put(vertexCoords).position(0);

		textureBuffer = ByteBuffer.allocateDirect(TexCoordsUtil.TEXTURE_NO_ROTATION.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/**
	 * 그리기 Surface가 생성될 때 호출된다.
	 * 
	 * @param gl
	 *            GL10 객체
	 * @param config
	 *            GL Config
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// The glContext is created first.
		glContext = new GlContext();

		// The plain program
		imageFilter = new ImageFilter();
		imageFilter.init();

		// Each new surface brings a new GL context, so the callback's init is deferred to the next
		// onDrawFrame, which also resends the current size.
		if (renderCallback != null) {
			needsCallbackSetup = true;
		}
		LogUtils.Logger.e("onSurfaceCreated ");
	}

	/**
	 * 그리기 Surface 크기가 변경될 때 호출된다.
	 * 
	 * @param gl
	 *            GL10 객체
	 * @param width
	 *            Surface의 너비
	 * @param height
	 *            Surface의 높이
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		previewWidth = width;
		previewHeight = height;

		glContext.setSize(width, height);

		if (renderCallback != null) {
			renderCallback.onOutputSizeChanged(width, height);
		}
		LogUtils.Logger.e("onSurfaceChanged width : " + width + " height : " + height);
	}

	/**
	 * 그리기 Surface의 프레임이 생성될 때마다 호출된다.
	 * 
	 * @param gl
	 *            GL10 객체
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		if (gl == null)
			return;

		if (needsCallbackSetup) {
			if (renderCallback != null) {
				renderCallback.init();
				renderCallback.onOutputSizeChanged(glContext.getWidth(), glContext.getHeight());
			}
			needsCallbackSetup = false;
		}

		glContext.bind();
		GLES20.glViewport(0, 0, glContext.getWidth(), glContext.getHeight());
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		try {
			// hasTexture stays false until setImageBitmap succeeds; an exception from the draw is
			// swallowed, so the callback below still runs for the frame.
			if (hasTexture) {
				imageFilter.draw(textureId, vertexBuffer, textureBuffer);
			}
		} catch (Exception e) {
		}
		// Draws after this go to the surface itself, using the texture that glContext holds from
		// the pass above.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glViewport(0, 0, glContext.getWidth(), glContext.getHeight());
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		if (renderCallback != null) {
			renderCallback.onDraw(glContext.getTextureId(), null);
		}
	}

	/**
	 * 텍스쳐를 지운다.
	 */
	public void deleteTexture() {
		GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
		textureId = -1;
		hasTexture = false;
	}

	/**
	 * 이미지 비트맵을 설정한다.
	 * 
	 * @param bitmap
	 *            Bitmap
	 */
	public void setImageBitmap(final Bitmap bitmap, final boolean adjustViewBounds) {
		// A null or recycled bitmap returns early and keeps the current texture.
		if (bitmap == null || bitmap.isRecycled()) {
			LogUtils.Logger.e("setImageBitmap error : " + (null == bitmap) + " " + (null == bitmap || bitmap.isRecycled()));
			return;
		}

		GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
		textureId = -1;
		hasTexture = false;

		boolean recycle = false;
		Bitmap bitmapResize = null;
		LogUtils.Logger.e("setImageBitmap start resizeBitmap jni : " + ((bitmap.getWidth() % 2) == 1));
		// Odd widths are padded by one transparent column on the right: an 801x600 bitmap is
		// copied at 0,0 into an 802x600 ARGB_8888 bitmap before upload.
		if ((bitmap.getWidth() % 2) == 1) {
			Paint paint = new Paint();
			paint.setDither(false);
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			bitmapResize = Bitmap.createBitmap(bitmap.getWidth() + 1, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmapResize);
			canvas.drawARGB(0x00, 0x00, 0, 0);
			canvas.drawBitmap(bitmap, 0, 0, paint);
			recycle = true;
		}

		hasTexture = true;
		textureId = ImageNativeLibrary.glTexImage2D(bitmapResize != null ? bitmapResize : bitmap, -1);
		LogUtils.Logger.e("setImageBitmap start resizeBitmap jni end : " + ((bitmap.getWidth() % 2) == 1));
		// The padded copy is only needed for the upload, so it is recycled right after.
		if (recycle && bitmapResize != null && !bitmapResize.isRecycled()) {
			bitmapResize.recycle();
			GlCacheUtil.clear();
		}

		// The size comes from the original bitmap, so an 801-wide image is fitted as 801 even
		// though its texture is 802 wide.
		imageWidth = bitmap.getWidth();
		imageHeight = bitmap.getHeight();
		updateBuffers();
	}

	/**
	 * VertexBuffer와 TextureBuffer 크기를 업데이트한다.
	 */
	private void updateBuffers() {
		float width = previewWidth;
		float height = previewHeight;
		float sourceWidth = imageWidth;
		float sourceHeight = imageHeight;

		// With a 90 or 270 rotation the image's sides are swapped before fitting it to the view.
		if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
			sourceWidth = imageHeight;
			sourceHeight = imageWidth;
		}

		// The larger ratio makes the image cover the view. Example: a 1080x1920 preview and a
		// 1000x1000 image give scale max(1.08, 1.92) = 1.92, a 1920x1920 scaled size, widthratio
		// about 1.778 and heightratio 1.0.
		float scale = Math.max(width / sourceWidth, height / sourceHeight);
		int scalewidth = Math.round(sourceWidth * scale);
		int scaleheight = Math.round(sourceHeight * scale);
		float widthratio = scalewidth / width;
		float heightratio = scaleheight / height;

		LogUtils.Logger.e("  " + scalewidth + " x " + scaleheight + "   " + widthratio + " x " + heightratio);

		float[] textureCords = TexCoordsUtil.getRotation(rotation, flipHorizontal, flipVertical);

		// Each x is divided by heightratio and each y by widthratio; in the example, corner
		// (-1,-1) becomes (-1, -0.5625).
		float[] squareVertices = new float[] {//
		vertexCoords[0] / heightratio, vertexCoords[1] / widthratio, //
				vertexCoords[2] / heightratio, vertexCoords[3] / widthratio, //
				vertexCoords[4] / heightratio, vertexCoords[5] / widthratio, //
				vertexCoords[6] / heightratio, vertexCoords[7] / widthratio, //
		};

		vertexBuffer.clear();
		vertexBuffer.put(squareVertices).position(0);

		textureBuffer.clear();
		textureBuffer.put(textureCords).position(0);
	}

	/**
	 * Only stored here; the new rotation reaches the buffers at the next updateBuffers, which runs
	 * from setImageBitmap.
	 */
	public void setRotation(final Rotation rotation) {
		this.rotation = rotation;
	}

	public void setRotationAndFlip(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
		this.flipHorizontal = flipHorizontal;
		this.flipVertical = flipVertical;

		setRotation(rotation);
	}

	/**
	 * 사용했던 가용할수있는 모든 자원을 삭제하거나 릴리즈한다.
	 */
	public void release() {
		// Deletes GL objects, so this needs the renderer's GL context to be current, as in the
		// other GL calls here.
		deleteTexture();

		if (null != glContext) {
			glContext.release();
		}

		if (null != imageFilter) {
			imageFilter.destroy();
		}
	}

}
