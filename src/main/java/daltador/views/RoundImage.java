/*
 * Paints the bitmap through a shader, so a single anti-aliased oval draw clips it to a circle.
 * Draw recomputes the circle and the shader matrix from the current bounds on every call, so no
 * extra call is needed after a resize. Alpha and colour filter go onto the same paint.
 */
package daltador.views;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Drawable that shows a bitmap cut to a circle (profile pictures).
 */
public class RoundImage extends Drawable {
    private final Bitmap bitmap;
    private final Paint paint;
    private final BitmapShader shader;
    private final RectF oval = new RectF();
    private final Matrix matrix = new Matrix();

    public RoundImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
    }

    @Override
    public void draw(Canvas canvas) {
        // The bitmap is scaled to fill the bounds and the circle is the largest that fits in them.
        float size = Math.min(getBounds().width(), getBounds().height());
        // Scaling by the shorter bitmap side makes it cover the circle: bounds 100x200 and bitmap
        // 50x80 give size 100, scale 2, a 100x160 bitmap.
        float scale = size / Math.min(bitmap.getWidth(), bitmap.getHeight());
        oval.set(0, 0, size, size);
        oval.offset(getBounds().centerX() - size / 2, getBounds().centerY() - size / 2);
        matrix.setScale(scale, scale);
        // Centres the scaled bitmap on the bounds, so the longer side is cropped equally at both
        // ends (30 pixels each in the example above).
        matrix.postTranslate(getBounds().centerX() - bitmap.getWidth() * scale / 2,
                getBounds().centerY() - bitmap.getHeight() * scale / 2);
        shader.setLocalMatrix(matrix);
        canvas.drawOval(oval, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The corners outside the circle stay transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }
}
