/*
 * Lets the user move, scale and turn one bitmap by keeping a single Matrix that maps bitmap pixels
 * to view pixels; drawing, handle positions and hit tests all go through it. Corners and centre
 * are found by mapping bitmap points forward through the matrix, and a touch is tested against the
 * bitmap by mapping it back through the inverse. Centring needs the view's size, so it is tried on
 * setBitmap, on size change and on every draw, and the centred flag keeps it to once per bitmap.
 * ACTION_DOWN picks a touch mode, and the later events of that gesture follow it until up or
 * cancel.
 */
package velrira.photo.effect.Sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One bitmap laid over the picture, drawn through a matrix and centred at first. A drag moves it.
 * In edit state it shows a frame with a delete handle at the top-left corner and a scale and turn
 * handle at the bottom-right one. A tap on it when not in edit state selects it. Touches that miss
 * it return false, so the view below still gets them.
 */
public class StickerEditor extends View {

    /**
     * onDeleted fires when the delete handle is pressed in edit state, and onSelected on a down
     * that lands on the bitmap outside edit state; the view neither removes itself nor enters edit
     * state, so the listener must do that.
     */
    public interface StickerListener {
        void onDeleted();

        void onSelected(StickerEditor sticker);
    }

    /**
     * Touch modes, chosen on ACTION_DOWN and read by the later events; NONE makes those events
     * return false.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int SCALE_TURN = 2;

    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Twelve density-independent pixels in real pixels; at density 2 that is 24 px, and near()
     * accepts touches up to 36 px away.
     */
    private final float handleRadius;
    private Bitmap bitmap;
    private StickerListener listener;
    private boolean inEdit;
    /**
     * Set once the matrix has been centred for the current bitmap, so the centre() call in onDraw
     * does not undo later drags, scales or turns.
     */
    private boolean centred;
    private int touchMode = NONE;
    private float lastX;
    private float lastY;
    private float lastDistance;
    private float lastAngle;

    public StickerEditor(Context context) {
        super(context);
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
        scalePaint.setColor(Color.BLUE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Clearing the flag first lets centre() reset the matrix for the new bitmap; with no size
        // yet it does nothing, and onSizeChanged or onDraw finish the job.
        centred = false;
        centre();
        invalidate();
    }

    public void setOperationListener(StickerListener listener) {
        this.listener = listener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    private void centre() {
        if (bitmap != null && !centred && getWidth() > 0 && getHeight() > 0) {
            // setTranslate drops any scale or turn; a 400x300 view and a 100x50 bitmap give a
            // translation of 150,125.
            matrix.setTranslate((getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f);
            centred = true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centre();
    }

    /**
     * The bitmap's corners in view pixels: top-left, top-right, bottom-right, bottom-left.
     */
    private float[] corners() {
        // Pairs c[0],c[1] and c[4],c[5] are the corners used for the delete and scale handles in
        // onDraw and onTouchEvent.
        float[] pts = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(pts);
        return pts;
    }

    private float[] centrePoint() {
        float[] pts = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(pts);
        return pts;
    }

    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix scaled to zero cannot be inverted, and then no point counts as on the bitmap.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] pts = {x, y};
        inverse.mapPoints(pts);
        // The test is made in bitmap pixels, so it follows any turn, and the edges count as
        // inside.
        return pts[0] >= 0 && pts[1] >= 0 && pts[0] <= bitmap.getWidth() && pts[1] <= bitmap.getHeight();
    }

    private boolean near(float x, float y, float hx, float hy) {
        // The hit area is half again the drawn radius, so a handle is easier to hit than it looks.
        return Math.hypot(x - hx, y - hy) <= handleRadius * 1.5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        centre();
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            // The modulo wraps the last edge: at i = 6 the line runs from the bottom-left corner
            // back to the top-left one.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            }
            canvas.drawCircle(c[0], c[1], handleRadius, deletePaint);
            canvas.drawCircle(c[4], c[5], handleRadius, scalePaint);
            // A ring in the frame colour keeps the handles visible on a picture of their colour.
            canvas.drawCircle(c[0], c[1], handleRadius, framePaint);
            canvas.drawCircle(c[4], c[5], handleRadius, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // The delete handle is checked before the scale handle and before the bitmap, so a
                // touch there deletes even when it also lies on the bitmap, and with the mode NONE
                // the rest of the gesture returns false.
                if (inEdit && near(x, y, c[0], c[1])) {
                    touchMode = NONE;
                    if (listener != null) {
                        listener.onDeleted();
                    }
                    return true;
                }
                if (inEdit && near(x, y, c[4], c[5])) {
                    // Distance and angle from the mapped centre are the reference the first move
                    // is measured against.
                    float[] centre = centrePoint();
                    lastDistance = (float) Math.hypot(x - centre[0], y - centre[1]);
                    lastAngle = angle(centre, x, y);
                    touchMode = SCALE_TURN;
                    return true;
                }
                // Returning false on the down stops this gesture reaching the view, so views below
                // get it.
                if (!onBitmap(x, y)) {
                    touchMode = NONE;
                    return false;
                }
                // In edit state a down on the bitmap only starts a drag; outside it, it also
                // reports the selection.
                if (!inEdit && listener != null) {
                    listener.onSelected(this);
                }
                touchMode = DRAG;
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == DRAG) {
                    // postTranslate works in view pixels after the current scale and turn, so the
                    // bitmap follows the finger at any rotation.
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (touchMode == SCALE_TURN) {
                    // The centre is mapped again because each move changes the matrix; scaling and
                    // turning about it keep it fixed. A finger going from 50 px to 100 px off the
                    // centre gives a factor of 2, and from 0 to 90 degrees a turn of 90.
                    float[] centre = centrePoint();
                    float distance = (float) Math.hypot(x - centre[0], y - centre[1]);
                    float angle = angle(centre, x, y);
                    // A finger on the centre gives zero distance, and skipping the scale avoids
                    // dividing by zero or shrinking the matrix to nothing.
                    if (lastDistance > 0 && distance > 0) {
                        float factor = distance / lastDistance;
                        matrix.postScale(factor, factor, centre[0], centre[1]);
                    }
                    // When atan2 jumps between 180 and -180 the difference is close to 360, which
                    // postRotate treats as the same small turn.
                    matrix.postRotate(angle - lastAngle, centre[0], centre[1]);
                    lastDistance = distance;
                    lastAngle = angle;
                }
                invalidate();
                return touchMode != NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up or cancel counts as handled only for a gesture this view took.
                boolean handled = touchMode != NONE;
                touchMode = NONE;
                return handled;
            default:
                return touchMode != NONE;
        }
    }

    /**
     * Screen y grows downward, so a positive angle is clockwise on screen, the same way postRotate
     * turns.
     */
    private static float angle(float[] centre, float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - centre[1], x - centre[0]));
    }
}
