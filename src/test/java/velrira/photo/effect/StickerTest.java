/*
 * Covers the sticker screen end to end from a warped editor, and unit-checks its MotionView canvas
 * and triangle test. openEditor() warps a photo and keeps the intent the sticker tool sends. Each
 * sticker() call builds a new sticker screen from that intent, and results go back to the editor
 * through receiveResult. Stickers are located by drawing views and taking the box of
 * non-transparent pixels. The MotionView test uses stickers of a known 50 px size, so hits, scale
 * and rotation can be checked exactly.
 */
package velrira.photo.effect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velrira.photo.effect.PhotoWrapEffect.EffectBitmapHolder;
import velrira.photo.effect.Sticker.core.StickerHost;
import velrira.photo.effect.Sticker.core.StickerMath;
import velrira.photo.effect.Sticker.widget.MotionView;
import velrira.photo.effect.Sticker.widget.item.BitmapSticker;
import velrira.photo.effect.Sticker.widget.item.StickerItem;
import velrira.photo.effect.UI.PhotoWrap;
import velrira.photo.effect.UI.StickerAddViewActivity;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sticker screen, opened from the editor's sticker tool, and the rules of its canvas. */
@RunWith(RobolectricTestRunner.class)
public class StickerTest {
    /**
     * Action code for a second finger, pointer index 1, going down.
     */
    private static final int DOWN2 = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private PhotoWrap editor;
    /**
     * Both the input for sticker() and the request that receiveResult answers in the editor.
     */
    private Intent sent;

    /** Opens the editor on a photo, warps it and takes the intent the sticker tool sends. */
    private void openEditor() throws Exception {
        // The photo is written to disk and then decoded, so the editor gets a bitmap decoded from
        // a file.
        File photo = TestUtil.writePhoto(new File("target/sticker-photo.png"), 300, 200);
        EffectBitmapHolder.sourceBitmap = BitmapFactory.decodeFile(photo.getPath());
        editor = Robolectric.buildActivity(PhotoWrap.class).setup().get();
        editor.findViewById(R.id.doneBtn).performClick();
        TestUtil.waitFor(() -> holder().getChildAt(0).getWidth() > 0);
        // The warp makes the editor's picture differ from the file, so the sticker screen can be
        // shown to receive the warped one.
        TestUtil.drag(holder().getChildAt(0), 100, 100, 160, 120, 5);
        editor.findViewById(R.id.imgSticker).performClick();
        // The sticker tool starts for a result, and its intent is what each sticker screen is
        // built from.
        sent = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(StickerAddViewActivity.class.getName(), sent.getComponent().getClassName());
    }

    private RelativeLayout holder() {
        return editor.findViewById(R.id.imageHolder);
    }

    private StickerAddViewActivity sticker() {
        return Robolectric.buildActivity(StickerAddViewActivity.class, sent).setup().get();
    }

    /** Clicks tab pack (1 to 5) and waits for its first cell to show a new picture; returns the cell. */
    private ImageView tab(StickerAddViewActivity a, int pack, Drawable old) {
        // Tab ids in pack order, with pack 1 at index 0.
        a.findViewById(new int[]{R.id.rlEmoji1, R.id.rlEmoji2, R.id.rlEmoji3, R.id.rlEmoji4, R.id.rlEmoji5}[pack - 1]).performClick();
        RecyclerView grid = a.findViewById(R.id.recyclerViewEmojie);
        // A one-slot array lets the lambda hand back the cell it found.
        ImageView[] cell = new ImageView[1];
        TestUtil.waitFor(() -> {
            RecyclerView.ViewHolder h = grid.findViewHolderForAdapterPosition(0);
            cell[0] = h == null ? null : (ImageView) h.itemView.findViewById(R.id.imageview);
            // The drawable must differ from old, so a cell still showing the previous tab is not
            // accepted.
            return cell[0] != null && cell[0].getDrawable() != null && cell[0].getDrawable() != old;
        });
        return cell[0];
    }

