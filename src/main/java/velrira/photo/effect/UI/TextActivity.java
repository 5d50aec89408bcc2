/*
 * Lets the user build one piece of styled text on a live preview and hands it back to the calling
 * activity as a PNG file. onCreate wires the toolbar, four horizontal galleries (fonts, colours,
 * shadow colours, textures), four seek bars and the style buttons, then opens a text-entry dialog
 * at once. The galleries and bars write shared fields such as textColor, shadowOffset and textSize
 * and re-apply them to previewText, mostly through its Paint shader or shadow layer. The option
 * buttons show one bottom panel at a time through hideAllViews and showView. Saving renders
 * textLayout to a file and returns its path; back returns RESULT_CANCELED.
 */
package velrira.photo.effect.UI;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import velrira.photo.effect.R;
import velrira.photo.effect.adapter.BackgroundAdapter;
import velrira.photo.effect.adapter.ColorAdapter;
import velrira.photo.effect.adapter.ColorPickerAdapter;
import velrira.photo.effect.adapter.FontAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class TextActivity extends AppCompatActivity implements View.OnClickListener {

    private Typeface typeface;
    File textImageFile;
    /**
     * Container that is rendered to the saved bitmap, so anything drawn inside it, including
     * previewText, ends up in the PNG.
     */
    FrameLayout textLayout;
    /**
     * The preview that every option edits; its Paint carries the gradient or texture shader, so a
     * new shader replaces the previous one.
     */
    TextView previewText;
    /**
     * The five option panels from here to textColorLayout are the ones hideAllViews toggles;
     * textBoldNormalLayout below is a button, not a panel.
     */
    LinearLayout fontLayout;
    LinearLayout colorMultiLayout;
    LinearLayout textStyleLayout;
    LinearLayout normalBoldLayout;
    LinearLayout textColorLayout;
    LinearLayout textBoldNormalLayout;
    ImageView singleColorButton;
    ImageView multiColorButton;
    SeekBar textSizeSeekBar;
    SeekBar opacitySeekBar;
    SeekBar shadowOffsetSeekBar;
    SeekBar shadowRadiusSeekBar;
    CheckBox colorCheckBox;
    LinearLayout addTextLayout;
    LinearLayout textColorButton;
    LinearLayout fontButton;
    LinearLayout shadowColorButton;
    LinearLayout textColorOptionButton;
    TextView normalTextView;
    TextView boldTextView;
    TextView italicTextView;
    TextView boldItalicTextView;
    private Activity activity;
    //font gallery
    private RecyclerView fontRecycler;
    ArrayList<String> fontNames = new ArrayList<>();
    //Color gallery
    private RecyclerView colorRecycler;
    ArrayList<String> colors = new ArrayList<>();
    //Texture gallery
    private RecyclerView texturesRecycler;
    private ArrayList<String> texturePaths = new ArrayList<>();
    /**
     * Set as soon as the first load is started, so reopening the texture panel never lists the
     * assets a second time.
     */
    private boolean texturesLoaded = false;
    //shadow color gallery
    private RecyclerView shadowColorRecycler;
    /**
     * Colour strings from colors, passed to Color.parseColor; onCreate sets defaults from indexes
     * 11, 12 and 20 before any listener can read them.
     */
    private String textColor;
    private String secondaryColor;
    private String shadowColor;
    /**
     * Drives both previewText.setTextSize and the band of the colour gradient in applyGradient, so
     * changing it moves where the gradient falls.
     */
    private int textSize = 30;
    /**
     * Shadow values start at 0, so picking a shadow colour shows no visible shadow until one of
     * the shadow seek bars is moved.
     */
    private int shadowOffset = 0;
    private int shadowRadius = 0;
    /**
     * These two flags are always set together by the single and multi colour buttons: both true
     * means a solid fill, both false means picks fill the gradient's second colour.
     */
    private boolean isPrimaryColorSelected = true;
    private boolean isSingleColor = true;
    private AlertDialog textDialog;
    private ImageView saveButton;

    /**
     * Builds the themed context for the text dialog: a Holo light dialog theme without an action
     * bar on Honeycomb and later, the plain light no-title theme before that.
     */
    public static ContextThemeWrapper createThemeWrapper(Activity activity) {
        ContextThemeWrapper ctw;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ctw = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            ctw = new ContextThemeWrapper(activity, android.R.style.Theme_Light_NoTitleBar);
        }

        return ctw;
    }

    /**
     * Fills the glyphs with the texture tiled in both directions; REPEAT means a small bitmap
     * covers text of any size, and a null bitmap leaves the current shader untouched.
     */
    private void setTextureShader(Bitmap texture) {
        if (texture != null) {
            try {
                BitmapShader shader = new BitmapShader(texture,
                        Shader.TileMode.REPEAT,
                        Shader.TileMode.REPEAT);
                // Setting the shader on the Paint replaces any gradient from applyGradient;
                // invalidate forces the redraw because a Paint change alone does not trigger one.
                previewText.getPaint().setShader(shader);
                previewText.invalidate();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // LOAD TEXTURES
    private void loadTextures() {
        // Lists the bundled texture assets off the UI thread, then builds the gallery on the UI
        // thread in onPostExecute, which is where the RecyclerView may be touched.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    final String[] assetItems = getAssets().list("textures");

                    // Paths are stored relative to the asset root, e.g. an item "wood.jpg" becomes
                    // "textures/wood.jpg", which the click handler later prefixes with the asset
                    // URI scheme.
                    texturePaths.clear();
                    for (String item : assetItems) {
                        StringBuilder builder = new StringBuilder();
                        builder.append("textures").append("/").append(item);
                        texturePaths.add(builder.toString());
                    }
                } catch (Exception ex) {
                    // If listing fails the gallery is still built in onPostExecute, with whatever
                    // paths were collected.
                    System.out.println("" + ex.toString());
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                super.onPostExecute(result);

                setupTextureGallery();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

    private void setupTextureGallery() {
        final BackgroundAdapter mAdapter = new BackgroundAdapter(activity, texturePaths);
        texturesRecycler.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BackgroundAdapter.OnItemClickListener() {
            public void onItemClick(View itemView, int position) {

                Uri imgUri = Uri.parse("file:///android_asset/" + texturePaths.get(position));

                // Glide decodes the bitmap asynchronously; the shader is applied only when
                // onResourceReady delivers it, so a quick second tap can finish first.
                Glide.with(TextActivity.this.getApplicationContext()).load(imgUri).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                        setTextureShader(resource);
                    }
                });
            }
        });
    }

    /**
     * Renders textLayout through its drawing cache and writes it as PNG to textImageFile, which
     * the caller must set first; the quality argument has no effect on lossless PNG.
     */
    private String saveTextImage() {
        textLayout.setDrawingCacheEnabled(true);
        // Lays the container out at its measured size starting at 0,0, so the cached bitmap
        // matches the size the view measured on screen.
        textLayout.layout(0, 0, textLayout.getMeasuredWidth(), textLayout.getMeasuredHeight());
        Bitmap b = textLayout.getDrawingCache(true);
        try {

            FileOutputStream fos = new FileOutputStream(textImageFile);
            b.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

        } catch (IOException e) {
            // On a write failure only a log line is printed; the path is still returned, so the
            // caller may receive a path to a missing or partial file.
            System.out.println(""+e.toString());
        }
        System.out.println("Alextext_path:"+textImageFile.getAbsolutePath());
        return textImageFile.getAbsolutePath();

    }

    /**
     * One listener serves all four seek bars and picks the behaviour by view id; each case stores
     * its value in a field so the other shadow setting can reuse it.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {

            switch (seekBar.getId()) {
                case R.id.seekBarTextSize:
                    textSize = progressValue;
                    previewText.setTextSize(textSize);

                    break;
                case R.id.shadwoXYSeekBar:
                    // Integer division maps progress to a signed offset used for both x and y:
                    // progress 0 gives -10, 37 gives 7 - 10 = -3, and 50 gives 0, so the shadow
                    // can fall up-left or down-right.
                    shadowOffset = (progressValue / 5) - 10;
                    // Re-sends the full shadow layer with the stored radius and colour, because
                    // setShadowLayer always replaces all three values at once.
                    previewText.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
                    previewText.invalidate();

                    break;
                case R.id.shadowRadiosSeekBar:
                    // Progress is scaled down by integer division, e.g. 23 becomes a radius of 4;
                    // a radius of 0 removes the shadow layer.
                    shadowRadius = (progressValue / 5);
                    previewText.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
                    previewText.invalidate();

                    break;
                case R.id.textOpacitySeekBar:
                    try {
                        // Opacity changes the whole view's alpha, shadow included, e.g. progress
                        // 45 gives 0.45.
                        float opacity = progressValue / 100.0f;
                        previewText.setAlpha(opacity);
                    } catch (Exception e) {
                        System.out.println(""+e.toString());
                    }
                    break;

            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };


    /**
     * Used on start-up: closes any open panel and asks for text with an empty field.
     */
    public void showEmptyTextDialog() {
        hideAllViews(null);
        showTextDialog("");
    }

    /**
     * Builds and shows a dialog with a one-line text field prefilled with text; OK copies the
     * field into previewText, Cancel only dismisses, and nothing changes the preview if the dialog
     * is cancelled.
     */
    public void showTextDialog(final String text) {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(createThemeWrapper(activity));
            builder.setTitle(R.string.enter_text);
            builder.setCancelable(true);

            final EditText editText = new EditText(activity);
            editText.setHint(R.string.enter_your_text);
            editText.setText(""+text);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            builder.setView(editText);

            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    try {
                        if (dialogInterface != null) {
                            dialogInterface.dismiss();
                        }
                        String editTextData = editText.getText().toString();
                        previewText.setText(""+editTextData);
                    } catch (Exception e) {
                        System.out.println(""+e.toString());
                    }
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    if (dialogInterface != null) {
                        try {
                            dialogInterface.dismiss();
                        }catch (Exception e){
                            System.out.println(""+e.toString());
                        }
                    }
                }
            });
            // The last dialog is kept in textDialog so its buttons can be restyled after it
            // appears.
            textDialog = builder.create();
            textDialog.show();
            // Buttons are recoloured after show() because an AlertDialog creates its buttons only
            // when shown; before that getButton returns null.
            textDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
            textDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));

        } catch (Exception ex) {
            System.out.println("" + ex.toString());
        }
    }

    /**
     * Draws the text with a vertical two-colour gradient whose band runs from y = textSize to y =
     * 2 * textSize; with textSize 30 the start colour holds above y 30, blends down to y 60, and
     * CLAMP keeps the end colour below.
     */
    public void applyGradient(String startColor, String endColor){
        try {
            // Passing the same colour as start and end makes this a solid fill, which is how
            // single-colour mode is drawn.
            previewText.getPaint().setShader(new LinearGradient(0, textSize, 0, (textSize*2), new int[]{Color.parseColor(startColor), Color.parseColor(endColor)}, new float[]{0, 1}, Shader.TileMode.CLAMP));
            previewText.getPaint().setStrokeWidth(5);
            previewText.invalidate();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Reopens the text dialog with the current preview text so the user edits it instead of
     * retyping.
     */
    public void editCurrentText(){
        hideAllViews(null);
        showTextDialog(previewText.getText().toString());
    }

    /**
     * Hides every open option panel except visibleView; passing null hides all five, and panels
     * already hidden are skipped so their fade is not restarted.
     */
    public void  hideAllViews(View visibleView){
        if(visibleView!=null){
            if (visibleView!=colorMultiLayout && colorMultiLayout.getVisibility()== View.VISIBLE) {
                hideView(colorMultiLayout);
            }
            if (visibleView!=fontLayout && fontLayout.getVisibility()== View.VISIBLE) {
                hideView(fontLayout);
            }
            if (visibleView!=textStyleLayout && textStyleLayout.getVisibility()== View.VISIBLE) {
                hideView(textStyleLayout);
            }
            if (visibleView!=normalBoldLayout && normalBoldLayout.getVisibility()== View.VISIBLE) {
                hideView(normalBoldLayout);
            }
            if (visibleView!=textColorLayout && textColorLayout.getVisibility()== View.VISIBLE) {
                hideView(textColorLayout);
            }
        }else{
            if (colorMultiLayout.getVisibility()== View.VISIBLE) {
                hideView(colorMultiLayout);
            }
            if (fontLayout.getVisibility()== View.VISIBLE) {
                hideView(fontLayout);
            }
            if (textStyleLayout.getVisibility()== View.VISIBLE) {
                hideView(textStyleLayout);
            }
            if (normalBoldLayout.getVisibility()== View.VISIBLE) {
                hideView(normalBoldLayout);
            }
            if (textColorLayout.getVisibility()== View.VISIBLE) {
                hideView(textColorLayout);
            }
        }
    }

    /**
     * On Jelly Bean and later fades the view out over 100 ms and only sets GONE when the fade
     * ends, so it keeps its space during the animation; earlier versions hide it at once.
     */
    public void hideView(final View view){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate().alpha(0.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.GONE);
                }
            });
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 555 carrying the "edttext_path" extra is used;
        // the extra's value is treated as the new text, and null or empty values leave the preview
        // as it is.
        if (requestCode == 555
                && resultCode == RESULT_OK && data != null && data.getExtras() != null &&
                data.getExtras().containsKey("edttext_path")) {

            String editedText = data.getStringExtra("edttext_path");

            if (editedText != null && editedText.length() != 0) {

                try {
                    previewText.setText(editedText);
                } catch (Exception e) {
                    System.out.println(""+e.toString());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Setting RESULT_CANCELED before finishing lets the caller tell that no image file was
        // produced.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Tapping the add-text option edits the existing text rather than clearing it.
            case R.id.llAddText:
                editCurrentText();
                break;

            // Each panel button first hides the other panels and then shows its own, so at most
            // one panel is open at a time.
            case R.id.llFont:
                hideAllViews(fontLayout);
                showView(fontLayout);
                break;

            case R.id.btn_textColor:
                hideAllViews(colorMultiLayout);
                showView(colorMultiLayout);
                break;

            // The shadow colour button opens textStyleLayout, the panel holding the shadow colour
            // gallery.
            case R.id.llShadowColor:
                hideAllViews(textStyleLayout);
                showView(textStyleLayout);
                break;

            // The texture panel triggers the asset scan lazily on first open; the flag is set
            // right after the task starts, so the list may still be empty the moment the panel
            // appears.
            case R.id.llTextColor:{
                try {
                    if (!texturesLoaded) {
                        loadTextures();
                        texturesLoaded = true;
                    }
                }catch (Exception e){
                    System.out.println(""+e.toString());
                }

                hideAllViews(textColorLayout);
                showView(textColorLayout);
                break;
            }

            case R.id.btn_singleColor:
                // Colours picked next fill the text colour, and the text takes that one colour.
                isSingleColor = true;
                isPrimaryColorSelected = true;
                break;
            case R.id.btn_multiColor:
                // Colours picked next fill the second colour of a two-colour gradient.
                isSingleColor = false;
                isPrimaryColorSelected = false;
                break;

            case R.id.llTextBoldNormal:
                hideAllViews(normalBoldLayout);
                showView(normalBoldLayout);
                break;
            case R.id.tvNormal:
                // Typeface.create with NORMAL derives a plain variant of the current family,
                // clearing an earlier bold or italic; the cases below add a style to the current
                // typeface instead.
                previewText.setTypeface(Typeface.create(previewText.getTypeface(), Typeface.NORMAL));
                previewText.invalidate();
                break;
            case R.id.tvBold:
                previewText.setTypeface(previewText.getTypeface(), Typeface.BOLD);
                previewText.invalidate();
                break;
            case R.id.tvItalic:
                previewText.setTypeface(previewText.getTypeface(), Typeface.ITALIC);
                previewText.invalidate();
                break;
            case R.id.tvBItalic:
                previewText.setTypeface(previewText.getTypeface(), Typeface.BOLD_ITALIC);
                previewText.invalidate();
                break;

            // Always writes to the same Text_2.png in the app's private files directory, so each
            // save overwrites the previous image.
            case R.id.imgSave: {
                textImageFile = new File(getFilesDir(),"Text_2.png");

                Intent intent = new Intent();
                // The absolute path goes back under "text_path" with RESULT_OK, and the activity
                // finishes at once.
                intent.putExtra("text_path",saveTextImage());

                setResult(RESULT_OK, intent);
                finish();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_textsticker);
        // A transparent window background at full size lets the layout draw over whatever lies
        // behind this activity.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        activity=this;
        //toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Clears the default title so only the custom txtTitle view in the toolbar shows text.
        setTitle("");
        TextView toolbarTitle = toolbar.findViewById(R.id.txtTitle);
        toolbarTitle.setText("ADD TEXT");
        saveButton = toolbar.findViewById(R.id.imgSave);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        textLayout = findViewById(R.id.textviewLayout);

        previewText = findViewById(R.id.textView);
        // Tapping the preview opens the edit dialog with its current text.
        previewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    hideAllViews(null);
                    editCurrentText();
                }catch (Exception e){
                    System.out.println(""+e.toString());
                }
            }
        });
        addTextLayout = findViewById(R.id.llAddText);
        fontButton = findViewById(R.id.llFont);
        textColorButton = findViewById(R.id.btn_textColor);
        shadowColorButton = findViewById(R.id.llShadowColor);
        textColorOptionButton = findViewById(R.id.llTextColor);

        fontLayout = findViewById(R.id.llFontLayout);
        colorMultiLayout = findViewById(R.id.llColorMultiLayout);
        textStyleLayout = findViewById(R.id.textStyleLayout);
        normalBoldLayout = findViewById(R.id.llNormalBoldLayout);
        textColorLayout = findViewById(R.id.llTextColorLayout);
        textBoldNormalLayout = findViewById(R.id.llTextBoldNormal);

        singleColorButton = findViewById(R.id.btn_singleColor);
        multiColorButton = findViewById(R.id.btn_multiColor);

        addTextLayout.setOnClickListener(this);
        fontButton.setOnClickListener(this);
        textColorButton.setOnClickListener(this);
        shadowColorButton.setOnClickListener(this);
        textColorOptionButton.setOnClickListener(this);

        textBoldNormalLayout.setOnClickListener(this);
        singleColorButton.setOnClickListener(this);
        multiColorButton.setOnClickListener(this);

        // The gallery lists are cleared before filling so a second onCreate on the same instance
        // does not duplicate entries.
        fontNames.clear();
        String[] fonts = getResources().getStringArray(R.array.FontFamily);
        Collections.addAll(fontNames,fonts);

        colors.clear();
        String[]colorNames = getResources().getStringArray(R.array.colorArray);
        Collections.addAll(colors,colorNames);

        //init font Adapter
        fontRecycler = findViewById(R.id.recyclerViewFont);
        LinearLayoutManager horizontalLayout = new LinearLayoutManager(this);
        horizontalLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        fontRecycler.setLayoutManager(horizontalLayout);
        fontRecycler.setItemAnimator(new DefaultItemAnimator());

        FontAdapter fontAdapter = new FontAdapter(activity, fontNames);
        fontRecycler.setAdapter(fontAdapter);
        fontAdapter.setOnItemClickListener(new FontAdapter.OnItemClickListener() {
            public void onItemClick(View itemView, int position) {

                // Each font entry is used as an asset path for Typeface.createFromAsset; picking a
                // font replaces the typeface and so drops any bold or italic chosen before.
                typeface = Typeface.createFromAsset(activity.getAssets(), fontNames.get(position));
                previewText.setTypeface(typeface);
            }
        });

        //init Color gallery
        colorRecycler = findViewById(R.id.recyclerViewColorGallery);
        LinearLayoutManager horizontalLayout2 = new LinearLayoutManager(this);
        horizontalLayout2.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorRecycler.setLayoutManager(horizontalLayout2);
        colorRecycler.setItemAnimator(new DefaultItemAnimator());

        final ColorAdapter colorAdapter = new ColorAdapter(activity, colors);
        colorRecycler.setAdapter(colorAdapter);
        // A pick goes to textColor or secondaryColor by isPrimaryColorSelected, then the gradient
        // is redrawn: in multi mode picking a colour gives textColor at the top fading to the
        // pick.
        colorAdapter.setOnItemClickListener(new ColorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                if(isPrimaryColorSelected){
                    textColor = colors.get(position);
                }else{
                    secondaryColor = colors.get(position);
                }

                if(isSingleColor){
                    applyGradient(textColor, textColor);
                }else{
                    applyGradient(textColor, secondaryColor);
                }
            }
        });
        // Default colours are taken by fixed index from colorArray, so that array needs at least
        // 13 entries here and 21 for the shadow default below.
        textColor = colors.get(11);
        secondaryColor = colors.get(12);

        //Init ShadowColor
        shadowColorRecycler = findViewById(R.id.recyclerViewShadowcolorGallery);
        LinearLayoutManager horizontalLayout3 = new LinearLayoutManager(this);
        horizontalLayout3.setOrientation(LinearLayoutManager.HORIZONTAL);
        shadowColorRecycler.setLayoutManager(horizontalLayout3);
        shadowColorRecycler.setItemAnimator(new DefaultItemAnimator());

        final ColorPickerAdapter shadowColorAdapter = new ColorPickerAdapter(activity, colors);
        shadowColorRecycler.setAdapter(shadowColorAdapter);
        shadowColorAdapter.setOnItemClickListener(new ColorPickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                try {
                    shadowColor = colors.get(position);
                    // Choosing a shadow colour removes any gradient or texture shader and falls
                    // back to a solid textColor, so the shadow is drawn under plain-coloured text.
                    previewText.getPaint().setShader(null);
                    previewText.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
                    previewText.setTextColor(Color.parseColor(textColor));
                    previewText.invalidate();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        // Must be set before the shadow seek bars can fire, because their handlers parse
        // shadowColor.
        shadowColor = colors.get(20);

        //Init Texture gallery view
        texturesRecycler = findViewById(R.id.recyclerViewTexturnPattern);
        LinearLayoutManager horizontalLayout4 = new LinearLayoutManager(this);
        horizontalLayout4.setOrientation(LinearLayoutManager.HORIZONTAL);
        texturesRecycler.setLayoutManager(horizontalLayout4);
        texturesRecycler.setItemAnimator(new DefaultItemAnimator());

        //init seekBarchangeListener
        textSizeSeekBar = findViewById(R.id.seekBarTextSize);
        textSizeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        opacitySeekBar = findViewById(R.id.textOpacitySeekBar);
        opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);
        shadowOffsetSeekBar = findViewById(R.id.shadwoXYSeekBar);
        shadowOffsetSeekBar.setOnSeekBarChangeListener(seekBarListener);
        shadowRadiusSeekBar = findViewById(R.id.shadowRadiosSeekBar);
        shadowRadiusSeekBar.setOnSeekBarChangeListener(seekBarListener);

       colorCheckBox = findViewById(R.id.colorCheckBox);

        // The checkbox gets a listener that returns at once, so a tap changes only the box's own
        // checked state.
        colorCheckBox.setOnClickListener(noOpClickListener);
        // Called from onCreate so the activity opens straight into text entry.
        showEmptyTextDialog();

        //init text style textViews
        normalTextView = findViewById(R.id.tvNormal);
        normalTextView.setOnClickListener(this);

        boldTextView = findViewById(R.id.tvBold);
        boldTextView.setOnClickListener(this);

        italicTextView = findViewById(R.id.tvItalic);
        italicTextView.setOnClickListener(this);

        boldItalicTextView = findViewById(R.id.tvBItalic);
        boldItalicTextView.setOnClickListener(this);
    }

    View.OnClickListener noOpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            return;
    }
    };

    /**
     * On Jelly Bean and later restores alpha to 1 over 100 ms, undoing hideView's fade to 0, and
     * sets VISIBLE when that animation ends; earlier versions show the view at once.
     */
    public void showView(final View view){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate().alpha(1.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.VISIBLE);
                }
            });
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

}
