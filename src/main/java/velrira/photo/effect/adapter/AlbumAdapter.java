/*
 * Shows image files from filesystem paths as a grid of square thumbnails in a RecyclerView, with
 * Glide loading each one from a file URI. Each holder sizes its image once, when it is created,
 * from the screen width. A tap on the cell or on its image passes the tapped view and the adapter
 * position to the listener set through setOnItemClickListener, if there is one. The path list is
 * kept by reference, so the grid reads whatever the caller's list holds when the RecyclerView next
 * asks for items.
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

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
    private Context context;
    /**
     * This empty list is replaced as soon as the constructor runs, so getItemCount and
     * onBindViewHolder always work on the caller's list.
     */
    private List<String> items = new ArrayList();
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView itemImage;
        private final int size;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            this.itemImage = itemView.findViewById(R.id.imageview);
            // three square cells per row
            this.size = (itemView.getResources().getDisplayMetrics().widthPixels - (itemView.getResources().getDimensionPixelSize(R.dimen.inline_padding) * 4)) / 3;
            // Four paddings are taken from the width before dividing. For example, a 1080 px
            // screen with 8 px padding gives (1080 - 32) / 3 = 349 px for each side, and integer
            // division drops the remainder.
            ViewGroup.LayoutParams layoutParams = this.itemImage.getLayoutParams();
            layoutParams.height = this.size;
            layoutParams.width = this.size;
            this.itemImage.setLayoutParams(layoutParams);
            itemView.setTag(itemView);
            // The root and the image both use this holder as their click handler, so a tap on
            // either one reaches onClick, and the view passed on is the one that was tapped.
            itemView.setOnClickListener(this);
            this.itemImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (AlbumAdapter.this.mOnItemClickListener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a removal or
                // layout is pending, and the listener gets that value unchanged.
                AlbumAdapter.this.mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public AlbumAdapter(Activity context, ArrayList<String> paths) {
        this.context = context;
        this.items = paths;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        String model = this.items.get(position);
        Glide.with(this.context).load(Uri.parse("file:///" + model)).into(holder.itemImage);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
