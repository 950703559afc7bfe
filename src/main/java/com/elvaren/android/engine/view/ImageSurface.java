/*
 * Defines a GL view that draws a bitmap through a filter: it sets and reads the shader, shows an
 * image plainly or rotated and flipped, clears it, exposes its handler and destroys its resources.
 */
package com.elvaren.android.engine.view;

import android.graphics.Bitmap;

import com.elvaren.android.engine.base.transform.Rotation;
import com.elvaren.android.engine.filter.Filter;
import com.elvaren.base.util.LooperHandler;

/**
 * A GL view that shows a bitmap through a filter.
 */
public interface ImageSurface {

	void setShader(Filter filter);

	Filter getShader();

	void setImageWithFilter(Bitmap bitmap, Filter filter);

	void setImageWithFilterAndRotation(Bitmap bitmap, LooperHandler targetLooper, Filter filter, Rotation rotation, boolean flipHorizontal, boolean flipVertical);

	void clearImage();

	LooperHandler getHandler();

	void destroy();
}
