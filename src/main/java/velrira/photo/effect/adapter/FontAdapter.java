/*
 * Lists fonts stored as app assets, and each row shows sample text drawn in its font. Each entry
 * is an asset path, and a Typeface is loaded from it whenever a row is bound. A tap on a row or
 * its label passes the tapped view and the adapter position to a listener set after construction.
 */
package velrira.photo.effect.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import velrira.photo.effect.R;

import java.util.ArrayList;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
    private Activity activity;
    /**
     * The caller's list is kept by reference, and the final modifier only fixes which list object
     * is held.
     */
    private final ArrayList<String> fontPaths;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView label;

        public FontViewHolder(View itemView) {
            super(itemView);
            this.label = itemView.findViewById(R.id.txt_font_style);
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
            // The label is also a click source, so taps on the text reach onClick as well as taps
            // on the row.
            this.label.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (FontAdapter.this.mOnItemClickListener != null) {
                // The position reported may be NO_POSITION (-1) during pending adapter updates.
                FontAdapter.this.mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public FontAdapter(Activity context, ArrayList<String> fontPaths) {
        this.activity = context;
        this.fontPaths = fontPaths;
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FontViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_text, parent, false));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {
        holder.label.setText("Abc");
        // A Typeface is created from assets on every bind, including when rows are reused during
        // scrolling. A path with no matching asset makes this call throw.
        holder.label.setTypeface(Typeface.createFromAsset(this.activity.getAssets(), this.fontPaths.get(position)));
    }

    @Override
    public int getItemCount() {
        return this.fontPaths.size();
    }
}
