/*
 * Lists files as rows showing each name and an icon from FileUtils.getFileIcon, and reports taps
 * to an OnItemClickListener by adapter position. The list is held by reference, and each holder is
 * sized through LayoutScaler once, when it is created.
 */
package app.auto.move.to.sd.card_new.adapter;

import android.content.Context;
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

import java.io.File;
import java.util.ArrayList;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {
 /**
  * The caller's list, kept by reference; the caller must notify after changing it.
  */
 ArrayList<File> files;
    Context context;
    OnItemClickListener listener;

    public FileAdapter(Context context, ArrayList<File> list, OnItemClickListener listener) {
        this.context = context;
        this.files = list;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        File file = files.get(position);
        holder.name.setText(file.getName());
        // getFileIcon returns a drawable resource id, set directly without Glide.
        holder.icon.setImageResource(FileUtils.getFileIcon(file));

    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout, parent, false);
        return new FileViewHolder(view);
    }

    public  class FileViewHolder extends RecyclerView.ViewHolder{
        ImageView icon ;
        TextView name;
        ConstraintLayout layout;
        public FileViewHolder(View itemView) {

            super(itemView);
                         icon = itemView.findViewById(R.id.folder);
            CheckBox checkbox = itemView.findViewById(R.id.checkbox);
            name = itemView.findViewById(R.id.text);
            layout = itemView.findViewById(R.id.constrainlayout);
            // Must run after the findViewById calls, since it resizes icon and layout.
            applyLayout();
itemView.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
// getAdapterPosition returns NO_POSITION (-1) while a row is being removed or before layout, and
// passing that on would give the listener an invalid index.
if(getAdapterPosition() == RecyclerView.NO_POSITION){
    return;
}
// The listener may be null, in which case taps are ignored.
if(listener!=null){
    listener.onItemClick(getAdapterPosition());
}
    }
});
        }

        /**
         * init must come before setSize and setMargins.
         */
        private void applyLayout() {
            LayoutScaler.init(context);

            LayoutScaler.setSize(icon, 130,130);
            LayoutScaler.setSize(layout, 930,190);
            LayoutScaler.setMargins(layout,75,30,75,0);
            LayoutScaler.setMargins(icon,20,30,0,30);


        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }
    /**
     * Receives the adapter position; the caller maps it back to its own list.
     */
    public interface OnItemClickListener{
        void onItemClick(int position);
    }
}
