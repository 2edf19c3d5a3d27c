/*
 * Binds each category's name and thumbnail into a cell of a home-page row, reading straight from
 * the given list, so position n is always entry n. It keeps no selection or filter state and sets
 * no click handling of its own.
 */
package app.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmedex.marathiphotostatus.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.core.entity.Category;

/**
 * The horizontal category row of the home page; taps reach the page through its
 * ItemClickTouchListener.
 */
public class CategoryAdapter2 extends RecyclerView.Adapter<CategoryAdapter2.ViewHolder> {

    /**
     * Held by reference; after the caller changes it, a notify call on this adapter is needed for
     * the row to update.
     */
    private ArrayList<Category> arrayList;

    public CategoryAdapter2(Context context, ArrayList<Category> arrayList) {
        this.arrayList = arrayList;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textName;

        ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_cat);
            textName = view.findViewById(R.id.tv_cat_name);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_home, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textName.setText(arrayList.get(position).getName());
        // Picasso shows the placeholder until the thumbnail loads and drops a pending load when
        // the recycled view is bound again.
        Picasso.get().load(arrayList.get(position).getImageThumb()).placeholder(R.drawable.placeholder_wall).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }
}
