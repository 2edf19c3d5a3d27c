/*
 * Supplies GridAdapter with a GIF cell and fills it by loading the GIF's url through Picasso;
 * paging, ads, the footer row and taps all stay in GridAdapter.
 */
package app.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixmedex.marathiphotostatus.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.core.entity.Category2;
import app.core.listener.ItemActionListener;

/**
 * The GIF grid (GIF tabs, GIF search, favourite GIFs), with the ad and footer rows of GridAdapter.
 */
public class GifAdapter extends GridAdapter<Category2> {

    public GifAdapter(Context context, ArrayList<Category2> gifs, ItemActionListener listener) {
        super(context, gifs, listener);
    }

    @Override
    View createItemView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.layout_gif_item, parent, false);
    }

    @Override
    void bindItem(View itemView, Category2 gif) {
        // The ImageView is looked up on every bind because the shared Holder keeps no view
        // references.
        Picasso.get().load(gif.getUrl()).into((ImageView) itemView.findViewById(R.id.iv_gif));
    }
}
