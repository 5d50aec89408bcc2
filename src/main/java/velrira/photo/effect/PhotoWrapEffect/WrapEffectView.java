package velrira.photo.effect.PhotoWrapEffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Shows the picture before it is warped, drawn at 0,0. A null bitmap draws nothing.
 */
public class WrapEffectView extends View {
    private final Bitmap bitmap;

    public WrapEffectView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }
}
