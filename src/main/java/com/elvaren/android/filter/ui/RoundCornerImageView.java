/*
 * ImageView that clips everything it draws to a rounded rectangle covering its current size. The
 * corner radius comes from a dimension resource, with 12 as the fallback.
 */
package com.elvaren.android.filter.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elvaren.android.filter.R;

@SuppressLint("AppCompatCustomView")
public class RoundCornerImageView extends ImageView{

    private float cornerRadius = 12;

    public RoundCornerImageView(Context context){
        super(context);
        initView();
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Before API 18, Canvas.clipPath is not supported on hardware-accelerated canvases, so the
        // view draws in software there.
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        try {
            cornerRadius = getResources().getDimension(R.dimen.filter_down_dialog_radius);
        } catch (Exception e) {
            cornerRadius = 12.0f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on each draw from the current width and height, and the clip is set
        // before super.onDraw so the image itself is clipped.
        Path clipPath = new Path();
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
