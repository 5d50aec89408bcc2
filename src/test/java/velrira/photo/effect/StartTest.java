/*
 * Follows the start screen's pick-photo flow. The more-apps list fills in, and the pick button
 * asks the system for an image. A cancelled pick starts nothing, and an accepted one opens the
 * crop screen with the picked URI as a string extra.
 */
package velrira.photo.effect;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import velrira.photo.effect.UI.CropActivity;
import velrira.photo.effect.UI.MainActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void pickedPhotoOpensCropAndMoreAppsAreListed() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView moreApps = main.findViewById(R.id.recyclerViewMoreApps);
        // Waits for three rows and for the third row's thumbnail to load.
        TestUtil.waitFor(() -> moreApps.getChildCount() == 3
                && ((ImageView) moreApps.getChildAt(2).findViewById(R.id.thumbnail)).getDrawable() != null);
        assertEquals("Collage Maker", ((TextView) moreApps.getChildAt(1).findViewById(R.id.title)).getText());

        main.findViewById(R.id.btnPickPhoto).performClick();
        ShadowActivity shadow = shadowOf(main);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // Robolectric records startActivityForResult as a plain start as well; taking that record
        // here means the assertNull below sees only what the result itself starts.
        shadow.getNextStartedActivity();

        // A 40 by 30 image file written to the cache directory is what the pick returns.
        Uri photo = Uri.fromFile(TestUtil.writePhoto(new File(main.getCacheDir(), "picked.png"), 40, 30));
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick starts nothing.
        assertNull(shadow.getNextStartedActivity());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        Intent crop = shadow.getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photo.toString(), crop.getStringExtra("image_Uri"));
        // The crop screen must be able to start from exactly the intent it was sent.
        assertNotNull(Robolectric.buildActivity(CropActivity.class, crop).setup().get());
    }
}
