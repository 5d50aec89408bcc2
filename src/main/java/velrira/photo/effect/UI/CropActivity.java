/*
 * Lets the user trace a crop outline over a picture and hands the result on to PhotoWrap. onCreate
 * decodes the image named by the image_Uri extra into the static sourceBitmap, resizes it in 10%
 * steps to fit the display, and sizes cropLayout and a CropPointStore to it; rotate and reset
 * rebuild that pair the same way. Done starts an interstitial, shows rootLayout, and either opens
 * PhotoWrap at once when CropPointStore.points is empty or writes the bitmap from
 * CropPointStore.getCroppedBitmap to a temp PNG. In that case a delayed SaveRunnable captures
 * rootLayout, saves it the same way and opens PhotoWrap with the saved file's Uri.
 */
package velrira.photo.effect.UI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import velrira.photo.effect.CommonDataUtils.CropPointStore;
import velrira.photo.effect.PhotoWrapEffect.EffectBitmapHolder;
import velrira.photo.effect.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class CropActivity
        extends AppCompatActivity
        implements View.OnClickListener
{
    LinearLayout resetLayout;
    LinearLayout doneLayout;
    LinearLayout rotateLayout;
    ImageButton resetButton;
    ImageView doneButton;
    ImageButton rotateButton;
    ImageButton adCloseButton;
    RelativeLayout cropLayout;
    CropPointStore cropView;
    ImageView previewImage;
    ProgressDialog progressDialog;
    String manufacturer;
    RelativeLayout adCloseLayout;
    /**
     * After onCreate, the fitted size that sourceBitmap was scaled to; rotation does not update
     * these.
     */
    int imageHeight;
    int imageWidth;
    int screenHeight;
    int screenWidth;
    /**
     * Static so it outlives this instance; onCreate, rotate, reset and applyCropMask all read or
     * replace it.
     */
    static Bitmap sourceBitmap;
    /**
     * Counts quarter turns in degrees, wrapping from 270 back to 0.
     */
    int rotation = 0;
    Uri sourceUri;
    /**
     * Uri of the last temp file saveTempImage wrote; null after a failed write, unchanged when it
     * was given no usable bitmap.
     */
    Uri savedUri;
    RelativeLayout rootLayout;
    ImageView rootImage;
    private Activity activity;
    private TextView titleView;
    boolean busy = false;
    /** The latest interstitial. It is destroyed when the next one is made, and at onDestroy. */
    private InterstitialAd fullAd;

    /**
     * Description- If Any Rotation Required Then This Method Will Be Used
     */

    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For 90 degrees width and height swap, so a 400x300 bitmap comes back 300x400; callers
        // resize cropLayout to match.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Description- Calls when user presses Done Button
     */

    public void finishCrop() {

        // Loading is asynchronous; the ad shows later from its listener while the crop flow
        // continues.
        showInterstitialAd();

        // rootLayout, hidden since onCreate, is the view SaveRunnable later captures.
        rootLayout.setVisibility(View.VISIBLE);

        // With no traced points PhotoWrap opens with no image_Uri extra and nothing is saved.
        if (CropPointStore.points.size() == 0) {
            startActivity(new Intent(CropActivity.this.activity, PhotoWrap.class));
        } else {
            // This write's Uri is kept only if the later screenshot save does not replace it.
            saveTempImage(CropPointStore.getCroppedBitmap());
            startSaveTask();
        }

    }


    public void saveTempImage(Bitmap bitmap)
    {
        // A null or recycled bitmap writes nothing and leaves savedUri as it was.
        if ((bitmap != null) && (!bitmap.isRecycled()))
        {
            String photoDirName = "Temp";
            File photoDir = new File(Environment.getExternalStorageDirectory() + "/Temp");
            photoDir.mkdirs();
            Random rnd = new Random();
            // One of 1000 names, Temp_0.png to Temp_999.png; opening the stream replaces any file
            // already at that name.
            int r = rnd.nextInt(1000);
            String photoFileName = String.format("%s_%d.png", photoDirName, r);
            File photoFile = new File(photoDir, photoFileName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(photoFile);
                // compress returns false when encoding fails; nulling fos lets the finally block
                // treat that like an exception.
                boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                if (!written)
                    fos = null;
            } catch (Exception e) {
                fos = null;
            } finally {
                if (fos == null) {
                    // The file could not be opened or written, so nothing is passed on.
                    savedUri = null;
                } else {
                    // The file is registered with the media store under the raw column names
                    // title, mime_type and _data, but savedUri is the plain file Uri, not the
                    // insert result.
                    ContentValues values = new ContentValues(3);
                    values.put("title", "Temp");
                    values.put("mime_type", "image/png");
                    values.put("_data", photoFile.getAbsolutePath());
                    savedUri = Uri.fromFile(photoFile.getAbsoluteFile());
                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
            }
        }
    }

    /**
     * Description - Calls for Mask Application
     */

    public void applyCropMask(boolean keepInside)
    {
        // The mask is drawn screen-sized. The path starts at the first traced point.
        Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenHeight, CropActivity.sourceBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // The 50 px blur gives the mask a soft edge.
        paint.setMaskFilter(new BlurMaskFilter(50.0F, BlurMaskFilter.Blur.NORMAL));
        paint.setAntiAlias(true);
        Path path = new Path();
        if (CropPointStore.points.size() > 0)
            path.moveTo((CropPointStore.points.get(0)).x, (CropPointStore.points.get(0)).y);
        // The loop starts at index 0, so the first point is also passed to lineTo, adding a
        // zero-length segment.
        for (int i = 0; i < CropPointStore.points.size(); i++)
            path.lineTo((CropPointStore.points.get(i)).x, (CropPointStore.points.get(i)).y);
        System.out.println("points" + CropPointStore.points.size());
        // The default fill style fills the traced outline, joining the last point back to the
        // first.
        canvas.drawPath(path, paint);
        // SRC_IN keeps source pixels only where the mask was drawn, cutting out the traced area;
        // SRC_OUT keeps them only outside it.
        if (keepInside)
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        else
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        // The bitmap is drawn at the origin, so the mask lines up with it only when the points are
        // in its pixel coordinates.
        canvas.drawBitmap(CropActivity.sourceBitmap, 0.0F, 0.0F, paint);
        rootImage.setImageBitmap(bitmap);
        EffectBitmapHolder.sourceBitmap = bitmap;
    }

    /**
     * Description - When Reset Pressed
     */
    public void resetCrop()
    {
        // Clears any masked preview shown by applyCropMask.
        rootImage.setImageBitmap(null);
        // cropLayout is sized to the bitmap so the new CropPointStore covers exactly the picture.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cropLayout.getLayoutParams();
        layoutParams.height = CropActivity.sourceBitmap.getHeight();
        layoutParams.width = CropActivity.sourceBitmap.getWidth();
        cropLayout.setLayoutParams(layoutParams);
        cropLayout.removeView(cropView);
        cropView = new CropPointStore(this, CropActivity.sourceBitmap);
        cropLayout.addView(cropView);
    }



    /**
     * Description- Shows a progress dialog and runs the saving task after a short delay
     */
    public void startSaveTask()
    {
        progressDialog = ProgressDialog.show(this, "Please Wait", "Image is saving");
        // The runnable runs on the main thread one second later, after the dialog is shown; it
        // must stay there because it draws views.
        new Handler().postDelayed(new SaveRunnable(), 1000L);
    }

    class SaveRunnable implements Runnable
    {
        /**
         *Description- Saves a screenshot of the crop result, then opens
         * PhotoWrap with the saved image
         */
        public void run()
        {
            try
            {
                // Catching Throwable also covers OutOfMemoryError from the screenshot bitmap.
                // PhotoWrap still opens with whatever savedUri holds, unless nothing was saved.
                saveTempImage(captureScreenshot());
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
            // With no Uri the screen stays open and the user is told the save failed.
            if (savedUri == null) {
                Toast.makeText(activity, R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                return;
            }
            Intent intent = new Intent(activity, PhotoWrap.class);
            // Passed under the same image_Uri key this screen reads in onCreate.
            intent.putExtra("image_Uri", savedUri.toString());
            startActivity(intent);
            rootImage.setImageBitmap(null);
            progressDialog.dismiss();
        }
    }

    public Bitmap captureScreenshot()
    {
        Bitmap bitmap = null;
        try
        {
            View view = findViewById(R.id.rootRelative);
            // Zero is a fully transparent background, so areas not covered by child views come out
            // transparent in the PNG; the change stays on the view afterward.
            view.setBackgroundColor(0);
            // A view not yet measured has zero size, and createBitmap then throws; that is caught
            // and null is returned, which saveTempImage ignores.
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        }
        catch (Exception e)
        {
            Log.d("", "Failed to capture screenshot because:" + e.getMessage());
        }
        return bitmap;

    }

    /**
     * Description-Loads a Facebook interstitial ad and shows it once it is loaded
     */
    public void showInterstitialAd()
    {
        final InterstitialAd interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_full));
        // The previous ad is destroyed before its reference is replaced, so only one is held at a
        // time.
        if (fullAd != null)
            fullAd.destroy();
        fullAd = interstitialAd;
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                // Show the ad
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
        });

        interstitialAd.loadAd();

    }


    public void onClick(View view)
    {
        // Each action has two ids, its container and its icon, and both lead to the same branch.
        switch (view.getId())
        {
            default:
                break;
            case R.id.llReset:
            case R.id.imgReset:
                resetCrop();
                break;
            case R.id.llRotate:
            case R.id.imgRotate:
                rotation += 90;
                if (rotation == 360)
                    rotation = 0;
                // Every press rotates the current bitmap by another 90 degrees, then rebuilds
                // cropLayout and cropView as resetCrop does.
                CropActivity.sourceBitmap = rotateBitmap(CropActivity.sourceBitmap, 90);
                rootImage.setImageBitmap(null);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cropLayout.getLayoutParams();
                layoutParams.height = CropActivity.sourceBitmap.getHeight();
                layoutParams.width = CropActivity.sourceBitmap.getWidth();
                cropLayout.setLayoutParams(layoutParams);
                cropLayout.removeView(cropView);
                cropView = new CropPointStore(activity, CropActivity.sourceBitmap);
                cropLayout.addView(cropView);
                break;
            case R.id.llDone:
            case R.id.imgDone:
                finishCrop();
                break;
            case R.id.imgADDCloseView:
                adCloseLayout.setVisibility(View.INVISIBLE);
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        // Kept so the inner Runnable and listener can refer to this screen.
        activity = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle("");
        titleView = toolbar.findViewById(R.id.txtTitle);
        titleView.setText("CROP");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        resetLayout = findViewById(R.id.llReset);
        resetLayout.setOnClickListener(this);
        doneLayout = findViewById(R.id.llDone);
        doneLayout.setOnClickListener(this);
        rotateLayout = findViewById(R.id.llRotate);
        rotateLayout.setOnClickListener(this);
        rotateButton = findViewById(R.id.imgRotate);
        rotateButton.setOnClickListener(this);
        resetButton = findViewById(R.id.imgReset);
        resetButton.setOnClickListener(this);
        doneButton = findViewById(R.id.imgDone);
        doneButton.setOnClickListener(this);

        adCloseLayout = findViewById(R.id.relativeADDCloseView);
        // Matched case-sensitively against samsung and Sony only to show a rotation hint.
        manufacturer = Build.MANUFACTURER;
        System.out.println("manufacturer" + manufacturer);
        cropLayout = findViewById(R.id.relativeCrop_it);
        adCloseButton = findViewById(R.id.imgADDCloseView);
        adCloseButton.setOnClickListener(this);
        previewImage = findViewById(R.id.show);
        rootImage = findViewById(R.id.imgRootLayout);
        rootLayout = findViewById(R.id.rootRelative);
        // Hidden until Done is pressed; finishCrop shows it.
        rootLayout.setVisibility(View.INVISIBLE);
        // The caller must pass "image_Uri". If the stream cannot be opened or holds no image, the
        // screen closes with a message.
        sourceUri = Uri.parse(getIntent().getStringExtra("image_Uri"));
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(sourceUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        CropActivity.sourceBitmap = BitmapFactory.decodeStream(inputStream);
        try {
            if (inputStream != null)
                inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (CropActivity.sourceBitmap == null) {
            Toast.makeText(this, "This image could not be opened", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (manufacturer.equals("samsung"))
        {
            Toast.makeText(this, "Check now Rotation Required or not", Toast.LENGTH_SHORT).show();
        }
        else if (manufacturer.equals("Sony"))
        {
            Toast.makeText(this, "Check now Rotation Required or not", Toast.LENGTH_SHORT).show();
        }
        imageWidth = sourceBitmap.getWidth();
        this.imageHeight = sourceBitmap.getHeight();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;

        //Scaling of image according to your screen density.
        float density = getResources().getDisplayMetrics().density;
        // With density 3 on a 1080x1920 display, maxWidth is 1077 and maxHeight is 1740: one dp
        // off the width and 60 dp off the height.
        int maxWidth = this.screenWidth - (int) density;
        int maxHeight = this.screenHeight - (int) (density * 60.0F);
        // Grows only when both sides are under the limits; otherwise it shrinks, even when just
        // one side is too large.
        if ((this.imageWidth < maxWidth) && (this.imageHeight < maxHeight)) {
            double d;
            // Grows by 10% per step with int truncation, while the grown size still fits.
            // With the numbers above, 500x400 ends at 1069x854 after eight steps.
            for (d = 1.1D; (this.imageWidth * d < maxWidth) && (this.imageHeight * d < maxHeight); d = 1.1D){
                this.imageWidth = ((int)(this.imageWidth * d));
                this.imageHeight = ((int)(this.imageHeight * d));
                System.out.println("mImageWidth" + this.imageWidth + "mImageHeight" + this.imageHeight);
            }
            CropActivity.sourceBitmap = Bitmap.createScaledBitmap(CropActivity.sourceBitmap, this.imageWidth, this.imageHeight, true);
        } else {
            double d = 0.9D;
            // Shrinks by 10% per step until both sides fit within maxWidth and maxHeight.
            for (; (this.imageWidth > maxWidth) || (this.imageHeight > maxHeight); d = 0.9D)
            {
                this.imageWidth = ((int)(this.imageWidth * d));
                this.imageHeight = ((int)(this.imageHeight * d));
                System.out.println("mImageWidth" + this.imageWidth + "mImageHeight" + this.imageHeight);
            }
            // The bitmap is replaced by a copy at the fitted size, which cropLayout and cropView
            // are then built on.
            CropActivity.sourceBitmap = Bitmap.createScaledBitmap(CropActivity.sourceBitmap, this.imageWidth, this.imageHeight, true);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cropLayout.getLayoutParams();
        layoutParams.height = CropActivity.sourceBitmap.getHeight();
        layoutParams.width = CropActivity.sourceBitmap.getWidth();
        cropLayout.setLayoutParams(layoutParams);
        this.cropView = new CropPointStore(this, CropActivity.sourceBitmap);
        this.cropLayout.addView(this.cropView);
        // resetCrop clears rootImage and swaps in another CropPointStore on the same fitted
        // bitmap.
        resetCrop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the last interstitial this screen created.
        if (fullAd != null)
            fullAd.destroy();

    }
}
