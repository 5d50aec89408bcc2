package velrira.photo.effect.Sticker.core;

import android.graphics.PointF;

public class StickerMath {

    /**
     * True when p lies inside the triangle abc or on its edge, whichever way the corners wind.
     */
    public static boolean isInTriangle(PointF p, PointF a, PointF b, PointF c) {
        final float d1 = cross(p, a, b);
        final float d2 = cross(p, b, c);
        final float d3 = cross(p, c, a);
        final boolean hasNegative = d1 < 0 || d2 < 0 || d3 < 0;
        final boolean hasPositive = d1 > 0 || d2 > 0 || d3 > 0;
        return !(hasNegative && hasPositive);
    }

    private static float cross(PointF p, PointF a, PointF b) {
        return (p.x - b.x) * (a.y - b.y) - (a.x - b.x) * (p.y - b.y);
    }
}
