/*
 * Robolectric tests drive the text screen and the editor's text sticker through their views,
 * checking results by reading pixels from views drawn into bitmaps. editor() stores a decoded
 * photo in the static EffectBitmapHolder.sourceBitmap before the editor activity is built, so
 * tests share that field. enter() fills the latest dialog, and pick() and seek() open a panel and
 * then change its control. sticker() hands the editor a fake text result and returns the view it
 * adds, which assertBox() and inEdit() then measure.
 */
package velrira.photo.effect;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import velrira.photo.effect.PhotoWrapEffect.EffectBitmapHolder;
import velrira.photo.effect.Sticker.StickerEditor;
import velrira.photo.effect.UI.PhotoWrap;
import velrira.photo.effect.UI.TextActivity;

import java.io.File;
import java.io.FileOutputStream;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The text screen and the text sticker in the editor. */
@RunWith(RobolectricTestRunner.class)
public class TextTest {
    /**
     * The 320x300 photo holds only red, blue and green, so pure white or magenta pixels seen later
     * can come only from the text or the sticker; advance(100) runs the posts queued while the
     * activity is set up.
     */
    private PhotoWrap editor() throws Exception {
        File photo = TestUtil.writePhoto(new File("target/text/photo.png"), 320, 300);
        EffectBitmapHolder.sourceBitmap = BitmapFactory.decodeFile(photo.getPath());
        PhotoWrap pw = Robolectric.buildActivity(PhotoWrap.class).setup().get();
        TestUtil.advance(100);
        return pw;
    }

    /**
     * The text box is found as the first child of the dialog's custom frame; the checks before and
     * after the click show the dialog was open and that the positive button closed it.
     */
    private static void enter(String text) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((EditText) ((ViewGroup) d.findViewById(R.id.custom)).getChildAt(0)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.advance(100);
        assertFalse(d.isShowing());
    }

    /**
     * Only exact ARGB matches count, so anti-aliased edge pixels are missed; that is why callers
     * test for more than 20 rather than an exact number.
     */
    private static int count(Bitmap b, int color) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                n += b.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void textToolLaysTextOnPicture() throws Exception {
        PhotoWrap pw = editor();
        pw.findViewById(R.id.imgText).performClick();
        // peek leaves the request queued, so the next line reads the request code of the same
        // entry.
        Intent sent = shadowOf(pw).peekNextStartedActivityForResult().intent;
        assertEquals(444, shadowOf(pw).getNextStartedActivityForResult().requestCode);
        TextActivity a = Robolectric.buildActivity(TextActivity.class, sent).setup().get();
        enter("Hi");
        a.findViewById(R.id.imgSave).performClick();
        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
        Intent data = shadowOf(a).getResultIntent();
        assertTrue(count(BitmapFactory.decodeFile(data.getStringExtra("text_path")), Color.WHITE) > 20);
        View holder = pw.findViewById(R.id.imageHolder);
        // Before the result arrives, the holder shows no pure white, which proves the white
        // counted later comes from the text.
        assertEquals(0, count(TestUtil.draw(holder), Color.WHITE));
        shadowOf(pw).receiveResult(sent, RESULT_OK, data);
        // After the result is received, the eraser is clicked and the posts are run before the
        // holder is drawn again.
        pw.findViewById(R.id.imgEraser).performClick();
        TestUtil.advance(100);
        TestUtil.save(holder, "text-on-picture");
        assertTrue(count(TestUtil.draw(holder), Color.WHITE) > 20);
    }