    private int assetCentre(String pack) throws Exception {
        // Takes the first name list() gives in the pack folder; that asset's pixel at (32, 32) is
        // the reference colour for the pack.
        String name = RuntimeEnvironment.getApplication().getAssets().list(pack)[0];
        return BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open(pack + "/" + name)).getPixel(32, 32);
    }

    private static void assertNear(int want, int got) {
        // Each colour channel must be within 8, and alpha is ignored, to allow for scaling when
        // the cell is drawn.
        assertEquals(Color.red(want), Color.red(got), 8);
        assertEquals(Color.green(want), Color.green(got), 8);
        assertEquals(Color.blue(want), Color.blue(got), 8);
    }

    /** Bounds of the non-transparent pixels. */
    private static Rect box(Bitmap b) {
        // Starts inverted, with left and top at the far edges and right and bottom at -1, so the
        // pixels found pull it into shape; right and bottom end on the last column and row,
        // inclusive. If no pixel is opaque the rect stays inverted.
        Rect r = new Rect(b.getWidth(), b.getHeight(), -1, -1);
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (Color.alpha(b.getPixel(x, y)) != 0) {
                    r.union(x, y);
                }
            }
        }
        return r;
    }

    @Test
    public void pickPlaceAndDoneReturnThePictureToTheEditor() throws Exception {
        openEditor();
        Bitmap warped = TestUtil.draw(holder());
        StickerAddViewActivity a = sticker();
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imgFontView)).getDrawable()).getBitmap();
        // The sticker screen must show exactly the editor's warped picture.
        assertTrue(shown.sameAs(warped));
        assertEquals(Color.RED, shown.getPixel(125, 100));

        Set<Integer> colours = new HashSet<>();
        ImageView cell = null;
        for (int pack = 1; pack <= 5; pack++) {
            cell = tab(a, pack, cell == null ? null : cell.getDrawable());
            Bitmap seen = TestUtil.draw(cell);
            // The centre of the drawn cell is compared with the asset's pixel at (32, 32).
            int centre = seen.getPixel(seen.getWidth() / 2, seen.getHeight() / 2);
            assertNear(assetCentre("emoji" + pack), centre);
            colours.add(centre);
        }
        // All five packs have different centre colours, so each tab loaded its own pack.
        assertEquals(5, colours.size());

        // Back to pack 3, whose first sticker's centre colour is kept as star.
        cell = tab(a, 3, cell.getDrawable());
        int star = assetCentre("emoji3");
        RecyclerView grid = a.findViewById(R.id.recyclerViewEmojie);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        MotionView canvas = a.findViewById(R.id.main_motion_view);
        // Tapping a cell adds that sticker at the canvas centre; the wait ends when the centre
        // pixel is exactly the asset's colour.
        TestUtil.waitFor(() -> TestUtil.draw(canvas).getPixel(canvas.getWidth() / 2, canvas.getHeight() / 2) == star);
        int cx = canvas.getWidth() / 2;
        int cy = canvas.getHeight() / 2;
        // Placing a sticker hides the list and shows the add panel.
        assertEquals(View.GONE, a.findViewById(R.id.llStickerList).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.llStickerAdd).getVisibility());
        Rect placed = box(TestUtil.draw(canvas));
        assertEquals(cx, placed.centerX(), 1);
        assertEquals(cy, placed.centerY(), 1);
        TestUtil.save(a.getWindow().getDecorView(), "sticker-placed");

        // A second finger goes down at cx + 40, then both move to 20 px from the centre, so the
        // span halves from 80 to 40 and the sticker's width must halve.
        TestUtil.touch(canvas, MotionEvent.ACTION_DOWN, cx - 40, cy);
        TestUtil.touch2(canvas, DOWN2, cx - 40, cy, cx + 40, cy);
        TestUtil.touch2(canvas, MotionEvent.ACTION_MOVE, cx - 20, cy, cx + 20, cy);
        TestUtil.touch(canvas, MotionEvent.ACTION_UP, cx - 20, cy);
        // A one-finger drag from the centre then moves the sticker 40 px right and 20 px down.
        TestUtil.drag(canvas, cx, cy, cx + 40, cy + 20, 4);
        Bitmap drawn = TestUtil.draw(canvas);
        Rect moved = box(drawn);
        assertEquals(placed.width() / 2f, moved.width(), 2);
        assertEquals(cx + 40, moved.centerX(), 1);
        assertEquals(cy + 20, moved.centerY(), 1);
        // ORing with BLACK forces full alpha, so this checks only that the colour at this point
        // inside the box is white in every channel.
        assertEquals(Color.WHITE, drawn.getPixel(moved.left, moved.top + 10) | Color.BLACK);
        TestUtil.save(a.getWindow().getDecorView(), "sticker-moved");

        a.findViewById(R.id.imgStickerDone).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        // Done writes the canvas to a PNG and returns its path.
        Bitmap png = BitmapFactory.decodeFile(result.getStringExtra("sticker_path"));
        // The PNG has the canvas's width, so canvas coordinates hold in the file.
        assertEquals(canvas.getWidth(), png.getWidth());
        assertEquals(star, png.getPixel(cx + 40, cy + 20));
        // In the file the photo's red shows at the point where the canvas view drew white.
        assertEquals(Color.RED, png.getPixel(moved.left, moved.top + 10));

        // Passing the result back must replace the editor's picture with the stickered one.
        shadowOf(editor).receiveResult(sent, Activity.RESULT_OK, result);
        TestUtil.waitFor(() -> holder().getChildAt(0).getWidth() > 0);
        Bitmap now = TestUtil.draw(holder().getChildAt(0));
        assertEquals(star, now.getPixel(cx + 40, cy + 20));
        // (40, 20) keeps the photo's red.
        assertEquals(Color.RED, now.getPixel(40, 20));
        TestUtil.save(holder(), "sticker-editor");
    }

    @Test
    public void closeAndBackCancelAndTheEditorKeepsItsPicture() throws Exception {
        openEditor();
        View before = holder().getChildAt(0);
        // Three ways out: close after placing a sticker, the back icon, and the system Back.
        for (int way = 0; way < 3; way++) {
            StickerAddViewActivity a = sticker();
            if (way == 0) {
                tab(a, 1, null);
                ((RecyclerView) a.findViewById(R.id.recyclerViewEmojie)).findViewHolderForAdapterPosition(0).itemView.performClick();
                TestUtil.waitFor(() -> ((ImageView) a.findViewById(R.id.imgGetSticker)).getDrawable() != null);
                a.findViewById(R.id.imgStickerClosed).performClick();
            } else if (way == 1) {
                a.findViewById(R.id.ic_back).performClick();
            } else {
                a.onBackPressed();
            }
            assertTrue(a.isFinishing());
            // Each way out cancels and returns no data.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
            assertNull(shadowOf(a).getResultIntent());
            shadowOf(editor).receiveResult(sent, Activity.RESULT_CANCELED, null);
            // A cancelled result leaves the same single view in the holder.
            assertSame(before, holder().getChildAt(0));
            assertEquals(1, holder().getChildCount());
        }
    }

    @Test
    public void motionViewSelectsMovesScalesAndTurns() {
        // Laid out by hand at 200 by 200 without a window, so touch coordinates are view
        // coordinates.
        MotionView view = new MotionView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 200, 200);
        StickerItem[] selected = new StickerItem[1];
        int[] changes = new int[1];
        view.setMotionViewCallback(new MotionView.MotionViewCallback() {
            public void onStickerSelected(StickerItem item) {
                selected[0] = item;
            }

            public void onStickerChanged(StickerItem item) {
                changes[0]++;
            }
        });
        // The later sticker, top, ends up selected, and both stickers sit at the centre.
        StickerItem under = item(view);
        StickerItem top = item(view);
        assertSame(top, selected[0]);
        assertEquals(100, top.getCenter().x, 0.01);
        assertEquals(100, top.getCenter().y, 0.01);

        // A drag that starts off every sticker clears the selection and moves nothing.
        TestUtil.drag(view, 10, 10, 60, 60, 2);
        assertNull(selected[0]);
        assertEquals(100, top.getCenter().x, 0.01);
        assertEquals(0, changes[0]);

        // A drag starting where the stickers overlap picks top, the later one, and moves only it
        // by (30, 20); 3 change callbacks are expected.
        TestUtil.drag(view, 100, 100, 130, 120, 3);
        assertSame(top, selected[0]);
        assertEquals(130, top.getCenter().x, 0.01);
        assertEquals(120, top.getCenter().y, 0.01);
        assertEquals(100, under.getCenter().x, 0.01);
        assertEquals(3, changes[0]);
        // top now covers 105 to 155 across and 95 to 145 down, so (90, 90) hits only under.
        TestUtil.touch(view, MotionEvent.ACTION_DOWN, 90, 90);
        assertSame(under, selected[0]);

        // Fingers 20 px apart along x become 40 px apart along y, at (100, 70) and (100, 110):
        // double the span and a quarter turn, so under goes from 0.25 to 0.5 scale and 90 degrees
        // while top is left alone.
        TestUtil.touch2(view, DOWN2, 90, 90, 110, 90);
        TestUtil.touch2(view, MotionEvent.ACTION_MOVE, 100, 70, 100, 110);
        TestUtil.touch(view, MotionEvent.ACTION_UP, 100, 70);
        assertEquals(0.5f, under.getHost().getScale(), 0.001);
        assertEquals(90, under.getHost().getRotation(), 0.001);
        assertEquals(0.25f, top.getHost().getScale(), 0.001);
        assertEquals(100, under.getCenter().x, 0.01);
        // under is now 100 px across, reaching 50 px each side of its centre at 100, so (100, 125)
        // is inside and (100, 155) outside.
        assertTrue(under.containsPoint(new PointF(100, 125)));
        assertFalse(under.containsPoint(new PointF(100, 155)));
    }

    /** A 20 by 20 sticker fitted to the 200 by 200 view, then shown at a quarter: 50 by 50. */
    private static StickerItem item(MotionView view) {
        // The host holds the sticker's scale and rotation, starting here at a quarter.
        StickerHost host = new StickerHost();
        host.setScale(0.25f);
        BitmapSticker item = new BitmapSticker(host, Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), 200, 200);
        view.addSticker(item);
        return item;
    }

    @Test
    public void isInTriangleEitherWinding() {
        PointF a = new PointF(0, 0);
        PointF b = new PointF(10, 0);
        PointF c = new PointF(0, 10);
        // The same checks run for both windings of the triangle (0, 0), (10, 0), (0, 10).
        for (PointF[] t : new PointF[][]{{a, b, c}, {a, c, b}}) {
            assertTrue(StickerMath.isInTriangle(new PointF(2, 2), t[0], t[1], t[2]));
            // (5, 5) lies on the long edge x + y = 10 and (5, 0) lies on the bottom edge, so
            // points on an edge count as inside.
            assertTrue(StickerMath.isInTriangle(new PointF(5, 5), t[0], t[1], t[2]));
            assertTrue(StickerMath.isInTriangle(new PointF(5, 0), t[0], t[1], t[2]));
            // (6, 6) is just past the long edge; the next two points lie beyond the left edge and
            // below the bottom edge.
            assertFalse(StickerMath.isInTriangle(new PointF(6, 6), t[0], t[1], t[2]));
            assertFalse(StickerMath.isInTriangle(new PointF(-1, 5), t[0], t[1], t[2]));
            assertFalse(StickerMath.isInTriangle(new PointF(12, -1), t[0], t[1], t[2]));
        }
    }
}
