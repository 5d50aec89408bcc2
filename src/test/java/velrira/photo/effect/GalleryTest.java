/*
 * Checks the gallery that opens after a save, and the pinch zoom and pan of its pager. Pictures
 * come either from a real save through a new editor (save) or are written straight into
 * Pictures/PhotoWrap, which clean() empties before each test. open() builds the gallery and waits
 * until every thumbnail has a drawable and the thumbnail count matches the pager's page count.
 * Zoom and pan are read from the shown page's image matrix through values() and scale().
 */
package velrira.photo.effect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import velrira.photo.effect.PhotoWrapEffect.EffectBitmapHolder;
import velrira.photo.effect.UI.MyGallaryActivity;
import velrira.photo.effect.UI.PhotoWrap;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gallery after a save, and the pager's pinch zoom. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * The folder the editor saves into, which these tests read and empty.
     */
    private final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoWrap");

    @Before
    public void clean() {
        // listFiles returns null when the folder does not exist yet, for example before the first
        // save.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Only files are removed; a subfolder that is not empty fails to delete and stays.
                file.delete();
            }
        }
    }

    @Test
    public void galleryShowsSavedPicturesAndZooms() {
        save(Color.BLUE);
        Activity gallery = open(save(Color.YELLOW));
        ViewPager pager = gallery.findViewById(R.id.viewPagerGallery);
        RecyclerView grid = gallery.findViewById(R.id.recyclerViewAlbum);
        assertEquals(2, grid.getChildCount());
        // Yellow has no blue, so a low blue value means the pager opened on the picture named by
        // the intent, the later yellow one.
        assertTrue(Color.blue(shown(gallery)) < 100);
        grid.getChildAt(0).performClick();
        // The first cell brings up the blue picture.
        assertTrue(Color.blue(shown(gallery)) > 150);

        ImageView image = page(pager);
        float fit = scale(image);
        // Fingers 180 px apart spread to 300, a ratio of about 1.67; the picture must grow by more
        // than 1.3 times and the pager must stay on its page.
        pinch(pager, 90, 150);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(scale(image) > fit * 1.3f);
    }

    @Test
    public void pinchZoomsBetweenFitAndFourTimesAndDragPansOnlyWhenZoomed() throws Exception {
        // With no URI in the intent and an empty folder, the grid has no cells.
        Activity empty = open(new Intent());
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.recyclerViewAlbum)).getChildCount());

        TestUtil.writePhoto(new File(dir, "PhotoWrap_1.jpg"), 160, 120);
        ViewPager pager = open(new Intent()).findViewById(R.id.viewPagerGallery);
        ImageView image = page(pager);
        float[] fit = values(image);
        // The 160 by 120 photo fits a 320 px wide page at scale 2, giving 240 px of height; an
        // offset of 15 above and below means a 270 px page whose centre (160, 135) is where
        // pinch() places its fingers.
        assertEquals(2f, fit[0], 0.001f);
        assertEquals(15f, fit[5], 0.001f);
        TestUtil.drag(pager, 160, 100, 160, 160, 6);
        // At fit size a drag does not pan.
        assertEquals(15f, values(image)[5], 0.001f);

        // Each pinch spreads the fingers from 176 px to 316 px, about 1.8 times, so five pinches
        // would pass 18 times; the scale must stop at 8, four times fit.
        for (int i = 0; i < 5; i++) {
            pinch(pager, 88, 158);
        }
        assertEquals(8f, scale(image), 0.001f);
        float y = values(image)[5];
        TestUtil.drag(pager, 160, 100, 160, 160, 6);
        // When zoomed in, a drag pans one for one: 60 px down here, then 100 px right below.
        assertEquals(y + 60, values(image)[5], 0.001f);
        float x = values(image)[2];
        TestUtil.drag(pager, 100, 100, 200, 100, 10);
        assertEquals(x + 100, values(image)[2], 0.001f);

        // The reverse pinches shrink by about 1.8 times each and must stop at fit, with all nine
        // matrix entries, offsets included, back at their fit values.
        for (int i = 0; i < 5; i++) {
            pinch(pager, 158, 88);
        }
        assertEquals(0, pager.getCurrentItem());
        float[] back = values(image);
        for (int i = 0; i < 9; i++) {
            assertEquals(fit[i], back[i], 0.001f);
        }
    }

    /**
     * Fills a 200 by 150 picture with one colour, saves it through a new editor's imgDone, and
     * returns the intent that opens the gallery on the saved file.
     */
    private Intent save(int color) {
        Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        EffectBitmapHolder.sourceBitmap = photo;
        Activity editor = Robolectric.buildActivity(PhotoWrap.class).setup().get();
        editor.findViewById(R.id.imgDone).performClick();
        TestUtil.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        TestUtil.advance(1000);
        return shadowOf(editor).getNextStartedActivity();
    }

    private Activity open(Intent intent) {
        Activity gallery = Robolectric.buildActivity(MyGallaryActivity.class, intent).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recyclerViewAlbum);
        // Waits until every thumbnail shows a drawable and the grid holds one cell per pager page;
        // with no pictures both counts are 0 and the wait ends at once.
        TestUtil.waitFor(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (((ImageView) grid.getChildAt(i).findViewById(R.id.imageview)).getDrawable() == null) {
                    return false;
                }
            }
            return grid.getChildCount() == ((ViewPager) gallery.findViewById(R.id.viewPagerGallery)).getAdapter().getCount();
        });
        return gallery;
    }

    /** The screen's pixel in the pager's picture, after the pager has settled. */
    private int shown(Activity gallery) {
        TestUtil.advance(1000);
        return TestUtil.draw(gallery.getWindow().getDecorView()).getPixel(60, 50);
    }

    private ImageView page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager lays pages side by side, so the page in view is the child whose left edge
            // equals the current horizontal scroll.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i).findViewById(R.id.imgDisplay);
            }
        }
        throw new AssertionError("no page shown");
    }

    /** Two fingers on a line across the pager, from half a span of "from" to "to" each side. */
    private void pinch(ViewPager pager, float from, float to) {
        // Pointer index 1 goes into the action's index bits, so these two codes mean the second
        // finger going down and coming up.
        int down = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int up = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // Both fingers lie on y 135, on either side of x 160, the page centre worked out in the
        // fit test.
        TestUtil.touch(pager, MotionEvent.ACTION_DOWN, 160 - from, 135);
        TestUtil.touch2(pager, down, 160 - from, 135, 160 + from, 135);
        float half = from;
        for (int i = 1; i <= 10; i++) {
            // The half span moves evenly in 10 steps; from 90 to 150 it goes 96, 102 and so on up
            // to 150.
            half = from + (to - from) * i / 10;
            TestUtil.touch2(pager, MotionEvent.ACTION_MOVE, 160 - half, 135, 160 + half, 135);
        }
        TestUtil.touch2(pager, up, 160 - half, 135, 160 + half, 135);
        TestUtil.touch(pager, MotionEvent.ACTION_UP, 160 - half, 135);
        // Lets the zoom settle before the matrix is read.
        TestUtil.advance(1000);
    }

    private static float[] values(ImageView image) {
        float[] values = new float[9];
        // The 9 values are row-major, so index 0 is the x scale, index 2 the x offset and index 5
        // the y offset.
        image.getImageMatrix().getValues(values);
        return values;
    }

    private static float scale(ImageView image) {
        // Reads only the x scale; the y scale is not checked.
        return values(image)[0];
    }
}
