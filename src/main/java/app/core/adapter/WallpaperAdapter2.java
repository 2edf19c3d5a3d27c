/*
 * Lays out a fixed-size thumbnail cell per wallpaper for a horizontal home-page row and passes
 * taps to an ItemActionListener. The constructor turns the wall type into a cell width and image
 * height once, new cells get them, and binding loads the thumbnail and wires the tap.
 */
package app.core.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmedex.marathiphotostatus.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.core.entity.Wallpaper;
import app.core.listener.ItemActionListener;

/**
 * A horizontal row of wallpapers on the home page (no ad rows). Cells are as high as the row's
 * divider for the wall type: 230 dp portrait, 120 dp landscape, 160 dp square.
 */
public class WallpaperAdapter2 extends RecyclerView.Adapter<WallpaperAdapter2.ViewHolder> {

    private ArrayList<Wallpaper> arrayList;
    private ItemActionListener listener;
    /**
     * Pixels, set once, so every cell of one adapter has the same size.
     */
    private int width, height;

    public WallpaperAdapter2(Context context, String wallType, ArrayList<Wallpaper> arrayList, ItemActionListener listener) {
        this.arrayList = arrayList;
        this.listener = listener;
        if (context.getString(R.string.landscape).equals(wallType)) {
            width = dp(context, 200);
            height = dp(context, 120);
        } else if (context.getString(R.string.square).equals(wallType)) {
            width = dp(context, 160);
            // Copies the already converted width, so the square cell is 160 dp each way.
            height = width;
        } else {
            // Any wall type other than landscape or square, null included, lands here.
            width = dp(context, 130);
            height = dp(context, 230);
        }
    }

    private static int dp(Context context, int value) {
        // applyDimension returns a float and the cast truncates: 230 dp at density 2.75 is 632.5,
        // so 632 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_wall);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallpaper, parent, false);
        // Width goes on the whole cell and height on the image, so every cell in the row has one
        // height.
        view.getLayoutParams().width = width;
        ViewHolder holder = new ViewHolder(view);
        holder.imageView.getLayoutParams().height = height;
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Picasso.get().load(arrayList.get(position).getImageThumb()).placeholder(R.drawable.placeholder_wall).into(holder.imageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at tap time, so the position stays right after items move; NO_POSITION (-1)
                // is passed while the holder has none.
                listener.onItemAction(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }
}
