/*
 * Draws each colour as a filled circle and tracks which colours the user picked. selectedIds is
 * the only state: toggleSelection flips one id and redraws that cell, binding adds a grey ring and
 * the selected flag when the id is present, and getSelectedColorIds reads the ids back in list
 * order.
 */
package app.core.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmedex.marathiphotostatus.R;

import java.util.ArrayList;

import app.core.entity.HomeExtra;

/**
 * The colour filter row over AppConfig.colorList: one round swatch per colour, a selected one
 * ringed. A tap toggles a colour; getSelectedColorIds gives the selected ids joined by commas.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {

    private ArrayList<HomeExtra> arrayList;
    /**
     * Ids in tap order; the join below puts them back in list order.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    private int ringWidth;

    public ColorAdapter(Context context, ArrayList<HomeExtra> arrayList) {
        this.arrayList = arrayList;
        // A 3 dp ring in pixels, truncated: density 2.75 gives 8.25, so 8 px.
        ringWidth = (int) (3 * context.getResources().getDisplayMetrics().density);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View colorView;

        ViewHolder(View view) {
            super(view);
            colorView = view.findViewById(R.id.view_color);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HomeExtra color = arrayList.get(position);
        // A new drawable per bind, so a recycled cell never keeps another colour's ring.
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        // parseColor throws IllegalArgumentException for a code it cannot read.
        swatch.setColor(Color.parseColor(color.getCode()));
        if (selectedIds.contains(color.getId())) {
            swatch.setStroke(ringWidth, Color.GRAY);
        }
        holder.colorView.setBackground(swatch);
        holder.colorView.setSelected(selectedIds.contains(color.getId()));
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public void toggleSelection(int position) {
        String id = arrayList.get(position).getId();
        // remove returns false when the id was absent, so one call either unselects or, failing
        // that, selects.
        if (!selectedIds.remove(id)) {
            selectedIds.add(id);
        }
        notifyItemChanged(position);
    }

    public String getSelectedColorIds() {
        StringBuilder ids = new StringBuilder();
        for (HomeExtra color : arrayList) {
            if (selectedIds.contains(color.getId())) {
                // Example: ids a, b, c in the list with c then a tapped give "a,c"; with nothing
                // selected the result is empty.
                ids.append(ids.length() == 0 ? "" : ",").append(color.getId());
            }
        }
        return ids.toString();
    }
}
