/*
 * Shows one text cell per tag string, reading the given list live, so a screen that refills it in
 * place must then call a notify method for the row to change.
 */
package app.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmedex.marathiphotostatus.R;

import java.util.ArrayList;

/**
 * The tags of a wallpaper or GIF in a horizontal row. The screens keep the list and refill it in
 * place; a tap is caught by ItemClickTouchListener on the RecyclerView.
 */
public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagHolder> {

    /**
     * Never replaced after construction; emptying it gives a row with no cells.
     */
    private ArrayList<String> tagList;

    public TagAdapter(ArrayList<String> tagList) {
        this.tagList = tagList;
    }

    static class TagHolder extends RecyclerView.ViewHolder {
        TextView tvTag;

        TagHolder(View view) {
            super(view);
            tvTag = view.findViewById(R.id.tv_tag);
        }
    }

    @NonNull
    @Override
    public TagHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the cell to the parent itself.
        return new TagHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TagHolder holder, int position) {
        holder.tvTag.setText(tagList.get(position));
    }

    @Override
    public int getItemCount() {
        return tagList.size();
    }
}
