/*
 * Base for items positioned by a StickerHost: the host supplies position as fractions of width and
 * height plus rotation, scale and flip, while the item adds its own base scale and outline.
 * updateMatrix rebuilds the matrix from these on each draw and hit test, so host changes need no
 * extra call. Subclasses fill points and draw their content through matrix; draw can add a border
 * on top, and containsPoint tests a point against the mapped outline.
 */
package velrira.photo.effect.Sticker.widget.item;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import velrira.photo.effect.Sticker.core.StickerHost;
import velrira.photo.effect.Sticker.core.StickerMath;

public abstract class StickerItem {

    protected final Matrix matrix = new Matrix();

    /**
     * Scratch buffer for mapped points, shared by drawBorder and containsPoint.
     */
    private final float[] mappedPoints = new float[10];

    /**
     * Five x,y pairs in item pixels: top-left, top-right, bottom-right, bottom-left, then top-left
     * again so the border closes.
     */
    protected final float[] points = new float[10];

    private boolean showBorder;

    private Paint borderPaint = new Paint();

    protected final StickerHost host;

    protected int width;
    protected int height;
    protected float scale;

    public StickerItem(StickerHost host, int imageWidth, int imageHeight){
        this.host = host;
        this.width = imageWidth;
        this.height = imageHeight;
    }

    public StickerHost getHost() {
        return host;
    }

    public abstract int getItemWidth();

    public abstract int getItemHeight();

    protected abstract void drawContent(Canvas canvas, Paint paint);

    public void release(){
    }


    /**
     * Pre-operations apply to a point in reverse order: it is first scaled by scale, moved to (x,
     * y), rotated about the center, then scaled by the host scale about the center, mirrored
     * horizontally when flipped.
     */
    protected void updateMatrix(){
        matrix.reset();

        // With getX 0.25 and width 800, the item's top-left before rotation is at x = 200.
        final float x = host.getX() * width;
        final float y = host.getY() * height;

        final float w = getItemWidth() * scale;
        final float h = getItemHeight() * scale;
        // center of the scaled item
        final float centerX = x + w * 0.5f;
        final float centerY = y + h * 0.5f;

        final float rotation = host.getRotation();
        final float hostScale = host.getScale();
        final float scaleX = host.isFlipped() ? -hostScale : hostScale;
        final float angle = host.isFlipped() ? -rotation : rotation;

        matrix.preScale(scaleX, hostScale, centerX, centerY);
        matrix.preRotate(angle, centerX, centerY);
        matrix.preTranslate(x, y);
        matrix.preScale(scale, scale);
    }

    public void setBorderPaint(Paint paint){
        borderPaint = paint;
    }

    public void moveCenterTo(PointF moveToPoint){
        final PointF center = getCenter();
        // Dividing by width and height turns the pixel offset into the fraction units of getX and
        // getY: moving 100 px right with width 800 translates by 0.125.
        final float x = (moveToPoint.x - center.x) * 1.0f / width;
        final float y = (moveToPoint.y - center.y) * 1.0f / height;
        host.translate(x, y);
    }

    public float getCenterX() {
        return host.getX() * width + getItemWidth() * scale * 0.5f;
    }

    public float getCenterY() {
        return host.getY() * height + getItemHeight() * scale * 0.5f;
    }

    private final PointF topLeft = new PointF();
    private final PointF topRight = new PointF();
    private final PointF bottomRight = new PointF();
    private final PointF bottomLeft = new PointF();

    public final void draw(Canvas canvas, Paint drawPaint) {
        updateMatrix();
        canvas.save();
        drawContent(canvas, drawPaint);
        if (isShowBorder()) {
            final int alpha = borderPaint.getAlpha();
            // The border takes the content paint's alpha so it fades with the item; its own alpha
            // is put back afterward.
            if (drawPaint != null) {
                borderPaint.setAlpha(drawPaint.getAlpha());
            }
            drawBorder(canvas);
            borderPaint.setAlpha(alpha);
        }
        canvas.restore();
    }

    public PointF getCenter() {
        final float x = host.getX() * width;
        final float y = host.getY() * height;
        final float centerX = x + getItemWidth() * scale * 0.5f;
        final float centerY = y + getItemHeight() * scale * 0.5f;
        return new PointF(centerX, centerY);
    }

    public void centerInView() {
        moveCenterTo(new PointF(width * 0.5f, height * 0.5f));
    }

    private void drawBorder(Canvas canvas) {
        matrix.mapPoints(mappedPoints, points);
        // Each call draws two segments from pairs of points: offset 0 gives the top and bottom
        // edges, offset 2 the right and left edges, the last using the closing copy of the first
        // corner.
        canvas.drawLines(mappedPoints, 0, 8, borderPaint);
        canvas.drawLines(mappedPoints, 2, 8, borderPaint);
    }

    public boolean containsPoint(PointF point) {

        updateMatrix();
        matrix.mapPoints(mappedPoints, this.points);

        topLeft.x = mappedPoints[0];
        topLeft.y = mappedPoints[1];
        topRight.x = mappedPoints[2];
        topRight.y = mappedPoints[3];
        bottomRight.x = mappedPoints[4];
        bottomRight.y = mappedPoints[5];
        bottomLeft.x = mappedPoints[6];
        bottomLeft.y = mappedPoints[7];

        // The mapped quadrilateral is split along its top-left to bottom-right diagonal into two
        // triangles.
        return StickerMath.isInTriangle(point, topLeft, topRight, bottomRight)
                || StickerMath.isInTriangle(point, topLeft, bottomLeft, bottomRight);
    }

    public void setShowBorder(boolean drawBorder) {
        this.showBorder = drawBorder;
    }

    private boolean isShowBorder() {
        return showBorder;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            this.release();
        } finally {
            super.finalize();
        }
    }
}
