package com.beltetor.Adapters;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltetor.Models.Result;

import java.util.List;

/**
 * Rows of the detail dialog: one row per visited point with its point, value and time.
 */
public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.ViewHolder> {

    private final List<Result.Detail> details;

    public DetailAdapter(List<Result.Detail> details) {
        this.details = details;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView[] cells = new TextView[3];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new TextView(parent.getContext());
            cells[i].setPadding(8, 8, 8, 8);
            row.addView(cells[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        return new ViewHolder(row, cells);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Result.Detail detail = details.get(position);
        holder.cells[0].setText(detail.getP());
        holder.cells[1].setText(detail.getV());
        holder.cells[2].setText(detail.getT());
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView[] cells;

        ViewHolder(LinearLayout row, TextView[] cells) {
            super(row);
            this.cells = cells;
        }
    }
}