    @Test
    public void dialogAndEachOptionChangePreview() throws Exception {
        TextActivity a = Robolectric.buildActivity(TextActivity.class).setup().get();
        TextView text = a.findViewById(R.id.textView);
        // The screen opens its dialog on its own; an empty entry leaves the text empty, and
        // llAddText opens the dialog again.
        enter("");
        assertEquals("", text.getText().toString());
        a.findViewById(R.id.llAddText).performClick();
        enter("Abc");
        assertEquals("Abc", text.getText().toString());
        // Each step must change the preview compared with the step before it, so two steps that
        // set the same look would fail.
        Runnable[] steps = {
            () -> pick(a, R.id.llFont, R.id.recyclerViewFont, 1),
            () -> pick(a, R.id.btn_textColor, R.id.recyclerViewColorGallery, 2),
            () -> seek(a, R.id.llShadowColor, R.id.shadowRadiosSeekBar, 20),
            () -> seek(a, R.id.llShadowColor, R.id.shadwoXYSeekBar, 80),
            () -> pick(a, R.id.llShadowColor, R.id.recyclerViewShadowcolorGallery, 4),
            () -> {
                pick(a, R.id.llTextColor, R.id.recyclerViewTexturnPattern, 0);
                // The texture shader is set later, so this polls until the paint holds a
                // BitmapShader.
                TestUtil.waitFor(() -> text.getPaint().getShader() instanceof BitmapShader);
            },
            () -> seek(a, R.id.llTextBoldNormal, R.id.seekBarTextSize, 50),
            () -> seek(a, R.id.llTextBoldNormal, R.id.textOpacitySeekBar, 50),
            () -> a.findViewById(R.id.tvBold).performClick(),
            () -> a.findViewById(R.id.tvItalic).performClick(),
            () -> a.findViewById(R.id.tvBItalic).performClick(),
            () -> a.findViewById(R.id.tvNormal).performClick(),
        };
        View preview = a.findViewById(R.id.textviewLayout);
        TestUtil.advance(100);
        Bitmap last = TestUtil.draw(preview);
        for (int i = 0; i < steps.length; i++) {
            steps[i].run();
            TestUtil.advance(300);
            TestUtil.save(a.getWindow().getDecorView(), "text-screen" + i);
            Bitmap now = TestUtil.draw(preview);
            // The step index in the message names the option that left the preview unchanged.
            assertFalse("step " + i, now.sameAs(last));
            last = now;
        }
    }

