/*
 * Lets the user pick an emoji from asset folders, place it as a sticker over a shared source
 * bitmap, and return a PNG snapshot of the result to the caller. onCreate binds the views and
 * starts a background task that lists each asset folder into its own list. When that task
 * finishes, setupEmojiGrid builds a four-column grid. A grid click uses emojiPack to choose which
 * list the clicked position indexes, loads that asset with Glide, and passes the bitmap to both an
 * ImageView and addSticker. The pack tabs change emojiPack and the adapter's items together, so
 * the two must stay in step. Done saves canvasLayout to a file in internal storage and returns its
 * path, while close and back cancel.
 */
package velrira.photo.effect.UI;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import velrira.photo.effect.R;
import velrira.photo.effect.CommonDataUtils.SpaceItemDecoration;
import velrira.photo.effect.PhotoWrapEffect.EffectBitmapHolder;
import velrira.photo.effect.Sticker.StickerEditor;
import velrira.photo.effect.Sticker.core.StickerHost;
import velrira.photo.effect.Sticker.widget.MotionView;
import velrira.photo.effect.Sticker.widget.item.BitmapSticker;
import velrira.photo.effect.Sticker.widget.item.StickerItem;
import velrira.photo.effect.adapter.EmojiAdapter;
import velrira.photo.effect.model.EmojiItem;
import velrira.photo.effect.multitouch.MultiTouchListener;
import velrira.photo.effect.multitouch.TouchCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class StickerAddViewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * stickerListLayout holds the emoji picker and stickerAddLayout the placement area; a grid
     * click hides the first and shows the second.
     */
    LinearLayout stickerListLayout, stickerAddLayout;
    private ImageView closeImage;
    private ImageView flipImage;
    private ImageView doneImage;
    private RelativeLayout stickerEditLayout;
    private ImageView checkedImage, fontImage, getStickerImage;
    private MotionView motionView;
    private ImageView backImage;
    private FrameLayout canvasLayout;
    /**
     * Asset URI of the most recently picked emoji, rebuilt on each grid click from emojiPack and
     * the clicked position.
     */
    Uri stickerUri;
    private Activity activity;
    private StickerEditor stickerEditor;
    /**
     * Assigned only when Done is tapped, just before saveStickerImage opens it; saveStickerImage
     * depends on this assignment happening first.
     */
    File stickerFile;
    /**
     * Both handlers are empty, so selecting or changing a sticker in motionView triggers nothing
     * in this activity.
     */
    private final MotionView.MotionViewCallback motionViewCallback = new MotionView.MotionViewCallback() {
        @Override
        public void onStickerSelected(StickerItem stickerItem) {
        }

        @Override
        public void onStickerChanged(StickerItem stickerItem) {
        }
    };

    /**
     * Leaves the sticker edit mode when the sticker image is touched
     */
    TouchCallback touchListener = new TouchCallback() {
        @Override
        public void onTouch(View view, MotionEvent event) {
            // Only the first touch leaves edit mode; ACTION_UP and ACTION_MOVE do nothing.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchDown = true;
                StickerAddViewActivity.this.exitStickerEdit();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
            }
        }
    };
    ArrayList<EmojiItem> emoji1List = new ArrayList<>();
    ArrayList<EmojiItem> emoji2List = new ArrayList<>();
    ArrayList<EmojiItem> emoji3List = new ArrayList<>();
    ArrayList<EmojiItem> emoji4List = new ArrayList<>();
    ArrayList<EmojiItem> emoji5List = new ArrayList<>();
    /**
     * Filled from the same emoji5 folder listing as emoji5List; this is the list the adapter is
     * constructed with.
     */
    ArrayList<EmojiItem> emojiBackupList = new ArrayList<>();
    ArrayList<EmojiItem> emoji6List = new ArrayList<>();
    boolean touchDown = false;
    /**
     * Selects which pack list a grid position indexes. It starts at 1 to match the emoji1List
     * shown first by setupEmojiGrid, and only the pack tab clicks change it.
     */
    int emojiPack = 1;

    /**
     * This Method work for the load Emoji in Assets Folder
     */
    private void loadEmojiAssets() {
        // Listing assets on a background thread keeps asset I/O off the main thread; onPostExecute
        // then builds the grid only after the lists are filled.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // AssetManager.list returns the entry names directly under a folder, so a file
                    // "a.png" becomes path "emoji1/a.png". If any call throws, the catch only
                    // prints, and every list not yet filled stays as it was.
                    String[] emoji1Files = getAssets().list("emoji1");
                    String[] emoji2Files = getAssets().list("emoji2");
                    String[] emoji3Files = getAssets().list("emoji3");
                    String[] emoji4Files = getAssets().list("emoji4");
                    String[] emoji5Files = getAssets().list("emoji5");
                    getAssets().list("emoji6");
                    // Clearing before filling keeps entries from duplicating if loading runs
                    // again.
                    emoji1List.clear();
                    for (String str : emoji1Files) {
                        EmojiItem emojiItem = new EmojiItem();
                        emojiItem.path = "emoji1/" + str;
                        emoji1List.add(emojiItem);
                    }
                    emoji2List.clear();
                    for (String str : emoji2Files) {
                        EmojiItem emojiItem = new EmojiItem();
                        emojiItem.path = "emoji2/" + str;
                        emoji2List.add(emojiItem);
                    }
                    emoji3List.clear();
                    for (String str : emoji3Files) {
                        EmojiItem emojiItem = new EmojiItem();
                        emojiItem.path = "emoji3/" + str;
                        emoji3List.add(emojiItem);
                    }
                    emoji4List.clear();
                    for (String str : emoji4Files) {
                        EmojiItem emojiItem = new EmojiItem();
                        emojiItem.path = "emoji4/" + str;
                        emoji4List.add(emojiItem);
                    }
                    emoji5List.clear();
                    for (String str : emoji5Files) {
                        EmojiItem emojiItem = new EmojiItem();
                        emojiItem.path = "emoji5/" + str;
                        emoji5List.add(emojiItem);
                    }
                    emojiBackupList.clear();
                    for (String str : emoji5Files) {
                        EmojiItem emojiItem = new EmojiItem();
                        emojiItem.path = "emoji5/" + str;
                        emojiBackupList.add(emojiItem);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            // Runs on the UI thread even after an IOException, so setupEmojiGrid may receive empty
            // lists.
            protected void onPostExecute(Void voids) {
                super.onPostExecute(voids);
                StickerAddViewActivity.this.setupEmojiGrid();
            }
        }.execute();
    }

    /**
     * This Method work for the saving sticker on the internal Storage in a PNG format
     */
    private String saveStickerImage() {

        // Enabling the drawing cache and laying the canvas out at its measured size lets
        // getDrawingCache render the canvas, including the source image and stickers, into one
        // bitmap.
        canvasLayout.setDrawingCacheEnabled(true);
        canvasLayout.layout(0, 0, canvasLayout.getMeasuredWidth(), canvasLayout.getMeasuredHeight());
        Bitmap b = canvasLayout.getDrawingCache(true);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(stickerFile);
            // PNG is lossless and ignores the quality value, and it keeps transparency.
            b.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (IOException e) {
            System.out.println("" + e.toString());
        }
        System.out.println("Jordantext_path:" + stickerFile.getAbsolutePath());

        // The path is returned even if writing failed, because the catch only logs.
        return stickerFile.getAbsolutePath();

    }

    /**
     * This Method work for the Sticker Edit mode Disabled
     */
    public void exitStickerEdit() {
        // The null check turns this into a no-op when no StickerEditor is set.
        if (this.stickerEditor != null) {
            this.stickerEditor.setInEdit(false);
        }
    }

    /**
     * This Method work for the Add sticker on the MotionView
     */
    public void addSticker(final Bitmap bm) {

        // Posting to motionView's queue runs the code after pending layout, so getWidth and
        // getHeight return the laid-out size instead of zero when this is called early.
        this.motionView.post(new Runnable(){

            @Override
            public void run() {

                StickerHost stickerHost = new StickerHost();
                // Each call builds a new StickerHost and BitmapSticker, so every pick adds another
                // sticker instead of replacing the last one.
                BitmapSticker bitmapSticker = new BitmapSticker(stickerHost, bm, StickerAddViewActivity.this.motionView.getWidth(), StickerAddViewActivity.this.motionView.getHeight());
                StickerAddViewActivity.this.motionView.addSticker(bitmapSticker);
            }
        });
    }

    /**
     * This Method work for the Creating and Set the Data on the Emoji RecyclerView Grid
     */
    public void setupEmojiGrid() {
        RecyclerView rvEmojis = findViewById(R.id.recyclerViewEmojie);
        rvEmojis.setLayoutManager(new GridLayoutManager(this.activity, 4));
        rvEmojis.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        // Left and right padding are each half of inline_padding; for example, 8px gives 4px on
        // each side, added to whatever spacing SpaceItemDecoration applies between items.
        rvEmojis.setPadding(getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0, getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0);
        final EmojiAdapter emojiAdapter = new EmojiAdapter(this.activity, this.emojiBackupList);
        rvEmojis.setAdapter(emojiAdapter);
        emojiAdapter.setOnItemClickListener(new EmojiAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View itemView, int position) {

                // The pick list is swapped for the add layout.
                StickerAddViewActivity.this.stickerListLayout.setVisibility(View.GONE);
                StickerAddViewActivity.this.stickerAddLayout.setVisibility(View.VISIBLE);
                // The position indexes the list for emojiPack, so this depends on the adapter
                // showing that same list, which the tabs keep true by setting both. If emojiPack
                // is outside 1 to 5, stickerUri keeps its previous value.
                if (emojiPack == 1) {
                    stickerUri = Uri.parse("file:///android_asset/" + emoji1List.get(position).path);
                } else if (emojiPack == 2) {
                    stickerUri = Uri.parse("file:///android_asset/" + emoji2List.get(position).path);
                } else if (emojiPack == 3) {
                    stickerUri = Uri.parse("file:///android_asset/" + emoji3List.get(position).path);
                } else if (emojiPack == 4) {
                    stickerUri = Uri.parse("file:///android_asset/" + emoji4List.get(position).path);
                } else if (emojiPack == 5) {
                    stickerUri = Uri.parse("file:///android_asset/" + emoji5List.get(position).path);
                }

                // asBitmap with a SimpleTarget delivers a decoded Bitmap asynchronously; the same
                // bitmap is shown in getStickerImage and added to motionView.
                Glide.with(getApplicationContext()).load(stickerUri).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        StickerAddViewActivity.this.getStickerImage.setImageBitmap(bitmap);
                        StickerAddViewActivity.this.addSticker(bitmap);
                    }
                });
            }
        });
        RelativeLayout rlEmoji1 = findViewById(R.id.rlEmoji1);
        RelativeLayout rlEmoji2 = findViewById(R.id.rlEmoji2);
        RelativeLayout rlEmoji3 = findViewById(R.id.rlEmoji3);
        RelativeLayout rlEmoji4 = findViewById(R.id.rlEmoji4);
        RelativeLayout rlEmoji5 = findViewById(R.id.rlEmoji5);

        // The adapter starts with emojiBackupList and is switched here to emoji1List, so the grid
        // opens on pack 1 to match emojiPack's initial value.
        emojiAdapter.updateItems(emoji1List);
        rlEmoji1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                emojiAdapter.updateItems(emoji1List);
                emojiPack=1;
            }
        });
        rlEmoji2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                emojiPack=2;
                emojiAdapter.updateItems(emoji2List);
            }
        });
        rlEmoji3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                emojiPack=3;
                emojiAdapter.updateItems(emoji3List);
            }
        });
        rlEmoji4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                emojiPack=4;
                emojiAdapter.updateItems(emoji4List);
            }
        });
        rlEmoji5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                emojiPack=5;
                emojiAdapter.updateItems(emoji5List);
            }
        });
    }

    /**
     * This Method work for the MoveBack on StickerAddViewActivity
    */
    @Override
    public void onBackPressed() {
        // The close and back buttons also end here, so they return no path.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * This Method work for the Click Listener on ImageView
    */
    @Override
    public void onClick(View view) {

        // Any id not listed here reaches default and does nothing.
        switch (view.getId()) {

            case R.id.imgStickerClosed:
                onBackPressed();
                break;

            case R.id.imgStickerDone:

                // Clears the selection first so the snapshot is taken with no sticker selected.
                this.motionView.unselectSticker();
                // The file name is fixed, so each Done overwrites the same file in getFilesDir().
                stickerFile = new File(getFilesDir(), "Text_1.png");
                Intent intent =new Intent();
                intent.putExtra("sticker_path",saveStickerImage());
                // The caller reads the saved PNG location from "sticker_path".
                setResult(RESULT_OK, intent);
                // setResult must come before finish so the caller receives the intent.
                finish();

                break;

            case R.id.ic_back:
                onBackPressed();
                break;

            default:
                return;
        }
    }

    /**
     * This Method work for the On Create
    */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_add_view);

        // Kept as the Context for the grid's layout manager and adapter.
        activity = StickerAddViewActivity.this;


        this.backImage = findViewById(R.id.ic_back);
        this.backImage.setOnClickListener(this);

        this.stickerListLayout = findViewById(R.id.llStickerList);
        this.stickerAddLayout = findViewById(R.id.llStickerAdd);
        // onPostExecute can only run after onCreate returns on the main thread, so setupEmojiGrid
        // can use views bound later in this method, such as getStickerImage.
        loadEmojiAssets();

        this.stickerEditLayout = findViewById(R.id.img_sticker_edit);
        this.checkedImage = findViewById(R.id.imgStickerCheked);

        this.fontImage = findViewById(R.id.imgFontView);
        // Shows the shared EffectBitmapHolder.sourceBitmap, the image the sticker is placed over.
        this.fontImage.setImageBitmap(EffectBitmapHolder.sourceBitmap);
        this.getStickerImage = findViewById(R.id.imgGetSticker);
        // Touches on getStickerImage pass through MultiTouchListener to touchListener, which
        // leaves edit mode on ACTION_DOWN.
        this.getStickerImage.setOnTouchListener(new MultiTouchListener(this.touchListener));
        this.closeImage = findViewById(R.id.imgStickerClosed);
        this.closeImage.setOnClickListener(this);
        this.doneImage = findViewById(R.id.imgStickerDone);
        this.doneImage.setOnClickListener(this);
        this.flipImage = findViewById(R.id.imgStickerFlip);
        this.flipImage.setOnClickListener(this);
        this.motionView = findViewById(R.id.main_motion_view);
        this.motionView.setMotionViewCallback(this.motionViewCallback);
        // This is the view saveStickerImage renders to PNG.
        this.canvasLayout = findViewById(R.id.framelayoutCanvasSticker);
    }
}
