/*
 * Backs a ViewPager that pages through images given as URI strings, with one zoomable
 * TouchImageView page per entry. Each page is inflated and added to the container when it is
 * needed, and removed when the pager drops it. The page view itself serves as the page's key
 * object.
 */
package velrira.photo.effect.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import velrira.photo.effect.CommonDataUtils.TouchImageView;
import velrira.photo.effect.R;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    Context context;
    ArrayList<String> images;
    LayoutInflater inflater;

    public ImagePagerAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return this.images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // The keys are the page views themselves, so identity comparison matches each page to its
        // key. The cast needs the root of item_pager to be a LinearLayout.
        return view == ((LinearLayout) obj);
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        // The inflater is fetched again from the stored context on each call, and the field keeps
        // only the most recent one.
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View page = this.inflater.inflate(R.layout.item_pager, viewGroup, false);
        ((TouchImageView) page.findViewById(R.id.imgDisplay)).setImageURI(Uri.parse(this.images.get(position)));
        viewGroup.addView(page);
        // The returned view is the key that the pager later passes back to isViewFromObject and
        // destroyItem.
        return page;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object obj) {
        viewGroup.removeView((LinearLayout) obj);
    }
}
