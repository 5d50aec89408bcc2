/*
 * Keeps an ordered list of StickerItem: later entries draw on top and are hit first. The selection
 * is one field, changed only through select, which moves the border flag and reports to the
 * callback. A one-finger move shifts the selected item's centre by the finger's step. A second
 * finger records the start distance, angle, scale and rotation, and later moves set the host's
 * scale and rotation from the ratio and difference against those values, not step by step.
 * twoFingers stays set until up or cancel, so lifting one of two fingers does not turn into a
 * drag.
 */
package velrira.photo.effect.Sticker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import velrira.photo.effect.Sticker.core.StickerHost;
import velrira.photo.effect.Sticker.widget.item.StickerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker canvas: draws its items, the selected one with a border. A tap selects the item
 * under the finger, or none; a drag moves the selected item; two fingers scale and turn it
 * through its StickerHost.
 */
public class MotionView extends View {

    /**
     * onStickerSelected receives null when nothing is selected; onStickerChanged follows every
     * move while an item is selected.
     */
    public interface MotionViewCallback {
        void onStickerSelected(StickerItem stickerItem);

        void onStickerChanged(StickerItem stickerItem);
    }

    private final List<StickerItem> items = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StickerItem selected;
    private MotionViewCallback callback;
    private float lastX;
    private float lastY;
    /**
     * Set by the second finger's down and cleared only on up or cancel.
     */
    private boolean twoFingers;
    private float startDistance;
    private float startAngle;
    /**
     * The host's scale and rotation when the second finger went down, the base every two-finger
     * move is applied to.
     */
    private float startScale;
    private float startRotation;

    public MotionView(Context context) {
        this(context, null);
    }

    public MotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
    }

    public void setMotionViewCallback(MotionViewCallback callback) {
        this.callback = callback;
    }

    /**
     * Adds the item centred in the view and selects it.
     */
    public void addSticker(StickerItem item) {
        // All items share this one paint for their border.
        item.setBorderPaint(borderPaint);
        item.centerInView();
        items.add(item);
        select(item);
    }

    public void unselectSticker() {
        select(null);
    }

    /**
     * Every call, even with null or the item already selected, reports to the callback and
     * redraws.
     */
    private void select(StickerItem item) {
        if (selected != null) {
            selected.setShowBorder(false);
        }
        selected = item;
        if (item != null) {
            item.setShowBorder(true);
        }
        if (callback != null) {
            callback.onStickerSelected(item);
        }
        invalidate();
    }

    private StickerItem itemAt(float x, float y) {
        PointF point = new PointF(x, y);
        // Searching from the end finds the topmost item when items overlap.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).containsPoint(point)) {
                return items.get(i);
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (StickerItem item : items) {
            item.draw(canvas, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down on empty space selects null, which clears the selection.
                select(itemAt(event.getX(), event.getY()));
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a two-finger gesture; a third does not reset the
                // start values.
                if (selected != null && event.getPointerCount() == 2) {
                    twoFingers = true;
                    startDistance = distance(event);
                    startAngle = angle(event);
                    startScale = selected.getHost().getScale();
                    startRotation = selected.getHost().getRotation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected == null) {
                    break;
                }
                if (twoFingers && event.getPointerCount() >= 2) {
                    StickerHost host = selected.getHost();
                    // Fingers 100 px apart at the start and 150 px now give 1.5 times the start
                    // scale; zero start distance leaves the scale as it was.
                    if (startDistance > 0) {
                        host.setScale(startScale * distance(event) / startDistance);
                    }
                    // A finger pair turned 30 degrees from its start angle gives the start
                    // rotation plus 30.
                    host.setRotation(startRotation + angle(event) - startAngle);
                } else if (!twoFingers) {
                    PointF centre = selected.getCenter();
                    // The centre moves by the finger's step, so the item does not jump to put its
                    // centre under the finger.
                    selected.moveCenterTo(new PointF(centre.x + event.getX() - lastX, centre.y + event.getY() - lastY));
                    lastX = event.getX();
                    lastY = event.getY();
                }
                if (callback != null) {
                    callback.onStickerChanged(selected);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                twoFingers = false;
                break;
            default:
                break;
        }
        // Returning true even when nothing was hit keeps the whole gesture here, so a later second
        // finger still arrives.
        return true;
    }

    private static float distance(MotionEvent event) {
        // Pointer indexes 0 and 1 exist only with two or more pointers, which both callers check
        // first.
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
