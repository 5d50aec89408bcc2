/*
 * Shows a row of colour swatches for picking a colour, built from colour strings that are parsed
 * into solid backgrounds. It uses the same row layout and swatch view id as the plain colour list.
 * A tap on the row or on the swatch passes the tapped view and the adapter position to a listener,
 * if one has been set. The list of colour strings is kept by reference, so changes the caller
 * makes show up once the RecyclerView rebinds.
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

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorPickerViewHolder> {
    /**
     * The constructor replaces this default with the caller's list.
     */
    private List<String> colors = new ArrayList();
    private Context context;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ColorPickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView_color;

        public ColorPickerViewHolder(View itemView) {
            super(itemView);
            this.imageView_color = itemView.findViewById(R.id.imgColor);
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
            // The swatch is registered as a click source too, so a tap on it reaches the listener
            // along with taps on the surrounding row.
            this.imageView_color.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (ColorPickerAdapter.this.mOnItemClickListener != null) {
                // The position may be NO_POSITION (-1) while an adapter change is still pending.
                ColorPickerAdapter.this.mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public ColorPickerAdapter(Activity context, ArrayList<String> colors) {
        this.context = context;
        this.colors = colors;
    }

    @Override
    public ColorPickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorPickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_color, parent, false));
    }

    @Override
    public void onBindViewHolder(ColorPickerViewHolder holder, int position) {
        // Each entry must be a string that Color.parseColor accepts, for example "#00FF00". A
        // malformed entry throws IllegalArgumentException during binding.
        holder.imageView_color.setBackgroundColor(Color.parseColor(this.colors.get(position)));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return this.colors.size();
    }
}
