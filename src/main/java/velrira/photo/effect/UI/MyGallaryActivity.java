package velrira.photo.effect.UI;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import velrira.photo.effect.R;
import velrira.photo.effect.adapter.AlbumAdapter;
import velrira.photo.effect.adapter.ImagePagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The saved pictures of Pictures/PhotoWrap: a 3-column grid and a pager of the same pictures,
 * opened on the one named by the "URI" extra ("file://" + path), or on the first.
 */
public class MyGallaryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gallary);

        final ArrayList<String> paths = new ArrayList<>();
        final ArrayList<String> uris = new ArrayList<>();
        // listFiles returns null when the folder is missing or cannot be read, and then both lists
        // stay empty.
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoWrap").listFiles();
        if (files != null) {
            // Files in one folder sort by name, so the order is the same on every open.
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile()) {
                    paths.add(file.getAbsolutePath());
                    uris.add("file://" + file.getAbsolutePath());
                }
            }
        }

        final ViewPager pager = findViewById(R.id.viewPagerGallery);
        pager.setAdapter(new ImagePagerAdapter(this, uris));
        // indexOf gives -1 when the extra is missing or matches no file, and Math.max turns that
        // into the first page.
        int shown = uris.indexOf(getIntent().getStringExtra("URI"));
        pager.setCurrentItem(Math.max(shown, 0));

        RecyclerView grid = findViewById(R.id.recyclerViewAlbum);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        AlbumAdapter albumAdapter = new AlbumAdapter(this, paths);
        albumAdapter.setOnItemClickListener(new AlbumAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                pager.setCurrentItem(position);
            }
        });
        grid.setAdapter(albumAdapter);
    }
}
