/*
 * Drives the warp editor under Robolectric on a 400 by 400 white picture with a small black mark,
 * and judges each behaviour by where the mark's dark pixels end up. start() builds a new editor
 * from the shared EffectBitmapHolder.sourceBitmap. click() presses a control and waits for the
 * holder's first child to lay out. mark() turns a drawn view into the mark's centre plus a count
 * of non-white border pixels. Tools are compared against the untouched centre (124.5, 99.5), and
 * warp() opens a new editor for each tool so effects never stack; save and share are checked by
 * decoding the JPEGs they write.
 */
package velrira.photo.effect;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import velrira.photo.effect.PhotoWrapEffect.EffectBitmapHolder;
import velrira.photo.effect.UI.MyGallaryActivity;
import velrira.photo.effect.UI.PhotoWrap;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor: the picture shown, Done, the warp tools, reset, back, save and share.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Kept so a test can drive the editor's lifecycle, as the held-finger test does when it
     * destroys the activity.
     */
    private ActivityController<PhotoWrap> screen;
    private PhotoWrap editor;
    private RelativeLayout holder;

    /** Opens the editor on a white picture with a black 6 x 6 mark centred at (125, 100). */
    private void start() {
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        // The default Paint fills pixels 122 to 127 and 97 to 102, a 6 by 6 block whose mean pixel
        // is (124.5, 99.5), the centre every test compares against.
        new Canvas(photo).drawRect(122, 97, 128, 103, new Paint());
        // The editor takes its picture from this static field, so it must be set before the
        // activity is built.
        EffectBitmapHolder.sourceBitmap = photo;
        screen = Robolectric.buildActivity(PhotoWrap.class).setup();
        editor = screen.get();
        holder = editor.findViewById(R.id.imageHolder);
    }

    /** Clicks the view, lets the holder lay out and returns its picture view. */
    private View click(int id) {
        editor.findViewById(id).performClick();
        // A press can put a new view in the holder's first slot; a non-zero width means that view
        // has been laid out and can be drawn.
        TestUtil.waitFor(() -> holder.getChildAt(0).getWidth() > 0);
        return holder.getChildAt(0);
    }

    /** A new editor, Done, the tool, and a drag of 10 steps; returns mark() of the warped view. */
    private float[] warp(int tool, float x1, float y1, float x2, float y2) {
        // A new editor on each call means each tool starts from the unwarped picture.
        start();
        click(R.id.doneBtn);
        View view = click(tool);
        TestUtil.drag(view, x1, y1, x2, y2, 10);
        return mark(view);
    }

    /** The centre of the view's dark pixels, and how many edge pixels are not opaque white. */
    private static float[] mark(View view) {
        Bitmap b = TestUtil.draw(view);
        float x = 0, y = 0, n = 0, edge = 0;
        for (int i = 0; i < b.getWidth(); i++) {
            for (int j = 0; j < b.getHeight(); j++) {
                int c = b.getPixel(i, j);
                // Dark means nearly opaque with little red, so the black mark passes and the white
                // background does not.
                if (Color.alpha(c) > 200 && Color.red(c) < 100) {
                    x += i;
                    y += j;
                    n++;
                }
                // Each border pixel, corners included, is counted once if it differs in any way
                // from opaque white.
                if ((i == 0 || j == 0 || i == b.getWidth() - 1 || j == b.getHeight() - 1) && c != Color.WHITE) {
                    edge++;
                }
            }
        }
        // With no dark pixels n stays 0 and both centre values come out NaN, so every distance
        // check on them fails.
        return new float[]{x / n, y / n, edge};
    }

    /** The distance of mark() from (x, y). */
    private static float from(float[] m, float x, float y) {
        // Euclidean distance; for example, the untouched centre is about 24.5 from (100, 100).
        return (float) Math.hypot(m[0] - x, m[1] - y);
    }

    /** Clicks the button of the showing dialog. */
    private static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails if no dialog is showing, so a missing confirmation is reported here rather than as
        // a null button.
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        TestUtil.waitFor(() -> true);
    }

    /** A JPEG in Pictures/folder of the 320 px wide holder, mark included. */
    private static void assertJpeg(String path, String folder) {
        // The file must sit directly in the named folder under the public Pictures directory.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder),
                new File(path).getParentFile());
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap saved = BitmapFactory.decodeFile(path, options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(320, saved.getWidth());
        // JPEG is lossy, so thresholds are used rather than exact colours: the mark's pixel at
        // (125, 100) must be dark, and (150, 100), 25 px to the right, must still be background.
        assertTrue(Color.red(saved.getPixel(125, 100)) < 100 && Color.red(saved.getPixel(150, 100)) > 200);
    }

    @Test
    public void showsPictureWarpsItResetsAndAsksBeforeBack() {
        start();
        View shown = holder.getChildAt(0);
        // The shown view draws the picture unscaled, so the mark's centre is exactly where start()
        // drew it.
        assertEquals(0, from(mark(shown), 124.5f, 99.5f), 0.1);
        View warp = click(R.id.doneBtn);
        // Done replaces the shown view with a different warp view, which starts out drawing the
        // same picture.
        assertNotSame(shown, warp);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.llMenuLayout).getVisibility());
        assertEquals(0, from(mark(warp), 124.5f, 99.5f), 0.1);
        // A drag from just above and left of the mark to (150, 125) must carry the mark more than
        // 5 px.
        TestUtil.drag(warp, 120, 95, 150, 125, 10);
        assertTrue(from(mark(warp), 124.5f, 99.5f) > 5);

        editor.onBackPressed();
        // Back after an edit asks first, and declining keeps the editor open.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(editor.isFinishing());

        editor.findViewById(R.id.imgReset).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        TestUtil.waitFor(() -> holder.getChildAt(0).getWidth() > 0);
        // Reset, once confirmed, puts the very first view back, unwarped.
        assertSame(shown, holder.getChildAt(0));
        assertEquals(0, from(mark(shown), 124.5f, 99.5f), 0.1);
        // With nothing changed since the reset, Back closes at once and no dialog needs answering.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void toolsMoveTheMarkEachTheirWay() {
        // Zoom held at (100, 100): the mark starts about 24.5 px away and must end up less than 20
        // px away.
        float[] in = warp(R.id.imgZoom, 100, 100, 100, 100);
        assertTrue(from(in, 100, 100) < 20);
        // Eraser in the same editor: a tap restores the mark exactly, and a drag in place restores
        // it to within 1.5 px.
        View view = click(R.id.imgEraser);
        TestUtil.touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        TestUtil.touch(view, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(0, from(mark(view), 124.5f, 99.5f), 0.1);
        TestUtil.drag(view, 100, 100, 100, 100, 10);
        assertEquals(0, from(mark(view), 124.5f, 99.5f), 1.5);

        // Zoom out must push the mark more than 30 px from the touch point.
        assertTrue(from(warp(R.id.imgZoomOut, 100, 100, 100, 100), 100, 100) > 30);
        float[] twirl = warp(R.id.twirl, 100, 100, 100, 100);
        // Both twirls keep the mark near its 25 px circle around the touch point but turn it
        // opposite ways: downward (y above 107) for twirl and upward (y under 93) for twirlcw.
        assertTrue(twirl[1] > 107 && Math.abs(from(twirl, 100, 100) - 25) < 4);
        float[] twirlcw = warp(R.id.twirlcw, 100, 100, 100, 100);
        assertTrue(twirlcw[1] < 93 && Math.abs(from(twirlcw, 100, 100) - 25) < 4);
        float[] wrap = warp(R.id.imgWrap, 120, 95, 150, 125);
        // The warp tool carries the mark along with the finger, to the right and down.
        assertTrue(wrap[0] > 130 && wrap[1] > 105);
        // A purely horizontal drag starting at (120, 100) is asserted to leave the mark where it
        // was.
        assertEquals(0, from(warp(R.id.imgWrap, 120, 100, 160, 100), 124.5f, 99.5f), 0.1);
    }

    /** The warp loops that run while the editor shows a warp view. */
    private static int warpLoops() {
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // Matches WarpView and any class nested in it; the break counts each thread once,
                // however many such frames it has.
                if (frame.getClassName().startsWith(PhotoWrap.class.getName() + "$WarpView")) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    /** A finger held still keeps warping, on the UI thread only; each warp view's loop ends with it. */
    @Test
    public void heldFingerWarpsOnUiThreadAndLoopEndsWithItsView() throws Exception {
        // Threads left by earlier tests may still exist, so counts are compared with this baseline
        // rather than with zero.
        int before = warpLoops();
        start();
        click(R.id.doneBtn);
        View view = click(R.id.imgZoom);
        TestUtil.touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        Thread.sleep(400);
        // After the test thread has slept 400 ms the mark must not have moved, so the held-finger
        // warp is not applied by another thread; it must show only within TestUtil.waitFor.
        assertEquals(0, from(mark(view), 124.5f, 99.5f), 0.1);
        TestUtil.waitFor(() -> from(mark(view), 124.5f, 99.5f) > 3);
        TestUtil.touch(view, MotionEvent.ACTION_UP, 100, 100);

        // After two more Done presses exactly one loop must remain above the baseline, so the
        // loops of replaced warp views must have ended.
        click(R.id.doneBtn);
        click(R.id.doneBtn);
        TestUtil.waitFor(() -> warpLoops() == before + 1);
        // Destroying the activity must end the last loop too.
        screen.pause().stop().destroy();
        TestUtil.waitFor(() -> warpLoops() == before);
    }

    @Test
    public void picturesEdgesStayPutWhenWarpedNearThem() {
        // Zoom held at y 340, 30 px in from the left and then from the right of the 320 px wide
        // picture; mark()'s third value requires every border pixel to stay opaque white.
        assertEquals(0, warp(R.id.imgZoom, 30, 340, 30, 340)[2], 0);
        assertEquals(0, warp(R.id.imgZoom, 290, 340, 290, 340)[2], 0);
    }

    @Test
    public void saveAndShareWriteJpegs() {
        start();
        click(R.id.doneBtn);
        // imgDone saves the picture and opens the gallery; the start can come later, hence the
        // wait.
        editor.findViewById(R.id.imgDone).performClick();
        TestUtil.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent gallery = shadowOf(editor).getNextStartedActivity();
        assertEquals(MyGallaryActivity.class.getName(), gallery.getComponent().getClassName());
        String uri = gallery.getStringExtra("URI");
        assertTrue(uri.startsWith("file://"));
        assertJpeg(uri.substring(7), "PhotoWrap");
        // The saved path must have been passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(uri.substring(7)));
        assertTrue(editor.isFinishing());

        // A second new editor shares straight from the shown picture, without Done, and the
        // chooser is expected at once with no wait.
        start();
        editor.findViewById(R.id.imgShare).performClick();
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The stream of the wrapped share intent must point at a JPEG in this subfolder of
        // Pictures.
        assertJpeg(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath(), "Face Wrap/Share");
    }
}
