/*
 * Shows emoji images from the app's assets as a grid of square cells, five to a row, sized from
 * the screen width. Each EmojiItem's path is relative to the assets folder, and Glide loads it
 * from an android_asset URI. updateItems replaces the contents in place and asks the RecyclerView
 * to rebind everything. Taps on a cell or on its image report the tapped view and the adapter
 * position to an optional listener.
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
import velrira.photo.effect.model.EmojiItem;

import java.util.ArrayList;
import java.util.List;

public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder> {
    private Context context;
    /**
     * The constructor swaps in the caller's list, and updateItems later changes that same list
     * object, so the caller sees those changes too.
     */
    private List<EmojiItem> items = new ArrayList();
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class EmojiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView itemImage;
        private final int size;

        public EmojiViewHolder(View itemView) {
            super(itemView);
            this.itemImage = itemView.findViewById(R.id.imageview);
            // five square cells per row
            this.size = (itemView.getResources().getDisplayMetrics().widthPixels - (itemView.getResources().getDimensionPixelSize(R.dimen.inline_padding) * 4)) / 5;
            // With a 1080 px screen and 8 px padding, the side is (1080 - 32) / 5 = 209 px, and
            // the image is forced to that width and height.
            ViewGroup.LayoutParams layoutParams = this.itemImage.getLayoutParams();
            layoutParams.height = this.size;
            layoutParams.width = this.size;
            this.itemImage.setLayoutParams(layoutParams);
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
            // Both the cell and its image forward taps, and the view passed on is the one that was
            // touched.
            this.itemImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (EmojiAdapter.this.mOnItemClickListener != null) {
                // getAdapterPosition can be NO_POSITION (-1) while the data is being replaced.
                EmojiAdapter.this.mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public EmojiAdapter(Activity context, ArrayList<EmojiItem> emojiItems) {
        this.context = context;
        this.items = emojiItems;
    }

    @Override
    public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EmojiViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emojie, parent, false));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(EmojiViewHolder holder, int position) {
        EmojiItem model = this.items.get(position);
        System.out.println("emoji_path......................" + model.path);
        // Each EmojiItem's path is read as relative to the assets folder.
        Glide.with(this.context).load(Uri.parse("file:///android_asset/" + model.path)).into(holder.itemImage);
    }

    /**
     * The list passed in must be a different object from the held list: clear runs first, so
     * passing the held list itself would empty it before addAll copies anything.
     */
    public void updateItems(ArrayList<EmojiItem> list) {
        this.items.clear();
        this.items.addAll(list);
        // notifyDataSetChanged rebinds every visible cell, because no finer change events are
        // sent.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
