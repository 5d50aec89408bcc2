package velrira.photo.effect.multitouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hears every touch event that a MultiTouchListener handles.
 */
public interface TouchCallback {
    void onTouch(View view, MotionEvent event);
}