    /** The colours that the text's paint gives above and below its gradient. */
    private static int[] ends(TextView text) {
        // Sampling at x=1, one pixel in from each end of the 200-pixel strip, stays clear of the
        // edges.
        Bitmap b = Bitmap.createBitmap(4, 200, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawRect(0, 0, 4, 200, text.getPaint());
        return new int[]{b.getPixel(1, 1), b.getPixel(1, 198)};
    }

    @Test
    public void multiColourPicksTheGradientsSecondColour() {
        TextActivity a = Robolectric.buildActivity(TextActivity.class).setup().get();
        enter("Abc");
        String[] colors = a.getResources().getStringArray(R.array.colorArray);
        TextView text = a.findViewById(R.id.textView);
        a.findViewById(R.id.btn_multiColor).performClick();
        pick(a, R.id.btn_textColor, R.id.recyclerViewColorGallery, 2);
        // In multi-colour mode, picking item 2 gives item 11's colour at the top and item 2's at
        // the bottom; in single-colour mode, both ends take the picked colour.
        assertArrayEquals(new int[]{Color.parseColor(colors[11]), Color.parseColor(colors[2])}, ends(text));
        a.findViewById(R.id.btn_singleColor).performClick();
        pick(a, R.id.btn_textColor, R.id.recyclerViewColorGallery, 3);
        assertArrayEquals(new int[]{Color.parseColor(colors[3]), Color.parseColor(colors[3])}, ends(text));
    }

    private static void pick(TextActivity a, int panel, int list, int item) {
        a.findViewById(panel).performClick();
        TestUtil.advance(300);
        RecyclerView rv = a.findViewById(list);
        // The row exists only once the list has laid it out, and waitFor fails the test after 250
        // tries.
        TestUtil.waitFor(() -> rv.findViewHolderForAdapterPosition(item) != null);
        rv.findViewHolderForAdapterPosition(item).itemView.performClick();
    }

    private static void seek(TextActivity a, int panel, int bar, int progress) {
        a.findViewById(panel).performClick();
        ((SeekBar) a.findViewById(bar)).setProgress(progress);
    }

    /**
     * An 80x40 magenta PNG stands in for the text image; the sticker is taken to be the holder's
     * last child.
     */
    private StickerEditor sticker(PhotoWrap pw) throws Exception {
        Bitmap b = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.MAGENTA);
        File f = new File("target/text/sticker.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pw.findViewById(R.id.imgText).performClick();
        shadowOf(pw).receiveResult(shadowOf(pw).getNextStartedActivityForResult().intent, RESULT_OK,
                new Intent().putExtra("text_path", f.getPath()));
        TestUtil.advance(100);
        ViewGroup holder = pw.findViewById(R.id.imageHolder);
        return (StickerEditor) holder.getChildAt(holder.getChildCount() - 1);
    }

    /**
     * Right and bottom are exclusive (x + 1), and each edge may be off by 2 pixels; for example,
     * the sticker at rest at the holder's centre gives cx-40, cy-20, cx+40, cy+20.
     */
    private static void assertBox(StickerEditor s, float left, float top, float right, float bottom) {
        Bitmap b = TestUtil.draw(s);
        int l = 9999, t = 9999, r = -1, btm = -1;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (b.getPixel(x, y) == Color.MAGENTA) {
                    l = Math.min(l, x);
                    t = Math.min(t, y);
                    r = Math.max(r, x + 1);
                    btm = Math.max(btm, y + 1);
                }
            }
        }
        assertArrayEquals(new float[]{left, top, right, bottom}, new float[]{l, t, r, btm}, 2);
    }

    private static boolean inEdit(StickerEditor s, float cx, float cy) {
        // The sticker's corner sits at (cx-40, cy-20), so this samples 6 pixels outside it, where
        // the edit frame is expected to draw red.
        return TestUtil.draw(s).getPixel((int) cx - 46, (int) cy - 26) == Color.RED;
    }

    @Test
    public void stickerHitRules() throws Exception {
        PhotoWrap pw = editor();
        StickerEditor s = sticker(pw);
        View holder = pw.findViewById(R.id.imageHolder);
        float cx = holder.getWidth() / 2f, cy = holder.getHeight() / 2f;
        assertTrue(inEdit(s, cx, cy));
        pw.findViewById(R.id.imgEraser).performClick();
        assertFalse(inEdit(s, cx, cy));
        // A touch far from the sticker, and one 4 pixels outside its corner, are both left
        // unhandled.
        assertFalse(TestUtil.touch(holder, MotionEvent.ACTION_DOWN, 10, 10));
        assertFalse(TestUtil.touch(holder, MotionEvent.ACTION_DOWN, cx - 44, cy - 24));
        assertSame(holder, s.getParent());
        // A touch inside the box is handled and brings the edit frame back without moving the
        // sticker.
        assertTrue(TestUtil.touch(holder, MotionEvent.ACTION_DOWN, cx + 30, cy + 15));
        TestUtil.touch(holder, MotionEvent.ACTION_UP, cx + 30, cy + 15);
        assertTrue(inEdit(s, cx, cy));
        assertBox(s, cx - 40, cy - 20, cx + 40, cy + 20);
    }

    @Test
    public void stickerMoveScaleTurnDelete() throws Exception {
        PhotoWrap pw = editor();
        StickerEditor s = sticker(pw);
        TestUtil.save(pw.getWindow().getDecorView(), "text-sticker");
        View holder = pw.findViewById(R.id.imageHolder);
        float cx = holder.getWidth() / 2f, cy = holder.getHeight() / 2f;
        TestUtil.drag(holder, cx, cy, cx + 30, cy + 20, 5);
        // Moving by (30, 20) shifts the box by the same amount: left cx-40+30 = cx-10, top
        // cy-20+20 = cy.
        assertBox(s, cx - 10, cy, cx + 70, cy + 40);
        // Dragging the bottom-right corner around the centre (cx+30, cy+20) turns the vector from
        // (40, 20) into (-30, 60): its length grows from about 44.7 to 67.1, a scale of 1.5, and
        // it turns 90 degrees. The 120x60 sticker then covers a box 60 wide and 120 high.
        TestUtil.drag(holder, cx + 70, cy + 40, cx, cy + 80, 10);
        TestUtil.save(pw.getWindow().getDecorView(), "text-sticker-turned");
        assertBox(s, cx, cy - 40, cx + 60, cy + 80);
        // A touch at the turned box's top-right corner removes the sticker from the holder.
        TestUtil.touch(holder, MotionEvent.ACTION_DOWN, cx + 60, cy - 40);
        assertNull(s.getParent());
    }
}
