/*
 * Shows categories in a grid and narrows them by a text filter. arrayList is only read;
 * filteredList starts as the very same list object and is swapped for a fresh list each time a
 * filter result is published. Binding, the item count and getCategoryId all read filteredList, so
 * a tapped position must be resolved here rather than in the full list.
 */
package app.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmedex.marathiphotostatus.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.core.entity.Category;

/**
 * The category grid. The filter keeps the categories whose name holds the text (any case); an
 * empty text shows them all. Positions refer to the filtered list.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> implements Filterable {

    /**
     * The caller's list, not a copy; the filter rereads it on every run, so changes the caller
     * makes show up at the next filter.
     */
    private ArrayList<Category> arrayList;
    private ArrayList<Category> filteredList;

    public CategoryAdapter(Context context, ArrayList<Category> arrayList) {
        this.arrayList = arrayList;
        this.filteredList = arrayList;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textName, textCount;

        ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_cat);
            textName = view.findViewById(R.id.tv_cat_name);
            textCount = view.findViewById(R.id.tv_cat_count);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Category category = filteredList.get(position);
        holder.textName.setText(category.getName());
        // The count is held as a String, so setText gets it as text and not as a resource id.
        holder.textCount.setText(category.getTotalWallpaper());
        Picasso.get().load(category.getImageThumb()).placeholder(R.drawable.placeholder_wall).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    /**
     * Example: with "Love" and "Nature" and the text "na", filteredList is just [Nature], so
     * position 0 gives the id of Nature.
     */
    public String getCategoryId(int position) {
        return filteredList.get(position).getId();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                // A null text is treated like empty text, so every category passes; names and text
                // are lowercased in the default locale.
                String query = text == null ? "" : text.toString().toLowerCase();
                ArrayList<Category> result = new ArrayList<>();
                for (Category category : arrayList) {
                    if (category.getName().toLowerCase().contains(query)) {
                        result.add(category);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = result;
                results.count = result.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                // Only the reference is replaced with the list built in performFiltering, so
                // arrayList itself is never changed.
                filteredList = (ArrayList<Category>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
