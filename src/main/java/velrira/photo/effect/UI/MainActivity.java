/*
 * Start screen: its button opens the system picker for any image, and the returned URI goes to
 * CropActivity as the string extra "image_Uri". The more-apps list is built from two resource
 * arrays read side by side, one of titles and one of icons.
 */
package velrira.photo.effect.UI;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import velrira.photo.effect.R;
import velrira.photo.effect.adapter.MoreAppsAdapter;
import velrira.photo.effect.model.MoreAppItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The start screen: picks a photo for the crop screen and lists the more-apps entries.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Request code that ties the picker's reply in onActivityResult to this button.
     */
    static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btnPickPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_PICK);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_IMAGE);
            }
        });

        String[] titles = getResources().getStringArray(R.array.more_app_titles);
        TypedArray icons = getResources().obtainTypedArray(R.array.more_app_icons);
        List<MoreAppItem> apps = new ArrayList<>();
        // The titles array sets the count, so the icons array needs at least as many entries;
        // getResourceId gives 0 for an entry that is not a resource.
        for (int i = 0; i < titles.length; i++) {
            apps.add(new MoreAppItem(titles[i], icons.getResourceId(i, 0)));
        }
        // The TypedArray is recycled after its last read, since it may not be used afterwards.
        icons.recycle();
        RecyclerView moreApps = findViewById(R.id.recyclerViewMoreApps);
        moreApps.setLayoutManager(new LinearLayoutManager(this));
        moreApps.setAdapter(new MoreAppsAdapter(this, apps));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel, or a reply with no URI, nothing opens and the start screen stays.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent crop = new Intent(this, CropActivity.class);
            // The URI goes as a string, and CropActivity reads it back from the "image_Uri" extra.
            crop.putExtra("image_Uri", data.getData().toString());
            startActivity(crop);
        }
    }
}
