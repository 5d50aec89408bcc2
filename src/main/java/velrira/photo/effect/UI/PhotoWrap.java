/*
 * Lets the user bend a photo by touch, add text and stickers over it, and then save or share the
 * result. The photo starts in a WrapEffectView built from EffectBitmapHolder.sourceBitmap.
 * Pressing done or a warp tool snapshots imageHolder's drawing cache and hands that bitmap to a
 * WarpView, which draws it through a point mesh that touches bend according to the static mode and
 * brushRadius. The text and sticker tools snapshot the holder, launch another activity with
 * request code 444, and onActivityResult turns the returned image file into a StickerEditor
 * overlay or a new warp source. Saving snapshots the holder again, writes it on a background
 * thread through SaveTask and saveBitmap, then opens the gallery activity; interstitial ads are
 * requested at several of these steps.
 */
package velrira.photo.effect.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import velrira.photo.effect.PhotoWrapEffect.EffectBitmapHolder;
import velrira.photo.effect.PhotoWrapEffect.WrapEffectView;
import velrira.photo.effect.R;
import velrira.photo.effect.Sticker.StickerEditor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoWrap extends Activity implements View.OnClickListener {
	
    /**
     * Both meshes hold 91 by 121 vertices as x,y pairs, so 91 * 121 * 2 = 22022 floats.
     * originalMesh keeps the undistorted grid and displayMesh is the one drawn and bent. They are
     * static, so every WarpView shares them, and constructing a new WarpView resets both.
     */
    private final static float[] originalMesh = new float[22022];
    private final static float[] displayMesh = new float[22022];
    /**
     * Current tool, stored as the id of the pressed view (R.id.imgWrap, imgZoom, imgZoomOut,
     * imgEraser and so on); WarpView.warpAt branches on it.
     */
    static int mode = 0;
    /**
     * Brush reach in pixels. onCreate rescales it to 66 dp, for example 132 px at density 2.
     */
    static int brushRadius = 66;
    View currentView;
    RelativeLayout imageHolder;
    Animation moveLeftAnimation;
    Animation moveRightAnimation;
    Animation moveUpAnimation;
    Animation moveDownAnimation;
    private Activity activity;
    private ImageView leftImage;
    private ImageView rightImage;
    private TextView titleText;
    private ImageView wrapButton;
    private ImageView zoomInButton;
    private ImageView zoomOutButton;
    private ImageView eraserButton;
    private ImageView stickerButton;
    private ImageView textButton;
    private StickerEditor selectedSticker;
    /**
     * The unwarped view of the photo; reset puts this instance back into imageHolder.
     */
    WrapEffectView effectView;
    float density = 1.5f;
    /**
     * Set when wrap, zoom or zoom-out first builds a WarpView; after that, those buttons only
     * change mode and icons and keep the current mesh.
     */
    boolean wrapping = false;
    int pendingState = 1;
    private com.google.android.gms.ads.InterstitialAd adInterstitial;
    Button doneButton;
    LinearLayout menuLayout;
    /**
     * Counts text-tool presses to space out interstitials; see setMode.
     */
    int textAdCounter = 1;
    /**
     * When true, back asks for confirmation; confirming reset clears it.
     */
    boolean edited;

    /**
     * Copies the view's drawing cache into a new bitmap so the cache can be destroyed right away;
     * any exception yields null.
     */
    public static Bitmap captureLayout(RelativeLayout layout) {
        Bitmap bitmap = null;
        try {
            layout.buildDrawingCache();
            bitmap = Bitmap.createBitmap(layout.getDrawingCache());
            layout.destroyDrawingCache();
        } catch (Exception e) {
            System.out.println("" + e.toString());
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Writes bm to Pictures/PhotoWrap/<name>.<format>, or to a PhotoWrap folder at the external
     * storage root when the first folder can't be made. "png" and "jpg" pick their codec
     * case-insensitively; any other format is written as PNG but keeps the given extension.
     * Returns the file path, or null when no folder is ready or writing fails, which includes a
     * null bm.
     */
    public static String saveBitmap(Context ctx, Bitmap bm, String name, int quality, String format) {
        boolean success = true;
        String result = null;

        String devicePath = Environment.getExternalStorageDirectory().getAbsolutePath();


        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoWrap");
        boolean isReady = true;

        // The fallback runs only when the Pictures folder is missing and mkdirs fails; isReady
        // then depends on the fallback folder existing or being created.
        if (!f.exists()) {
            success = f.mkdirs();
            if (!success) {

                f = new File(devicePath, "PhotoWrap");
                if (!f.exists()) {
                    isReady = f.mkdirs();
                }
            }
        }

        if (isReady) {


            File imageFile = new File(f, name + "." + format);

            try {
                // An existing file is left in place, and the stream then overwrites its contents.
                imageFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(imageFile);
                try {
                    if (format.equalsIgnoreCase("png")) {
                        bm.compress(Bitmap.CompressFormat.PNG, quality, fos);
                    } else if (format.equalsIgnoreCase("jpg")) {
                        bm.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                    } else {
                        bm.compress(Bitmap.CompressFormat.PNG, quality, fos);
                    }
                    fos.close();

                    // The scan runs after close, so the scanned file is complete.
                    notifyMediaScanner(ctx, imageFile);

                    // return the path of the saved file
                    result = imageFile.toString();
                } catch (Exception e) {
                    System.out.println("" + e.toString());
                    fos.close();
                }


            } catch (IOException ioe) {
                System.out.println("" + ioe.toString());
            }
        }


        return result;
    }


    /**
     * Asks the application object, cast to MyApplication, to scan the file. Any exception, a
     * failed cast included, is swallowed, so saveBitmap still returns the path.
     */
    public static void notifyMediaScanner(Context ctx, File file) {
        try {
            ((MyApplication) ctx.getApplicationContext()).scanFile(file);

        } catch (Exception ex) {
        }
    }


    /**
     * Moves edit state from the previous sticker to the given one. A null argument still clears
     * the field, then throws on setInEdit; the exception is caught and printed.
     */
    private void setSelectedSticker(StickerEditor selectedSticker) {
        try {
            if (this.selectedSticker != null) {
                this.selectedSticker.setInEdit(false);
            }
            this.selectedSticker = selectedSticker;
            this.selectedSticker.setInEdit(true);
        } catch (Exception e) {
            System.out.println("" + e.toString());
        }
    }


    /**
     * Hides the done button and side arrows and shows the done controls; callers show menuLayout
     * themselves.
     */
    private void showDoneMode() {
        doneButton.setVisibility(View.GONE);
        leftImage.setVisibility(View.GONE);
        rightImage.setVisibility(View.GONE);
        doneImage.setVisibility(View.VISIBLE);
        doneLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Reverses showDoneMode and also hides menuLayout; reset uses it.
     */
    private void showMenuMode() {
        doneButton.setVisibility(View.VISIBLE);
        menuLayout.setVisibility(View.GONE);
        doneImage.setVisibility(View.GONE);
        doneLayout.setVisibility(View.GONE);
        leftImage.setVisibility(View.VISIBLE);
        rightImage.setVisibility(View.VISIBLE);


    }

    private ImageView backImage;
    private LinearLayout doneLayout;
    private ImageView doneImage;

    /**
     * Requests a Google Mobile Ads interstitial and shows it as soon as it loads. Each call builds
     * a new ad object that replaces adInterstitial.
     */
    public void loadFullAd() {


        adInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        adInterstitial.setAdUnitId(getResources().getString(R.string.full));
        AdRequest adRequest = new AdRequest.Builder().build();
        adInterstitial.loadAd(adRequest);
        adInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                adInterstitial.show();
            }
        });

    }

    public void openGallery(Activity activity, String path) {
        finish();

        Intent intent = new Intent(activity, MyGallaryActivity.class);
        intent.putExtra("URI", "file://" + path);
        startActivity(intent);
    }

    /**
     * Wraps the bitmap in a StickerEditor that fills imageHolder, records it in stickers and makes
     * it the selected one; null input is ignored.
     */
    public void addSticker(Bitmap sticker) {

        if (sticker != null) {

            try {


                modified = true;
                StickerEditor view = new StickerEditor(this);
                view.setBitmap(sticker);
                view.setOperationListener(new StickerEditor.StickerListener() {
                    @Override
                    public void onDeleted() {
                        // Removes the sticker from both the list and the holder, so later captures
                        // leave it out.
                        stickers.remove(view);
                        imageHolder.removeView(view);
                    }

                    @Override
                    public void onSelected(StickerEditor selected) {
                        // selectedSticker is non-null here, because setSelectedSticker ran when
                        // this sticker was added.
                        selectedSticker.setInEdit(false);
                        selectedSticker = selected;
                        modified = true;
                        selectedSticker.setInEdit(true);

                    }
                });
                // The sticker view covers the whole holder.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                imageHolder.addView(view, lp);
                stickers.add(view);
                setSelectedSticker(view);
            } catch (Exception e) {
                System.out.println("" + e.toString());
            }


        }
    }

    /**
     * Save settings read by SaveTask: JPEG at quality 100, and a timestamped name that SaveTask
     * refreshes before each save.
     */
    private int quality = 100;
    private String imageFormat = "jpg";
    private String fileName = "PhotoWrap_" + System.currentTimeMillis();
    /**
     * Set by sticker edits and cleared after a successful save.
     */
    boolean modified = false;
    /**
     * Sticker views currently in imageHolder, in the order they were added.
     */
    private ArrayList<View> stickers = new ArrayList<View>();

    /**
     * Loads a com.facebook.ads interstitial and shows it from onAdLoaded. The other callbacks do
     * nothing, so a load error is silent.
     */
    public void showInterstitial() {
        final InterstitialAd interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_full));
        // Set a listener to get notified on changes or when the user interact with the ad.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }
        });

        interstitialAd.loadAd();

    }

    /**
     * Only clears the edit frame; selectedSticker still points at the sticker.
     */
    public void deselectSticker() {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
    }

    /**
     * The text and sticker tools both start their activity with request code 444, so the branches
     * tell the results apart by extra key. A result carrying both keys runs both branches. Decode
     * and view errors are swallowed.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Text result: the current holder image becomes a fresh WrapEffectView, and the text image
        // goes on top as a selectable sticker, so the text stays movable rather than warped.
        if (requestCode == 444 && resultCode == RESULT_OK && data != null && data.getExtras() != null
                && data.getExtras().containsKey("text_path")) {
            String file = data.getStringExtra("text_path");
            if (file != null && file.length() != 0) {


                try {

                    Bitmap bitmap = BitmapFactory.decodeFile(file);
                    if (bitmap != null) {
                        System.out.println("RobindecodeFile getHeight is " + bitmap.getHeight());
                        System.out.println("RobindecodeFile getHeight is " + bitmap.getWidth());

                        // The snapshot is taken before removeAllViews, so it includes the current
                        // warp and any stickers.
                        imageHolder.setDrawingCacheEnabled(true);
                        Bitmap originalBitmap = Bitmap.createBitmap(imageHolder.getDrawingCache());
                        // Building a WarpView rewrites the shared meshes from this bitmap, though
                        // only effectView is added below.
                        currentView = new WarpView(activity, originalBitmap);
                        imageHolder.setDrawingCacheEnabled(false);
                        effectView = new WrapEffectView(activity, originalBitmap);
                        imageHolder.removeAllViews();
                        imageHolder.addView(effectView, 0);
                        addSticker(bitmap);
                        wrapButton.setBackgroundResource(R.drawable.wrap_in_selected);
                        eraserButton.setBackgroundResource(R.drawable.ic_erase);
                        zoomInButton.setBackgroundResource(R.drawable.wrap_in);
                        zoomOutButton.setBackgroundResource(R.drawable.wrap_out);
                    }

                } catch (Exception e) {
                }

            }
        }
        // Sticker result: the sticker image itself, not a holder snapshot, becomes the bitmap of a
        // new WarpView. The previous holder content is removed, so only the sticker is shown and
        // warped.
        if (requestCode == 444 && resultCode == RESULT_OK && data != null && data.getExtras() != null
                && data.getExtras().containsKey("sticker_path")) {
            String file = data.getStringExtra("sticker_path");
            if (file != null && file.length() != 0) {


                try {

                    Bitmap bitmap = BitmapFactory.decodeFile(file);
                    if (bitmap != null) {
                        showDoneMode();
                        imageHolder.setDrawingCacheEnabled(true);
                        currentView = new WarpView(activity, bitmap);
                        imageHolder.setDrawingCacheEnabled(false);
                        EffectBitmapHolder.currentBitmap = bitmap;
                        imageHolder.removeAllViews();
                        imageHolder.addView(currentView, 0);
                        menuLayout.setVisibility(View.VISIBLE);
                        menuLayout.startAnimation(moveLeftAnimation);

                        edited = true;
                    }
                    // These are set even when decoding returned null.
                    mode = R.id.imgWrap;
                    edited = true;
                } catch (Exception e) {
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Unedited screens close without a dialog; both paths use the same slide transition.
        if (edited) {
            new AlertDialog.Builder(this).setMessage("Are you sure you want to go back?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
                }
            }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                }
            }).setCancelable(true).create().show();
        } else {


            activity.finish();
            overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
        }
    }

    @Override
    public void onClick(View v) {

        // Done icon or its layout: stores a snapshot in EffectBitmapHolder.resultBitmap. SaveTask
        // then takes its own capture in onPreExecute, writes it and opens the gallery.
        switch (v.getId()) {
            case R.id.imgDone:
            case R.id.llDone:
                imageHolder.setDrawingCacheEnabled(true);
                Bitmap b2 = Bitmap.createBitmap(imageHolder.getDrawingCache());
                imageHolder.setDrawingCacheEnabled(false);
                Bitmap originalBitmap = Bitmap.createBitmap(b2);
                EffectBitmapHolder.resultBitmap = originalBitmap;
                new SaveTask(true, false).execute(new RelativeLayout[]{imageHolder});
                break;


        }

    }

    /**
     * Starts in done mode with the menu sliding in. The unwarped WrapEffectView stays on screen
     * until a tool or the done button swaps in a WarpView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photowrap);

        activity = this;


        titleText = findViewById(R.id.txtTitle);


        doneImage = findViewById(R.id.imgDone);
        doneImage.setOnClickListener(this);
        doneLayout = findViewById(R.id.llDone);
        doneLayout.setOnClickListener(this);
        backImage = findViewById(R.id.imgBack);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);

            }
        });
        titleText.setText("Photo Wrap");
        leftImage = findViewById(R.id.imgLeft);

        rightImage = findViewById(R.id.imgRight);
        imageHolder = findViewById(R.id.imageHolder);
        doneButton = findViewById(R.id.doneBtn);

        // effectView is built from whatever EffectBitmapHolder.sourceBitmap holds when the
        // activity is created.
        effectView = new WrapEffectView(this, EffectBitmapHolder.sourceBitmap);
        imageHolder.addView(effectView, 0);

        menuLayout = findViewById(R.id.llMenuLayout);

        density = getResources().getDisplayMetrics().density;
        // 66 dp in pixels: density 1.5 gives 99 and density 3 gives 198, and the cast truncates
        // any fraction.
        brushRadius = (int) (66.0f * density);

        wrapButton = findViewById(R.id.imgWrap);
        zoomInButton = findViewById(R.id.imgZoom);
        zoomOutButton = findViewById(R.id.imgZoomOut);
        eraserButton = findViewById(R.id.imgEraser);
        stickerButton = findViewById(R.id.imgSticker);
        textButton = findViewById(R.id.imgText);

        // Wrap is the starting tool. In this mode, holding a finger still does not keep warping.
        mode = R.id.imgWrap;


        moveLeftAnimation = AnimationUtils.loadAnimation(activity, R.anim.moveleft);
        moveRightAnimation = AnimationUtils.loadAnimation(activity, R.anim.moveright);
        moveUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.moveupback);
        moveDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.movedownback);
        // Snapshots what imageHolder shows and replaces it with a WarpView over that snapshot.
        // This path does not set wrapping, so a later wrap, zoom or zoom-out press snapshots again
        // and bakes the current warp into a fresh mesh.
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showDoneMode();

                imageHolder.setDrawingCacheEnabled(true);
                Bitmap b1 = Bitmap.createBitmap(imageHolder.getDrawingCache());

                currentView = new WarpView(activity, b1);
                imageHolder.setDrawingCacheEnabled(false);
                EffectBitmapHolder.currentBitmap = b1;

                imageHolder.removeAllViews();
                imageHolder.addView(currentView, 0);
                menuLayout.setVisibility(View.VISIBLE);
                menuLayout.startAnimation(moveLeftAnimation);

                edited = true;
            }
        });
        // The screen opens with the tool menu already shown.
        showDoneMode();
        menuLayout.setVisibility(View.VISIBLE);
        menuLayout.startAnimation(moveLeftAnimation);
    }

    /**
     * Handles a tool press. mode becomes the pressed view's id before any branch runs, so the text
     * and sticker tools also leave mode set to their own ids. The outer switch has only a default,
     * so every id reaches the inner switch.
     */
    public void setMode(View v) {
        deselectSticker();
        mode = v.getId();
        switch (mode) {
            default:
                switch (v.getId()) {
                    case R.id.imgEraser:
                        eraserButton.setBackgroundResource(R.drawable.ic_eraser_selected);
                        wrapButton.setBackgroundResource(R.drawable.wrap);
                        zoomInButton.setBackgroundResource(R.drawable.minus_selector);
                        zoomOutButton.setBackgroundResource(R.drawable.plus_selector);
                        break;
                    case R.id.imgText:


                        // Stores the snapshot in EffectBitmapHolder.sourceBitmap before launching
                        // TextActivity; its result returns to onActivityResult with code 444.
                        imageHolder.setDrawingCacheEnabled(true);
                        Bitmap b6 = Bitmap.createBitmap(imageHolder.getDrawingCache());
                        imageHolder.setDrawingCacheEnabled(false);
                        EffectBitmapHolder.sourceBitmap = Bitmap.createBitmap(b6);

                        Intent intent = new Intent(activity, TextActivity.class);
                        startActivityForResult(intent, 444);


                        // Starting from 1, these checks pass on the 2nd, 5th, 8th and 11th press
                        // and so on. After the 7th press the counter reaches 8 and is set back to
                        // 2, so the 8th press matches just as the 2nd did.
                        if (textAdCounter == 2 || textAdCounter == 5 || textAdCounter == 8) {
                            showInterstitial();
                        }
                        textAdCounter++;
                        if (textAdCounter == 8) {
                            textAdCounter = 2;
                        }


                        break;
                    case R.id.imgSticker:

                        imageHolder.setDrawingCacheEnabled(true);
                        Bitmap b5 = Bitmap.createBitmap(imageHolder.getDrawingCache());
                        imageHolder.setDrawingCacheEnabled(false);
                        EffectBitmapHolder.sourceBitmap = Bitmap.createBitmap(b5);

                        Intent i = new Intent(activity, StickerAddViewActivity.class);
                        startActivityForResult(i, 444);


                        break;
                    case R.id.imgWrap:
                        // Only the first press among wrap, zoom and zoom-out builds a WarpView
                        // from a snapshot. Later presses keep the current WarpView and mesh and
                        // only change mode and icons.
                        if (!wrapping) {
                            wrapping = true;
                            imageHolder.setDrawingCacheEnabled(true);
                            Bitmap b3 = Bitmap.createBitmap(imageHolder.getDrawingCache());
                            currentView = new WarpView(activity, b3);
                            imageHolder.setDrawingCacheEnabled(false);
                            EffectBitmapHolder.currentBitmap = b3;
                            imageHolder.removeAllViews();
                            imageHolder.addView(currentView, 0);
                            edited = true;
                        }
                        wrapButton.setBackgroundResource(R.drawable.wrap_selected);
                        eraserButton.setBackgroundResource(R.drawable.ic_erase);
                        zoomInButton.setBackgroundResource(R.drawable.minus_selector);
                        zoomOutButton.setBackgroundResource(R.drawable.plus_selector);
                        // Every wrap press requests a com.facebook.ads interstitial.
                        showInterstitial();
                        break;
                    case R.id.imgZoom:
                        if (!wrapping) {
                            wrapping = true;
                            imageHolder.setDrawingCacheEnabled(true);
                            Bitmap b4 = Bitmap.createBitmap(imageHolder.getDrawingCache());
                            currentView = new WarpView(activity, b4);
                            imageHolder.setDrawingCacheEnabled(false);
                            EffectBitmapHolder.currentBitmap = b4;

                            imageHolder.removeAllViews();
                            imageHolder.addView(currentView, 0);
                            edited = true;
                        }
                        wrapButton.setBackgroundResource(R.drawable.wrap);
                        eraserButton.setBackgroundResource(R.drawable.ic_erase);
                        zoomInButton.setBackgroundResource(R.drawable.wrap_in_selected);
                        zoomOutButton.setBackgroundResource(R.drawable.plus_selector);
                        break;
                    case R.id.imgZoomOut:
                        if (!wrapping) {
                            wrapping = true;
                            imageHolder.setDrawingCacheEnabled(true);
                            Bitmap b2 = Bitmap.createBitmap(imageHolder.getDrawingCache());
                            currentView = new WarpView(activity, b2);
                            imageHolder.setDrawingCacheEnabled(false);
                            EffectBitmapHolder.currentBitmap = b2;
                            imageHolder.removeAllViews();
                            imageHolder.addView(currentView, 0);
                            edited = true;
                        }
                        // Every zoom-out press requests a Google Mobile Ads interstitial.
                        loadFullAd();
                        wrapButton.setBackgroundResource(R.drawable.wrap);
                        eraserButton.setBackgroundResource(R.drawable.ic_erase);
                        zoomInButton.setBackgroundResource(R.drawable.minus_selector);
                        zoomOutButton.setBackgroundResource(R.drawable.wrap_out_selected);
                        break;
                }
        }
    }


    /**
     * Handles the done, reset and share controls.
     */
    public void utilMode(View v) {
        switch (v.getId()) {
            // Also requests a Google Mobile Ads interstitial alongside the save. SaveTask captures
            // the holder again, so resultBitmap holds a separate copy.
            case R.id.imgDone:

                imageHolder.setDrawingCacheEnabled(true);
                Bitmap b4 = Bitmap.createBitmap(imageHolder.getDrawingCache());
                imageHolder.setDrawingCacheEnabled(false);
                EffectBitmapHolder.resultBitmap = Bitmap.createBitmap(b4);
                loadFullAd();
                new SaveTask(true, false).execute(new RelativeLayout[]{imageHolder});
                break;
            case R.id.imgReset:


                // Confirming makes effectView the holder's only child and shows the done button
                // again. edited goes false, so back no longer asks.
                new AlertDialog.Builder(this).setMessage("Are you sure you want to reset?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showMenuMode();
                        edited = false;
                        imageHolder.removeAllViews();
                        imageHolder.addView(effectView, 0);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setCancelable(true).create().show();

                break;
            case R.id.imgShare:
                // Writes a quality-100 JPEG named with the current milliseconds to Pictures/Face
                // Wrap/Share, then offers it through a share chooser with a file Uri. The toast
                // names the folder and appears before the file is written.
                imageHolder.setDrawingCacheEnabled(true);
                Bitmap b2 = Bitmap.createBitmap(imageHolder.getDrawingCache());
                imageHolder.setDrawingCacheEnabled(false);
                b2 = Bitmap.createBitmap(b2);

                try {
                    String file_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                            + File.separator + "Face Wrap" + File.separator
                            + "Share";
                    File dir = new File(file_path);
                    if (!dir.exists())
                        dir.mkdirs();


                    // Compresses into memory first, then writes the bytes in one call.
                    ByteArrayOutputStream ba = new ByteArrayOutputStream();
                    b2.compress(Bitmap.CompressFormat.JPEG, 100, ba);

                    String savePath = dir.toString();
                    String imagename = "Face Wrap" + System.currentTimeMillis() + ".jpg";

                    Toast.makeText(activity, "Saved Image......." + file_path, Toast.LENGTH_SHORT).show();

                    File imageFile = new File(savePath, imagename);
                    FileOutputStream fo;

                    fo = new FileOutputStream(imageFile);
                    fo.write(ba.toByteArray());
                    fo.flush();
                    fo.close();

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/jpeg");
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                    startActivity(Intent.createChooser(share, "Share Image"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Draws its bitmap through the shared displayMesh and bends that mesh on touch;
     * Canvas.drawBitmapMesh does the per-pixel mapping.
     */
    private class WarpView extends View {
        Runnable animTask;
        Paint paint = new Paint();
        private final Bitmap bitmap;
        private boolean dragging;
        private float touchX;
        private float touchY;
        /**
         * Placeholder until the first ACTION_DOWN records a real position.
         */
        private float prevX = -9999;
        private float prevY;
        private Thread animThread;
        /**
         * animTask posts this to the UI thread. While the finger is down, it repeats the warp at
         * the last touch and redraws.
         */
        private final Runnable holdStep = new Runnable() {
            public void run() {
                if (dragging) {
                    warpAt(touchX, touchY);
                    invalidate();
                }
            }
        };

        public WarpView(Context context, Bitmap original) {
            super(context);
            setFocusable(true);
            setBackgroundColor(Color.TRANSPARENT);
            bitmap = original;
            paint.setColor(Color.RED);

            // While a finger is held down in any mode except imgWrap, this loop warps at the last
            // touch every 80 ms. The effect therefore keeps growing even when the finger is still.
            // The warp itself runs on the UI thread, which also draws the mesh. The loop runs
            // while the view is attached to a window.
            animTask = new Runnable() {
                public void run() {
                    while (true) {
                        try {
                            for (; ; ) {
                                if (dragging) {
                                    post(holdStep);
                                }
                                Thread.sleep(80);
                            }
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            };
            // Vertex (x, y) sits at (x * w / 90, y * h / 120) with index y * 91 + x; a 900 by 1200
            // bitmap gives a 10 px grid. Both static meshes are overwritten, which resets any warp
            // shared with other WarpViews.
            float w = original.getWidth(), h = original.getHeight();
            // Construct the mesh as a grid of 91x121 points
            int index = 0;
            for (int y = 0; y <= 120; y++) {
                float fy = y * h / 120;
                for (int x = 0; x <= 90; x++) {
                    float fx = x * w / 90;
                    setMeshPoint(displayMesh, index, fx, fy);
                    setMeshPoint(originalMesh, index, fx, fy);
                    index += 1;
                }
            }
        }

        /**
         * Bends displayMesh around one touch point. Each vertex's pull falls off with its distance
         * from the touch, measured from where the vertex is drawn now, and the mode decides how it
         * moves. syncBorders then pins the edges. Touches beyond the bitmap's right or bottom edge
         * are ignored.
         */
        private void warpAt(float touchX, float touchY) {
            deselectSticker();
            if (touchX > bitmap.getWidth() || touchY > bitmap.getHeight()) {

                return;
            }
            // Warp the mesh near the touch.
            float[] src = originalMesh;
            float[] dst = displayMesh;

            // Steps two floats at a time: i is a vertex's x and i + 1 its y.
            for (int i = 0; i < 22022; i += 2) {
                float mx = dst[i + 0];
                float my = dst[i + 1];
                float dx = touchX - mx;
                float dy = touchY - my;

                float d2 = (float) Math.sqrt(dx * dx + dy * dy);

                float pull;

                // Twirl pull is (R - d) / (72 * sqrt R) inside the radius and 0 outside. With R =
                // 132 it is about 0.16 at the touch and 0.08 at d = 66.
                if (mode == R.id.twirl || mode == R.id.twirlcw) {
                    if (d2 < brushRadius) {
                        pull = (float) (Math.sqrt(brushRadius) - d2 / Math.sqrt(brushRadius)) / 72.0F;

                        if (pull < 0) {
                            pull = 0f;
                        }
                    } else {
                        pull = 0;
                    }
                } else {
                    // Other modes use the Gaussian falloff e^-(2d/R)^2 / 10: 0.1 at the touch,
                    // about 0.037 at d = R/2 and 0.0018 at d = R, so the effect fades with no hard
                    // edge.
                    pull = (float) Math.pow(Math.E, -Math.pow(2.0 * d2 / brushRadius, 2)) / 10.0f;
                }

                if (pull >= 1) {
                    dst[i + 0] = touchX;
                    dst[i + 1] = touchY;

                    if (mode == R.id.imgEraser) {
                        dst[i + 0] = src[i + 0];
                        dst[i + 1] = src[i + 1];
                    }
                } else {
                    // Zoom-out pushes the vertex away from the touch by pull times its offset,
                    // which spreads the image around the touch.
                    if (mode == R.id.imgZoomOut) {
                        dst[i + 0] = mx - dx * pull;
                        dst[i + 1] = my - pull * dy;
                    } else if (mode == R.id.twirl) {
                        float a = (float) Math.atan2(-dy, -dx);
                        dst[i + 0] = (float) (touchX + Math.cos(a + pull) * d2);
                        dst[i + 1] = (float) (touchY + Math.sin(a + pull) * d2);
                    } else if (mode == R.id.twirlcw) {
                        float a = (float) Math.atan2(-dy, -dx);
                        dst[i + 0] = (float) (touchX + Math.cos(a - pull) * d2);
                        dst[i + 1] = (float) (touchY + Math.sin(a - pull) * d2);
                    } else if (mode == R.id.imgEraser) {

                        // This moves the displayed point toward its original place by 20 * pull of
                        // the remaining gap, about 0.74 of it at half the brush radius, and at most
                        // the whole gap.
                        float wy = src[i + 1] - dst[i + 1];
                        float back = Math.min(pull * 20, 1);
                        dst[i + 0] += (src[i + 0] - dst[i + 0]) * back;
                        dst[i + 1] += back * wy;
                    } else if (mode == R.id.imgWrap) {
                        float dx2 = touchX - prevX;
                        float dy2 = touchY - prevY;
                        if (dy2 == 0 || dx2 == 0) {
                            continue;
                        }

                        float d3 = (float) Math.sqrt(dx2 * dx2 + dy2 * dy2);
                        float a = (float) Math.atan2(dy2, dx2);
                        dst[i + 0] = (float) (mx + Math.cos(a) * d3 * pull * 5);
                        dst[i + 1] = (float) (my + Math.sin(a) * d3 * pull * 5);
                    } else {
                        dst[i + 0] = mx + dx * pull;
                        dst[i + 1] = my + pull * dy;
                    }
                }
            }

            syncBorders();
        }

        /**
         * Stores one vertex at float offsets 2 * index and 2 * index + 1.
         */
        private void setMeshPoint(float[] mesh, int index, float x, float y) {
            mesh[index * 2 + 0] = x;
            mesh[index * 2 + 1] = y;
        }

        /**
         * Copies the top and bottom rows and the left and right columns back from originalMesh, so
         * the image's outline stays on the bitmap's bounds whatever the warp. Row 120 starts at
         * float 120 * 91 * 2 = 21840, and row i's last vertex is at (i + 1) * 182 - 2.
         */
        public void syncBorders() {
            for (int i = 0; i <= 90; i++) {
                displayMesh[i * 2] = originalMesh[i * 2];
                displayMesh[i * 2 + 1] = originalMesh[i * 2 + 1];

                displayMesh[(120 * 91 * 2) + i * 2] = originalMesh[(120 * 91 * 2) + i * 2];
                displayMesh[(120 * 91 * 2) + i * 2 + 1] = originalMesh[(120 * 91 * 2) + i * 2 + 1];
            }
            for (int i = 0; i <= 120; i++) {
                displayMesh[i * 91 * 2] = originalMesh[i * 91 * 2];
                displayMesh[i * 91 * 2 + 1] = originalMesh[i * 91 * 2 + 1];


                displayMesh[(i + 1) * 91 * 2 - 2] = originalMesh[(i + 1) * 91 * 2 - 2];
                displayMesh[(i + 1) * 91 * 2 - 1] = originalMesh[(i + 1) * 91 * 2 - 1];
            }
        }

        /**
         * Each attach starts a new hold thread. Detaching interrupts it, which ends animTask at
         * its next sleep.
         */
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            animThread = new Thread(animTask);
            animThread.start();
        }

        @Override
        protected void onDetachedFromWindow() {
            animThread.interrupt();
            super.onDetachedFromWindow();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Uses 90 by 120 cells over the 91 by 121 vertices, with no vertex colors or offsets.
            canvas.drawBitmapMesh(bitmap, 90, 120, displayMesh, 0, null, 0, null);
        }

        /**
         * Returning true keeps the rest of the gesture coming to this view, whatever the mode.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            touchX = event.getX();
            touchY = event.getY();


            // Outside imgWrap mode, down and up start and stop the hold loop.
            if (mode != R.id.imgWrap) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dragging = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        dragging = false;
                        break;
                    default:
                        break;
                }
            }

            // Down records the start point, each move warps and then records the new point for the
            // next wrap delta, and up warps once more.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    prevX = touchX;
                    prevY = touchY;
                    break;
                case MotionEvent.ACTION_UP:
                    warpAt(touchX, touchY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    warpAt(touchX, touchY);
                    prevX = touchX;
                    prevY = touchY;
                    break;
                default:
                    break;
            }


            invalidate();

            return true;
        }
    }

    /**
     * Capture runs on the UI thread before the task, save runs on a background thread, and the
     * path is handled on the UI thread.
     */
    private class SaveTask extends AsyncTask {

        /**
         * With both flags false, a successful save only shows a toast; both callers here pass
         * (true, false).
         */
        final boolean openAfterSave;
        final boolean closeAfterSave;
        /**
         * Snapshot taken in onPreExecute on the UI thread and read by doInBackground.
         */
        Bitmap captured;

        public SaveTask(boolean openAfterSave, boolean closeAfterSave) {
            this.openAfterSave = openAfterSave;
            this.closeAfterSave = closeAfterSave;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return captureAndSave((RelativeLayout[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            captured = captureLayout(imageHolder);
        }

        /**
         * fileName gets a fresh millisecond stamp only when a capture exists. A null capture makes
         * saveBitmap return null, and nothing is reported.
         */
        protected String captureAndSave(RelativeLayout... holder) {
            String savedPath = null;

            try {

                Bitmap bitmap = captured;
                if (bitmap != null) {
                    fileName = "PhotoWrap_" + System.currentTimeMillis();
                }
                savedPath = saveBitmap(activity, bitmap, fileName, quality, imageFormat);


            } catch (Exception err) {
            }


            return savedPath;
        }

        /**
         * A null or empty path shows nothing. On success, modified is cleared and closeAfterSave
         * takes priority over openAfterSave; an exception in these steps shows the failed-to-save
         * toast.
         */
        protected void onResult(String result) {
            super.onPostExecute(result);

            if (result != null) {
                try {
                    if (result.length() != 0) {

                        modified = false;
                        if (closeAfterSave) {
                            Toast.makeText(activity, R.string.saved_success, Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (openAfterSave) {
                            openGallery(activity, result);
                        } else {
                            Toast.makeText(activity, R.string.saved_success, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception error) {
                    Toast.makeText(activity, R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
