/*
 * Base for the paged image grids: subclasses only make and fill an item cell, while this class
 * maps each position to an item, an ad row or the trailing footer. The items list is the caller's
 * own, read live by the count and type methods, so the caller changes it and then calls a notify
 * method. Every ad row made is remembered so release can empty them.
 */
package app.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedex.marathiphotostatus.R;
import com.ixmedex.utils.AppHelper;

import java.util.ArrayList;

import app.core.listener.ItemActionListener;

/**
 * What the wallpaper and GIF grids share. A null entry of the list is a native-ad row (view type
 * 1000, full row); a footer progress row follows the items until hideProgressBar(). A tap on an
 * item hands its adapter position to the ItemActionListener.
 */
public abstract class GridAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Any view type at or above VIEW_AD is treated as an ad row when a holder is created.
     */
    private static final int VIEW_ITEM = 0, VIEW_PROGRESS = 1;
    public static final int VIEW_AD = 1000;

    protected Context context;
    private ArrayList<T> items;
    private ItemActionListener listener;
    /**
     * Starts true; hideProgressBar turns it off and nothing here turns it back on.
     */
    private boolean showProgress = true;
    private ArrayList<LinearLayout> adRows = new ArrayList<>();

    GridAdapter(Context context, ArrayList<T> items, ItemActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /** The cell of one item. */
    abstract View createItemView(LayoutInflater inflater, ViewGroup parent);

    /** Shows the item in a cell made by createItemView. */
    abstract void bindItem(View itemView, T item);

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_PROGRESS)
            return new Holder(inflater.inflate(R.layout.layout_load_more, parent, false));
        if (viewType >= VIEW_AD) {
            Holder holder = new Holder(inflater.inflate(R.layout.layout_ad_row, parent, false));
            // Each ad row made stays tracked, even after RecyclerView recycles it, until release
            // clears the list.
            adRows.add(holder.itemView.findViewById(R.id.ll_ad_row));
            return holder;
        }
        final Holder holder = new Holder(createItemView(inflater, parent));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, so it stays right after items move;
                // RecyclerView gives NO_POSITION (-1) while the holder has none.
                listener.onItemAction(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_ITEM) {
            bindItem(holder.itemView, items.get(position));
        } else if (viewType == VIEW_PROGRESS) {
            holder.itemView.findViewById(R.id.pb_load_more).setVisibility(showProgress ? View.VISIBLE : View.GONE);
        } else {
            LinearLayout adLayout = holder.itemView.findViewById(R.id.ll_ad_row);
            // A bound ad row keeps its ad when bound again, so a banner loads only into an empty
            // row.
            if (adLayout.getChildCount() == 0)
                new AppHelper(context).showBannerAd(adLayout);
        }
    }

    @Override
    public int getItemCount() {
        // One extra position for the footer: 10 items give 11 positions, the footer at 10.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isProgressPos(position))
            return VIEW_PROGRESS;
        // Example: items [w1, null, w2] give types 0, 1000, 0, and position 3 is the footer.
        return items.get(position) == null ? VIEW_AD : VIEW_ITEM;
    }

    /** The footer progress row is the last position. */
    public boolean isProgressPos(int position) {
        return position == items.size();
    }

    public void hideProgressBar() {
        showProgress = false;
        notifyItemChanged(items.size());
    }

    /** The index in the null-free list of the item shown at this adapter position. */
    public int getRealPosition(int position, ArrayList<T> list) {
        // Example: items [w1, null, w2] and list [w1, w2] map position 2 to index 1; an ad
        // position looks up null and gets -1.
        return list.indexOf(items.get(position));
    }

    /** Drops the ads shown in the native-ad rows. */
    public void release() {
        for (LinearLayout adRow : adRows)
            adRow.removeAllViews();
        adRows.clear();
    }
}
