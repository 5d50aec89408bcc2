/*
 * Lists other apps in a RecyclerView, and each row shows a title and an icon loaded by Glide.
 * Items come from a MoreAppItem list that is kept by reference. A tap on the row, the title or the
 * icon passes the tapped view and the adapter position to an optional listener. Click handling is
 * set up once per holder, and binding only fills in the text and image.
 */
package velrira.photo.effect.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import velrira.photo.effect.R;
import velrira.photo.effect.model.MoreAppItem;

import java.util.List;

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.MoreAppsViewHolder> {
    /**
     * This field holds the caller's list, not a copy. The item count and the binding both read it
     * directly.
     */
    private List<MoreAppItem> apps;
    private Context context;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class MoreAppsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public ImageView thumbnail;

        public MoreAppsViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.title);
            this.thumbnail = itemView.findViewById(R.id.thumbnail);
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
            this.title.setOnClickListener(this);
            // Three click sources share one handler, so the listener can tell which part was
            // tapped from the view it receives.
            this.thumbnail.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (MoreAppsAdapter.this.mOnItemClickListener != null) {
                // The listener can receive NO_POSITION (-1) if the item is being removed or the
                // layout has not yet caught up.
                MoreAppsAdapter.this.mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public MoreAppsAdapter(Context context, List<MoreAppItem> items) {
        this.context = context;
        this.apps = items;
    }

    @Override
    public MoreAppsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MoreAppsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moreapps, parent, false));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(MoreAppsViewHolder holder, int position) {
        MoreAppItem app = this.apps.get(position);
        holder.title.setText(app.getTitle());
        // Whatever getIcon returns is handed straight to Glide's load, which accepts several
        // source types, and the image is loaded asynchronously into the reused thumbnail.
        Glide.with(this.context).load(app.getIcon()).into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return this.apps.size();
    }
}
