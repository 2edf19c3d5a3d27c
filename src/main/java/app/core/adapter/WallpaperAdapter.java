/*
 * Gives GridAdapter a wallpaper cell whose image height is fixed once from the screen width and
 * the wall type, and fills it with the thumbnail through Picasso.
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

import app.core.entity.Wallpaper;
import app.core.listener.ItemActionListener;

/**
 * The wallpaper grid (wallpaper tabs, search, a category's wallpapers), GifAdapter's twin, with
 * the ad and footer rows of GridAdapter. Cells are sized by wall type: three columns of 16:9
 * portrait or square cells, two columns of 9:16 landscape cells.
 */
public class WallpaperAdapter extends GridAdapter<Wallpaper> {

    /**
     * Pixels, set only in the constructor; it does not follow later changes of screen width.
     */
    private int itemHeight;

    public WallpaperAdapter(Context context, String wallType, ArrayList<Wallpaper> wallpapers, ItemActionListener listener) {
        super(context, wallpapers, listener);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        if (context.getString(R.string.landscape).equals(wallType)) {
            // Integer steps truncate in order: width 1080 gives 540, then 4860, then 303.
            itemHeight = width / 2 * 9 / 16;
        } else if (context.getString(R.string.square).equals(wallType)) {
            // Width 1080 gives 360, the width of one of three columns.
            itemHeight = width / 3;
        } else {
            // Width 1080 gives 360, then 5760, then 640.
            itemHeight = width / 3 * 16 / 9;
        }
    }

    @Override
    View createItemView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_wallpaper, parent, false);
        // Only the image height is set; the width comes from the grid column.
        view.findViewById(R.id.iv_wall).getLayoutParams().height = itemHeight;
        return view;
    }

    @Override
    void bindItem(View itemView, Wallpaper wallpaper) {
        Picasso.get().load(wallpaper.getImageThumb()).placeholder(R.drawable.placeholder_wall)
                .into((ImageView) itemView.findViewById(R.id.iv_wall));
    }
}
