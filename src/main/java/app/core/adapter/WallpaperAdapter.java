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

import app.core.entity.Wallpaper;
import app.core.listener.ItemActionListener;

/**
 * The wallpaper grid (wallpaper tabs, search, a category's wallpapers), GifAdapter's twin. A null
 * entry of the list is a native-ad row (view type 1000, full row); a footer progress row follows
 * the items until hideProgressBar(). Cells are sized by wall type: three columns of 16:9 portrait
 * or square cells, two columns of 9:16 landscape cells. A tap hands the adapter position to the
 * ItemActionListener.
 */
public class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_ITEM = 0, VIEW_PROGRESS = 1, VIEW_AD = 1000;

    private Context context;
    private ArrayList<Wallpaper> wallpapers;
    private ItemActionListener listener;
    private boolean showProgress = true;
    private ArrayList<LinearLayout> adRows = new ArrayList<>();
    private int itemHeight;

    public WallpaperAdapter(Context context, String wallType, ArrayList<Wallpaper> wallpapers, ItemActionListener listener) {
        this.context = context;
        this.wallpapers = wallpapers;
        this.listener = listener;
        int width = context.getResources().getDisplayMetrics().widthPixels;
        if (context.getString(R.string.landscape).equals(wallType)) {
            itemHeight = width / 2 * 9 / 16;
        } else if (context.getString(R.string.square).equals(wallType)) {
            itemHeight = width / 3;
        } else {
            itemHeight = width / 3 * 16 / 9;
        }
    }

    static class WallHolder extends RecyclerView.ViewHolder {
        ImageView ivWall;

        WallHolder(View view) {
            super(view);
            ivWall = view.findViewById(R.id.iv_wall);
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
        final WallHolder holder = new WallHolder(inflater.inflate(R.layout.item_wallpaper, parent, false));
        holder.ivWall.getLayoutParams().height = itemHeight;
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
        if (holder instanceof WallHolder) {
            Picasso.get().load(wallpapers.get(position).getImageName()).placeholder(R.drawable.placeholder_wall)
                    .into(((WallHolder) holder).ivWall);
        } else if (holder instanceof ProgressHolder) {
            ((ProgressHolder) holder).progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        } else if (holder instanceof AdHolder && ((AdHolder) holder).adLayout.getChildCount() == 0) {
            new AppHelper(context).showBannerAd(((AdHolder) holder).adLayout);
        }
    }

    @Override
    public int getItemCount() {
        return wallpapers.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isProgressPos(position))
            return VIEW_PROGRESS;
        return wallpapers.get(position) == null ? VIEW_AD : VIEW_ITEM;
    }

    /** The footer progress row is the last position. */
    public boolean isProgressPos(int position) {
        return position == wallpapers.size();
    }

    public void hideProgressBar() {
        showProgress = false;
        notifyItemChanged(wallpapers.size());
    }

    /** The index in the null-free list of the wallpaper shown at this adapter position. */
    public int getRealPosition(int position, ArrayList<Wallpaper> list) {
        return list.indexOf(wallpapers.get(position));
    }

    /** Drops the ads shown in the native-ad rows. */
    public void release() {
        for (LinearLayout adRow : adRows)
            adRow.removeAllViews();
        adRows.clear();
    }
}
