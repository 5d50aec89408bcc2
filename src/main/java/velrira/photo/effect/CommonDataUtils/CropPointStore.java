package velrira.photo.effect.CommonDataUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import velrira.photo.effect.UI.CropActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The crop surface: draws the photo at 0,0 and the finger's trace over it. The trace is kept in
 * view pixels, which are photo pixels, and a new CropPointStore starts a new, empty trace. When
 * the finger lifts, the CropActivity that holds it masks the photo with the trace.
 */
public class CropPointStore extends View {
    public static List<Point> points = new ArrayList<>();
    private static Bitmap photo;
    private final Paint tracePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropPointStore(Context context, Bitmap bitmap) {
        super(context);
        photo = bitmap;
        points = new ArrayList<>();
        tracePaint.setStyle(Paint.Style.STROKE);
        tracePaint.setStrokeWidth(4f);
        tracePaint.setColor(Color.YELLOW);
    }

    /**
     * The photo cut to the traced shape, transparent outside it, or null while there is no trace.
     */
    public static Bitmap getCroppedBitmap() {
        if (photo == null || points.isEmpty()) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(tracePath(), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(photo, 0, 0, paint);
        return result;
    }

    private static Path tracePath() {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point p = points.get(i);
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        path.close();
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(photo, 0, 0, null);
        if (!points.isEmpty()) {
            canvas.drawPath(tracePath(), tracePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        points.add(new Point((int) event.getX(), (int) event.getY()));
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ((CropActivity) getContext()).applyCropMask(true);
        }
        invalidate();
        return true;
    }
}
