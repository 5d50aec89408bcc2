/*
 * Drags, scales and turns any view by changing its translation, scale and rotation properties.
 * Touch coordinates arrive in the view's own space, which moves with the view, so inParent maps
 * each pointer through the view's matrix and adds its layout offset. Drags step from the last
 * parent position; scale and turn are set from the ratio and difference against the values taken
 * when the second finger went down.
 */
package velrira.photo.effect.multitouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view with one finger and scales and turns it with two. Every event is handed
 * to the callback first. Positions are taken in the parent's pixels, so moving the view does not
 * feed back into the next step.
 */
public class MultiTouchListener implements View.OnTouchListener {
    private final TouchCallback callback;
    private float lastX;
    private float lastY;
    private boolean twoFingers;
    private float startDistance;
    private float startAngle;
    private float startScale;
    /**
     * The view's scale and rotation when the second finger went down; each two-finger move is
     * applied to these.
     */
    private float startRotation;

    public MultiTouchListener(TouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (callback != null) {
            // The callback sees each event before this listener changes the view.
            callback.onTouch(view, event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float[] p = inParent(view, event, 0);
                lastX = p[0];
                lastY = p[1];
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a two-finger gesture; a third leaves the start
                // values alone.
                if (event.getPointerCount() == 2) {
                    twoFingers = true;
                    startDistance = distance(view, event);
                    startAngle = angle(view, event);
                    startScale = view.getScaleX();
                    startRotation = view.getRotation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (twoFingers && event.getPointerCount() >= 2) {
                    if (startDistance > 0) {
                        // Fingers 80 px apart at the start and 120 px now turn a start scale of 1
                        // into 1.5; X and Y get the same value, keeping the view's shape.
                        float scale = startScale * distance(view, event) / startDistance;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    view.setRotation(startRotation + angle(view, event) - startAngle);
                } else if (!twoFingers) {
                    float[] p = inParent(view, event, 0);
                    view.setTranslationX(view.getTranslationX() + p[0] - lastX);
                    view.setTranslationY(view.getTranslationY() + p[1] - lastY);
                    lastX = p[0];
                    lastY = p[1];
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                twoFingers = false;
                break;
            default:
                break;
        }
        // Returning true makes the view receive the rest of the gesture.
        return true;
    }

    private static float[] inParent(View view, MotionEvent event, int index) {
        float[] p = {event.getX(index), event.getY(index)};
        // The view matrix holds translation, scale and rotation about the pivot, which places the
        // point relative to the layout position; adding left and top then gives parent pixels. A
        // view at left 100 with translationX 20 and no scale or turn puts a touch at x = 5 at x =
        // 125.
        view.getMatrix().mapPoints(p);
        p[0] += view.getLeft();
        p[1] += view.getTop();
        return p;
    }

    private static float distance(View view, MotionEvent event) {
        float[] a = inParent(view, event, 0);
        float[] b = inParent(view, event, 1);
        return (float) Math.hypot(b[0] - a[0], b[1] - a[1]);
    }

    private static float angle(View view, MotionEvent event) {
        float[] a = inParent(view, event, 0);
        float[] b = inParent(view, event, 1);
        return (float) Math.toDegrees(Math.atan2(b[1] - a[1], b[0] - a[0]));
    }
}
