/*
 * Shows audio files as RecyclerView rows, each with a name and a formatted duration, and opens the
 * file when a row is tapped. The adapter holds the list given to its constructor, and updateItems
 * refills that same list. On a tap, a path containing "emulated" is opened directly as a File. A
 * path containing "sdcard" is looked up by file name in the document tree held in
 * HomeActivity.treeDocument, and findFile stores what it finds in the shared foundFile field,
 * which is cleared before each search. Paths that match neither substring do nothing.
 */
package app.auto.move.to.sd.card_new.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import app.auto.move.to.sd.card_new.FileUtils;
import app.auto.move.to.sd.card_new.LayoutScaler;
import app.auto.move.to.sd.card_new.R;
import app.auto.move.to.sd.card_new.activity.HomeActivity;
import app.auto.move.to.sd.card_new.model.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder> {
    Context context;
   ArrayList<FileItem> items = new ArrayList<>();
    /**
     * Holds the result of findFile. It is reset to null before each search and overwritten by
     * every name match, so it ends up with the last match or with null.
     */
    DocumentFile foundFile;

    public AudioAdapter(Context context,ArrayList<FileItem>items,String action)
    {
        this.context = context;
        // Stores the caller's list object itself, replacing the empty list from the field
        // initializer, so getItemCount and binding read whatever that list holds.
        this.items = items;


    }
    /**
     * Turns milliseconds into mm:ss, or into hh:mm:ss when there is at least one hour. For
     * example, 3,725,000 ms becomes 3725 s, which splits into 1 h, 2 min and 5 s and prints as
     * 01:02:05, while 125,000 ms prints as 02:05.
     */
    private String formatDuration(long duration) {
        String time;
        try {

            // Integer division drops the leftover milliseconds, so 1,999 ms counts as 1 s.
            duration = duration / 1000;

            long seconds = duration % 60;
            long minutes = (duration / 60) % 60;
            // Hours wrap at 24, so 90,000 s (25 h) shows as 01:00:00 and whole days are dropped.
            long hours = (duration / (60 * 60)) % 24;

            if (hours == 0) {
                time = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);

            } else {

                time = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);

            }


            return time;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Reached only when formatting throws, in which case the caller passes null to setText.
        return null;

    }

    // Walks the document tree recursively and remembers the entry whose name matches the file's name.
    private void findFile(File file, DocumentFile parentDocument) {

        // Matching is by name only, not by path. The loop keeps going after a hit, so with
        // duplicate names the last entry visited wins. It recurses only into directories
        // whose name differs.
        DocumentFile docs[] = parentDocument.listFiles();
        if (docs != null) {
            for (int i = 0; i < docs.length; i++) {
                // Directories are matched by name too, so a folder with the file's name can become
                // the result, and that folder's contents are then not searched.
                if (docs[i].isDirectory()){
                    if (file.getName().equals(docs[i].getName())){
                        foundFile = docs[i];
                 }else{
                        if(docs[i]==null)
                        {
                            return;
                        }
                        // The search is depth-first, so every subfolder with a different name is
                        // listed in turn and the whole tree under the root is walked on each tap.
                        findFile(file, docs[i]);
                    }
                }else{
                    if (file.getName().equals(docs[i].getName())){
                        foundFile = docs[i];
                    }
                }
            }
        }
    }


    public void updateItems(ArrayList<FileItem> items) {
        // Refills the stored list object in place instead of replacing the reference, so the list
        // passed to the constructor changes as well.
        this.items.clear();
        this.items.addAll(items);
    }
    @Override
    public void onBindViewHolder( AudioViewHolder holder, final int position) {
        holder.nameText.setText(items.get(position).getDisplayName());
        holder.timeText.setText(formatDuration(items.get(position).getDuration()));
        // The listener looks up the item at click time, using the position captured when the row
        // was bound.
        holder.itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String data= items.get(position).getData();
                        File file= new File(data);
                        // Routing depends on a substring of the path: internal-storage paths are
                        // opened as a plain File, SD card paths go through the document tree, and
                        // any other path is ignored.
                        if (file.getPath().contains("emulated")){


                            FileUtils.openFile(context, file);
                        }else if (file.getPath().contains("sdcard")){
                            // Cleared first so that a result from an earlier tap is not reused
                            // when this search finds nothing.
                            foundFile = null;
                            findFile(file,HomeActivity.treeDocument);
                            FileUtils.openDocumentFile(context,foundFile);

                        }
                    }
                }
        );

    }



    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.audio_item_layout, viewGroup, false);

        return new AudioViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class AudioViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout container;
        ImageView icon;
        TextView nameText,timeText;

        public AudioViewHolder(View itemView) {
            super(itemView);
            container=itemView.findViewById(R.id.music_constrainlayout);
            icon=itemView.findViewById(R.id.music_ic);
            nameText=itemView.findViewById(R.id.music_name);
            timeText=itemView.findViewById(R.id.music_time);

            // Sizes and margins are applied through LayoutScaler once, when the holder is created,
            // not on every bind.
            LayoutScaler.setSize(container,310,310);
            LayoutScaler.setSize(icon,130,130);


            LayoutScaler.setMargins(icon,30,30,0,0);
            LayoutScaler.setMargins(nameText,0,8,0,0);
            LayoutScaler.setMargins(timeText,0,8,0,0);


        }
    }
}
