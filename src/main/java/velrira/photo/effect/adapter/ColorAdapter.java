/*
 * Shows a list of colour swatches in a RecyclerView. Each item is a colour string that is parsed
 * and used as the swatch's background. Taps on a row or its swatch report the adapter position to
 * an optional listener set after construction. The colour list is kept by reference from the
 * constructor.
 */
package velrira.photo.effect.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import velrira.photo.effect.R;

import java.util.ArrayList;
import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
    private Context context;
    /**
     * The constructor replaces this list with the caller's list.
     */
    private List<String> items = new ArrayList();
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView_color;

        public ColorViewHolder(View itemView) {
            super(itemView);
            this.imageView_color = itemView.findViewById(R.id.imgColor);
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
            // The swatch also listens for clicks, so taps that the image handles itself still
            // reach onClick.
            this.imageView_color.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (ColorAdapter.this.mOnItemClickListener != null) {
                // The listener may receive NO_POSITION (-1) if the item is no longer in the
                // adapter's current layout.
                ColorAdapter.this.mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public ColorAdapter(Activity context, ArrayList<String> colors) {
        this.context = context;
        this.items = colors;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_color, parent, false));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a known colour name, so "#FF0000"
        // paints the swatch red. Any other string makes it throw IllegalArgumentException while
        // binding.
        holder.imageView_color.setBackgroundColor(Color.parseColor(this.items.get(position)));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
