/*
 * Lists background pattern images that are stored as app assets, as thumbnails in a RecyclerView.
 * Each entry is a path relative to the assets folder, and Glide loads it through an android_asset
 * file URI. Taps on a row or on its image pass the tapped view and the adapter position to an
 * optional listener. The list passed to the constructor is kept by reference and read directly for
 * the count and for binding.
 */
package velrira.photo.effect.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import velrira.photo.effect.R;

import java.util.ArrayList;
import java.util.List;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {
    private Context mContext;
    /**
     * The constructor overwrites this initial list with the caller's list.
     */
    private List<String> mPatternImgList = new ArrayList();
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class BackgroundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imgBackground;

        public BackgroundViewHolder(View view) {
            super(view);
            this.imgBackground = view.findViewById(R.id.imgBackgroundPattern);
            // Each view is stored as its own tag.
            view.setTag(view);
            view.setOnClickListener(this);
            // The image listens for clicks as well as the row, so a tap on the image is forwarded
            // even when the image takes the touch itself.
            this.imgBackground.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (BackgroundAdapter.this.mOnItemClickListener != null) {
                // The position can be NO_POSITION (-1) if the item is being removed or the layout
                // has not yet been updated.
                BackgroundAdapter.this.mOnItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public BackgroundAdapter(Activity context, ArrayList<String> patternPaths) {
        this.mContext = context;
        this.mPatternImgList = patternPaths;
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new BackgroundViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_backgroundpattern, viewGroup, false));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(BackgroundViewHolder backgroundViewHolder, int i) {
        Glide.with(this.mContext).load(Uri.parse("file:///android_asset/" + this.mPatternImgList.get(i))).into(backgroundViewHolder.imgBackground);
    }

    @Override
    public int getItemCount() {
        return this.mPatternImgList.size();
    }
}
