package velrira.photo.effect.Sticker.core;

/**
 * Where a sticker stands: x and y are fractions of the view's width and height, rotation is in
 * degrees and scale starts at 1.
 */
public class StickerHost {
    private float x;
    private float y;
    private float rotation;
    private float scale = 1f;
    private boolean flipped;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void translate(float dx, float dy) {
        x += dx;
        y += dy;
    }
}
