/*
 * Wraps a bitmap as a sticker whose base scale fits it inside w by h with its aspect ratio kept.
 * Its outline points are the bitmap's corners in its own pixels, which the inherited matrix maps
 * onto the canvas for drawing, the border and hit tests.
 */
package velrira.photo.effect.Sticker.widget.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import velrira.photo.effect.Sticker.core.StickerHost;

public class BitmapSticker extends StickerItem {

    private final Bitmap bitmap;

    public BitmapSticker(StickerHost host, Bitmap bitmap, int w, int h) {
        super(host, w, h);
        this.bitmap = bitmap;
        final float bw = bitmap.getWidth();
        final float bh = bitmap.getHeight();
        // For example, a 200x100 bitmap in a 100x100 area gets min(0.5, 1.0) = 0.5.
        this.scale = Math.min(w * 1.0f / bw, h * 1.0f / bh);
        this.points[0] = 0;
        this.points[1] = 0;
        this.points[2] = bw;
        this.points[3] = 0;
        this.points[4] = bw;
        this.points[5] = bh;
        this.points[6] = 0;
        this.points[7] = bh;
        this.points[8] = 0;
        this.points[9] = 0;
    }

    @Override
    public int getItemWidth() {
        return bitmap.getWidth();
    }

    @Override
    public void drawContent(Canvas canvas, Paint paint) {
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    public int getItemHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void release() {
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

}
