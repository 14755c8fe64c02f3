/*
 * Shows one source and destination path pair as a single row and reports taps on the source half
 * to a PathClickListener. getItemCount returns 1 no matter how long the list is, so only
 * items.get(0) is ever bound. Each holder sizes its background, divider and hanging line through
 * LayoutScaler once, when it is created.
 */
package app.auto.move.to.sd.card_new.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.auto.move.to.sd.card_new.LayoutScaler;
import app.auto.move.to.sd.card_new.PathEntry;
import app.auto.move.to.sd.card_new.R;

import java.util.ArrayList;

public class PathAdapter extends RecyclerView.Adapter<PathAdapter.PathViewHolder> {

    Context context;
    PathClickListener listener;

    ArrayList<PathEntry> items;


    public PathAdapter(Context context, ArrayList<PathEntry> items, PathClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    @Override
    public PathViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.path_recycler_item, parent, false);
        return new PathAdapter.PathViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PathViewHolder holder, final int position) {
        try {
            // If items is empty, this get throws; the exception is printed, the labels keep
            // whatever text the inflated layout gave them, and the click listener below is still
            // set.
            PathEntry item = items.get(position);
            holder.sourceLabel.setText(item.getSourcePath());
            holder.destinationLabel.setText(item.getTargetPath());

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Each bind sets a new listener, replacing the one from any earlier bind of this holder,
        // and captures the position passed in, which is 0 for the single row.
        holder.sourceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the source half reports clicks, always with side "source". The destination
                // layout gets no listener.
                listener.onPathClick(position, "source");
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count is fixed at one, whatever items holds; for example, a list of three
        // entries still shows only the first.
        return 1;
    }

    public class PathViewHolder extends RecyclerView.ViewHolder {

        ImageView pathBackground, divider, hangingLine;
        TextView sourceLabel, destinationLabel;
        LinearLayout sourceLayout;

        public PathViewHolder(View itemView) {
            super(itemView);

            ConstraintLayout constraintLayout = itemView.findViewById(R.id.path_pair);
            pathBackground = itemView.findViewById(R.id.path_bg);
            divider = itemView.findViewById(R.id.divider);
            hangingLine = itemView.findViewById(R.id.pair_hanging_line);

            sourceLabel = itemView.findViewById(R.id.choose_source_folder);
            destinationLabel = itemView.findViewById(R.id.choose_destination);
            sourceLayout = itemView.findViewById(R.id.linear_source);
            LinearLayout destinationLayout = itemView.findViewById(R.id.linear_destination);

            styleViews();


        }

        private void styleViews() {
            // init is called before the sizing calls, and this happens once per holder at
            // creation, not on each bind.
            LayoutScaler.init(context);
            LayoutScaler.setPathSize(context, pathBackground, 930, 450);
            LayoutScaler.setSize(divider, 670, 6);
            LayoutScaler.setSize(hangingLine, 42, 242);


        }
    }

    /**
     * Implemented by the owner of the list. position is the adapter position of the pair row,
     * which can only be 0 because the adapter shows a single row.
     */
    public interface PathClickListener {
        void onPathClick(int position, String side);

    }
}
