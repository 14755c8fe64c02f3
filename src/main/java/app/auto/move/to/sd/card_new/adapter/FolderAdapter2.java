/*
 * Lists File entries as rows showing each file's name, a type icon and a checkbox, and passes taps
 * and long presses on a row to a FolderClickListener as adapter positions. Selection state is not
 * kept here: onBindViewHolder reads the static FileActivity.selectedFiles on every bind, so rows
 * change only when the owner rebinds them after changing that set. Each holder sizes its views
 * through LayoutScaler once, when it is created.
 */
package app.auto.move.to.sd.card_new.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.auto.move.to.sd.card_new.FileUtils;
import app.auto.move.to.sd.card_new.LayoutScaler;
import app.auto.move.to.sd.card_new.R;
import app.auto.move.to.sd.card_new.activity.FileActivity;

import java.io.File;
import java.util.ArrayList;

public class FolderAdapter2 extends RecyclerView.Adapter<FolderAdapter2.FolderViewHolder> {

    /**
     * The caller's list is kept by reference. Positions sent to the listener index into it, so the
     * list should change only together with a notify call on this adapter.
     */
    ArrayList<File> files;
    Context context;
    FolderClickListener listener;

    public FolderAdapter2(Context context, ArrayList<File> files, FolderClickListener listener) {
        this.files = files;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout, parent, false);
        return new FolderViewHolder(view);
    }


    public class FolderViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        ImageView folderIcon;
        CheckBox checkBox;
        ConstraintLayout itemLayout;

        public FolderViewHolder(View itemView) {
            super(itemView);
            folderIcon = itemView.findViewById(R.id.folder);
            checkBox = itemView.findViewById(R.id.checkbox);
            nameText = itemView.findViewById(R.id.text);
            itemLayout = itemView.findViewById(R.id.constrainlayout);
            applyLayout();
            // The checkbox is disabled and not clickable, so it only displays state, and a tap
            // anywhere on the row reaches the item view's listeners below.
            checkBox.setEnabled(false);
            checkBox.setClickable(false);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // getAdapterPosition returns NO_POSITION while the holder is being removed or
                    // its position is still pending, so such presses are dropped, as are presses
                    // with no listener.
                    if (FolderViewHolder.this.getAdapterPosition() != RecyclerView.NO_POSITION && listener != null) {
                        listener.onItemLongClick(FolderViewHolder.this.getAdapterPosition());
                    }
                    // Returning true consumes the long press, so the ordinary click listener does
                    // not also fire for it.
                    return true;
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FolderViewHolder.this.getAdapterPosition() != RecyclerView.NO_POSITION && listener != null) {
                        listener.onItemClick(FolderViewHolder.this.getAdapterPosition());
                    }
                }
            });
        }

        private void applyLayout() {
            LayoutScaler.init(context);
            LayoutScaler.setSize(folderIcon, 130, 130);
            LayoutScaler.setSize(itemLayout, 930, 190);
            LayoutScaler.setMargins(itemLayout, 75, 30, 75, 0);
            LayoutScaler.setMargins(folderIcon, 20, 30, 0, 30);
        }
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        File file = files.get(position);
        holder.nameText.setText(file.getName());
        holder.folderIcon.setImageResource(FileUtils.getIconResource(file));
        Log.i("Constraints", "onBindViewHolder: " + listener);
        // contains uses File.equals, which compares paths, so a different File object with the
        // same path still shows as checked.
        if (FileActivity.selectedFiles.contains(file)) {
            holder.checkBox.setChecked(true);
        } else
            holder.checkBox.setChecked(false);
        // While at least one file is selected, the checkbox shows on every row, checked or not; an
        // empty set hides all of them. Example: with two selected files every row gets VISIBLE.
        holder.checkBox.setVisibility(FileActivity.selectedFiles.size() > 0 ? View.VISIBLE : View.GONE);

    }

    @Override
    public int getItemCount() {
        return files.size();
    }


    public interface FolderClickListener {
        void onItemClick(int position);

        void onItemLongClick(int position);

    }
}
