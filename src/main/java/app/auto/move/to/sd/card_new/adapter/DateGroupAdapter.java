/*
 * Lists date strings, each row showing the date and a nested RecyclerView filled by a
 * NestedFileAdapter built from ImageActivity.filesByDate's entry for that date. The list passed in
 * is kept by reference, so the adapter sees changes the caller makes to it once a notify call is
 * made.
 */
package app.auto.move.to.sd.card_new.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.auto.move.to.sd.card_new.R;
import app.auto.move.to.sd.card_new.activity.ImageActivity;

import java.util.ArrayList;

public class DateGroupAdapter extends RecyclerView.Adapter<DateGroupAdapter.DateViewHolder> {
 /**
  * The constructor replaces this initial empty list with the caller's list.
  */
 public ArrayList<String> items = new ArrayList<>();
    Context context;
    public DateGroupAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public void onBindViewHolder(DateViewHolder holder, int position) {
        String date = items.get(position);
        Log.i("ContentValues", "onBindViewHolder: "+items);
holder.dateText.setText(date);
        Log.i("ContentValues", "onBindViewHolder: "+ImageActivity.filesByDate.size());
        // A new NestedFileAdapter is built on every bind, so a row's nested list is rebuilt each
        // time it scrolls back into view, reading filesByDate at that moment.
        NestedFileAdapter nestedFileAdapter = new NestedFileAdapter(context, ImageActivity.filesByDate.get(items.get(position)));
        holder.recyclerView.setAdapter(nestedFileAdapter);
    }

    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_item_layout, parent, false);
        return new DateViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * dateText and recyclerView must both exist in file_item_layout, since binding uses them
     * without checks.
     */
    public class DateViewHolder extends RecyclerView.ViewHolder{
        TextView dateText;
        RecyclerView recyclerView;
        public DateViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.date);
            recyclerView = itemView.findViewById(R.id.recyclerView);
        }
    }
}
