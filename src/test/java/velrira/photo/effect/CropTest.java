/*
 * Robolectric tests of the crop screen. Each opens CropActivity on a 200x150 photo written by
 * TestUtil, traces a shape on the CropPointStore view with made-up touch events, and reads pixels
 * from the crop view, the shown result and the saved file. CropPointStore.points and
 * EffectBitmapHolder are static, so tests read them straight after the screen's actions.
 */
package velrira.photo.effect;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import velrira.photo.effect.CommonDataUtils.CropPointStore;
import velrira.photo.effect.PhotoWrapEffect.EffectBitmapHolder;
import velrira.photo.effect.UI.CropActivity;
import velrira.photo.effect.UI.PhotoWrap;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The crop screen: trace, mask, rotate, reset and Done into the editor. */
@RunWith(RobolectricTestRunner.class)
public class CropTest {
    /**
     * setup() takes the activity through create, start and resume, with the photo's file URI as
     * the "image_Uri" extra.
     */
    private CropActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = TestUtil.writePhoto(new File(app.getExternalFilesDir(null), "p.png"), 200, 150);
        Intent intent = new Intent(app, CropActivity.class).putExtra("image_Uri", Uri.fromFile(photo).toString());
        return Robolectric.buildActivity(CropActivity.class, intent).setup().get();
    }

    private CropPointStore cropView(CropActivity activity) {
        TestUtil.waitFor(() -> true);
        ViewGroup layout = activity.findViewById(R.id.relativeCrop_it);
        // The crop view is the last child of relativeCrop_it; tests look it up again after rotate
        // and reset instead of keeping an old reference.
        return (CropPointStore) layout.getChildAt(layout.getChildCount() - 1);
    }

    /** A rectangle 60..260 x 40..200, around the photo's green middle, left open at its left side. */
    private void trace(View view) {
        // The up is recorded as a point too, and the path's close() joins (60,60) back to
        // (60,200), so the untraced left side still bounds the shape.
        TestUtil.touch(view, MotionEvent.ACTION_DOWN, 60, 200);
        TestUtil.touch(view, MotionEvent.ACTION_MOVE, 260, 200);
        TestUtil.touch(view, MotionEvent.ACTION_MOVE, 260, 40);
        TestUtil.touch(view, MotionEvent.ACTION_MOVE, 60, 40);
        TestUtil.touch(view, MotionEvent.ACTION_UP, 60, 60);
    }

    /** Opaque green in the middle of the shape, nearly transparent well outside it, the open side too. */
    private void assertCut(Bitmap b) {
        // (160,120) lies inside the rectangle; the thresholds allow for scaling and smoothing at
        // the edges.
        int in = b.getPixel(160, 120);
        assertTrue(Integer.toHexString(in), Color.alpha(in) > 240 && Color.green(in) > 240 && Color.red(in) < 16);
        // (5,235) lies outside every side, and (20,60) lies left of the closed left side, so it
        // checks the closing edge.
        assertTrue(Color.alpha(b.getPixel(5, 235)) < 16);
        assertTrue(Color.alpha(b.getPixel(20, 60)) < 48);
    }

    private ImageView shown(CropActivity activity) {
        return activity.findViewById(R.id.imgRootLayout);
    }

    private void assertNoMask(CropActivity activity) {
        assertTrue(CropPointStore.points.isEmpty());
        // A value of 0 is fully transparent, so nothing is shown in the middle of imgRootLayout.
        assertEquals(0, TestUtil.draw(shown(activity)).getPixel(160, 120));
    }

    @Test
    public void traceAndDoneOpenEditorOnCroppedPhoto() throws Exception {
        CropActivity activity = open();
        CropPointStore view = cropView(activity);
        Bitmap seen = TestUtil.draw(view);
        // The 200x150 photo is shown at 292x218, about the same width-to-height shape, red near
        // the bottom-left and blue near the top-right.
        assertEquals(292, seen.getWidth());
        assertEquals(218, seen.getHeight());
        assertEquals(Color.RED, seen.getPixel(10, 210));
        assertEquals(Color.BLUE, seen.getPixel(285, 10));

        trace(view);
        // Lifting the finger alone puts the cut photo into imgRootLayout, before Done.
        assertCut(TestUtil.draw(shown(activity)));

        activity.findViewById(R.id.imgDone).performClick();
        TestUtil.advance(1100);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoWrap.class.getName(), next.getComponent().getClassName());
        File saved = new File(Uri.parse(next.getStringExtra("image_Uri")).getPath());
        // The cut is saved under external storage as Temp/Temp_ followed by digits and .png, and
        // its file URI passes to the editor as "image_Uri".
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Temp"), saved.getParentFile());
        assertTrue(saved.getName(), saved.getName().matches("Temp_\\d+\\.png"));
        assertCut(BitmapFactory.decodeFile(saved.getPath()));

        PhotoWrap editor = Robolectric.buildActivity(PhotoWrap.class, next).setup().get();
        TestUtil.waitFor(() -> true);
        ViewGroup holder = editor.findViewById(R.id.imageHolder);
        // The editor draws the cut as the first child of imageHolder and keeps it in
        // EffectBitmapHolder.sourceBitmap.
        assertCut(TestUtil.draw(holder.getChildAt(0)));
        assertCut(EffectBitmapHolder.sourceBitmap);
    }

    @Test
    public void rotateAndResetClearTheTraceAndDoneWithoutOneOpensEditor() throws Exception {
        CropActivity activity = open();
        trace(cropView(activity));
        // Rotating swaps the crop view's width and height and clears the trace and the shown mask.
        activity.findViewById(R.id.llRotate).performClick();
        Bitmap seen = TestUtil.draw(cropView(activity));
        assertNoMask(activity);
        assertEquals(218, seen.getWidth());
        assertEquals(292, seen.getHeight());
        assertEquals(Color.RED, seen.getPixel(10, 10));
        assertEquals(Color.BLUE, seen.getPixel(10, 285));

        trace(cropView(activity));
        // A second rotate, from imgRotate, brings the view back to 218 high and again clears the
        // trace and mask.
        activity.findViewById(R.id.imgRotate).performClick();
        seen = TestUtil.draw(cropView(activity));
        assertNoMask(activity);
        assertEquals(218, seen.getHeight());
        assertEquals(Color.BLUE, seen.getPixel(10, 10));
        assertEquals(Color.RED, seen.getPixel(285, 210));

        trace(cropView(activity));
        // Reset clears the trace while the top-left pixel stays as it was after the second rotate.
        activity.findViewById(R.id.imgReset).performClick();
        assertNoMask(activity);
        assertEquals(Color.BLUE, TestUtil.draw(cropView(activity)).getPixel(10, 10));

        activity.findViewById(R.id.llDone).performClick();
        TestUtil.advance(1100);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoWrap.class.getName(), next.getComponent().getClassName());
        // Done with no trace opens the editor with no extras at all, and building it must not
        // throw.
        assertNull(next.getExtras());
        Robolectric.buildActivity(PhotoWrap.class, next).setup();
    }

    @Test
    public void unreadablePhotoOrTempFolderEndsWithAMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent missing = new Intent(app, CropActivity.class)
                .putExtra("image_Uri", Uri.fromFile(new File(app.getFilesDir(), "none.png")).toString());
        // A photo that cannot be read finishes the screen during create and shows a toast.
        assertTrue(Robolectric.buildActivity(CropActivity.class, missing).create().get().isFinishing());
        assertEquals("This image could not be opened", ShadowToast.getTextOfLatestToast());

        // A plain file named Temp where the folder belongs makes saving fail: no activity starts
        // and the failed_to_save toast shows.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Temp").createNewFile());
        CropActivity activity = open();
        trace(cropView(activity));
        activity.findViewById(R.id.imgDone).performClick();
        TestUtil.advance(1100);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.failed_to_save), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cropKeepsPhotoInsideTraceOnly() {
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // A point left from earlier shows that the constructor starts an empty list, and with no
        // trace there is no cut.
        CropPointStore.points.add(new Point(1, 1));
        new CropPointStore(RuntimeEnvironment.getApplication(), photo);
        assertTrue(CropPointStore.points.isEmpty());
        assertNull(CropPointStore.getCroppedBitmap());

        CropPointStore.points.add(new Point(50, 10));
        CropPointStore.points.add(new Point(90, 90));
        CropPointStore.points.add(new Point(10, 90));
        // The triangle (50,10), (90,90), (10,90) keeps (50,60) red; (20,40) lies left of its left
        // edge, at x 35 on that row, and (90,10) above its right edge, so both stay 0 on the
        // transparent result.
        Bitmap cut = CropPointStore.getCroppedBitmap();
        assertEquals(100, cut.getWidth());
        assertEquals(Color.RED, cut.getPixel(50, 60));
        assertEquals(0, cut.getPixel(20, 40));
        assertEquals(0, cut.getPixel(90, 10));
    }
}
