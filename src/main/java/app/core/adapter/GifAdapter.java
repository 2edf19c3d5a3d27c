package app.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedex.marathiphotostatus.R;
import com.ixmedex.utils.AppHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.core.entity.Category2;
import app.core.listener.ItemActionListener;

/**
 * The GIF grid (GIF tabs, GIF search, favourite GIFs). A null entry of the list is a native-ad row
 * (view type 1000, full row); a footer progress row follows the items until hideProgressBar().
 * A tap on a GIF hands its adapter position to the ItemActionListener.
 */
public class GifAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_ITEM = 0, VIEW_PROGRESS = 1, VIEW_AD = 1000;

    private Context context;
    private ArrayList<Category2> gifs;
    private ItemActionListener listener;
    private boolean showProgress = true;
    private ArrayList<LinearLayout> adRows = new ArrayList<>();

    public GifAdapter(Context context, ArrayList<Category2> gifs, ItemActionListener listener) {
        this.context = context;
        this.gifs = gifs;
        this.listener = listener;
    }

    static class GifHolder extends RecyclerView.ViewHolder {
        ImageView ivGif;

        GifHolder(View view) {
            super(view);
            ivGif = view.findViewById(R.id.iv_gif);
        }
    }

    static class ProgressHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        ProgressHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.pb_load_more);
        }
    }

    static class AdHolder extends RecyclerView.ViewHolder {
        LinearLayout adLayout;

        AdHolder(View view) {
            super(view);
            adLayout = view.findViewById(R.id.ll_ad_row);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_PROGRESS)
            return new ProgressHolder(inflater.inflate(R.layout.layout_load_more, parent, false));
        if (viewType >= VIEW_AD) {
            AdHolder holder = new AdHolder(inflater.inflate(R.layout.layout_ad_row, parent, false));
            adRows.add(holder.adLayout);
            return holder;
        }
        final GifHolder holder = new GifHolder(inflater.inflate(R.layout.layout_gif_item, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemAction(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GifHolder) {
            Picasso.get().load(gifs.get(position).getUrl()).into(((GifHolder) holder).ivGif);
        } else if (holder instanceof ProgressHolder) {
            ((ProgressHolder) holder).progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        } else if (holder instanceof AdHolder && ((AdHolder) holder).adLayout.getChildCount() == 0) {
            new AppHelper(context).showBannerAd(((AdHolder) holder).adLayout);
        }
    }

    @Override
    public int getItemCount() {
        return gifs.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isProgressPos(position))
            return VIEW_PROGRESS;
        return gifs.get(position) == null ? VIEW_AD : VIEW_ITEM;
    }

    /** The footer progress row is the last position. */
    public boolean isProgressPos(int position) {
        return position == gifs.size();
    }

    public void hideProgressBar() {
        showProgress = false;
        notifyItemChanged(gifs.size());
    }

    /** The index in the null-free list of the GIF shown at this adapter position. */
    public int getRealPosition(int position, ArrayList<Category2> list) {
        return list.indexOf(gifs.get(position));
    }

    /** Drops the ads shown in the native-ad rows. */
    public void release() {
        for (LinearLayout adRow : adRows)
            adRow.removeAllViews();
        adRows.clear();
    }
}
