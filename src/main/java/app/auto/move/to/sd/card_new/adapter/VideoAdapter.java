/*
 * Shows video files as RecyclerView cards whose image is loaded with Glide from the file path, and
 * opens the video when the image is tapped. The list passed to the constructor is held by
 * reference and refilled by updateItems. A path containing "emulated" opens directly as a File. A
 * path containing "sdcard" is searched for by name under HomeActivity.treeDocument through
 * findFile and the shared foundFile field, and it is opened only when a match exists.
 */
package app.auto.move.to.sd.card_new.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.auto.move.to.sd.card_new.FileUtils;
import app.auto.move.to.sd.card_new.LayoutScaler;
import app.auto.move.to.sd.card_new.R;
import app.auto.move.to.sd.card_new.activity.HomeActivity;
import app.auto.move.to.sd.card_new.model.FileItem;

import java.io.File;
import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
    Context context;
       ArrayList<FileItem> items= new ArrayList<>();
    /**
     * Set by findFile during a search. It is null before each search and holds the last name match
     * afterwards, or null if none was found.
     */
    DocumentFile foundFile;

    public VideoAdapter(Context context,ArrayList<FileItem> items,String action){
        this.context = context;
        // Stores the caller's list object itself, so the item count and binding follow that list.
        this.items = items;

    }
    // Walks the document tree recursively and remembers the entry whose name matches the file's name.
    private void findFile(File file, DocumentFile parentDocument) {

        // Matching is by name only, and the last match visited wins. Recursion enters only entries
        // where isDirectory() holds and the name differs.
        DocumentFile docs[] = parentDocument.listFiles();
        if (docs != null) {
            for (int i = 0; i < docs.length; i++) {
                // A directory with the file's name counts as a match and its contents are skipped.
                if (docs[i].isDirectory()){
                    if (file.getName().equals(docs[i].getName())){
                        foundFile = docs[i];
                    }else{
                        if(docs[i]==null)
                        {
                            return;
                        }
                        // Depth-first descent into every other subfolder, so the full tree under
                        // the root may be listed on one tap.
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
    public void updateItems(ArrayList<FileItem> items){
       // Empties and refills the held list in place, so the constructor's list object changes too.
       this.items.clear();
        this.items.addAll(items);
    }
    @Override
    public void onBindViewHolder(VideoAdapter.VideoViewHolder holder, int position) {

        try{

            // Loads from the item's path with ic_video as the placeholder. Unlike the photo list,
            // there is no size override or disk cache setting here, so Glide's defaults apply.
            // Exceptions are only printed.
            Glide.
                    with
                            (context)
                    .
                    load
                            (items.get(position).getData())
                    .
                    placeholder
                            (
                                    R.
                                            drawable.
                                            ic_video
                    )
                    .
                    into
                            (holder.image);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        holder.image.setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the item at click time through the position captured when the row
                        // was bound.
                        String data= items.get(position).getData();
                        File file= new File(data);
                        // Internal-storage paths open directly, SD card paths go through the
                        // document tree, and anything else is ignored.
                        if (file.getPath().contains("emulated")){
                            FileUtils.openFile(context, file);
                        }else if (file.getPath().contains("sdcard")){
                            // Cleared so that an earlier tap's result is not opened if this search
                            // has no match.
                            foundFile = null;
                            findFile(file,HomeActivity.treeDocument);
                            // When no entry matched the name, the tap does nothing.
                            if (foundFile!=null){
                                FileUtils.openDocumentFile(context,foundFile);
                            }

                        }
                    }
                }
        );

    }

    @Override
    public VideoAdapter.VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_item_layout, parent, false);
        return new VideoAdapter.VideoViewHolder(view);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView image,icon;
        CardView cardView;
        public VideoViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imageview);
            cardView=itemView.findViewById(R.id.card_video);
            icon=itemView.findViewById(R.id.video_icon);

            // The card and the overlay icon are both sized through LayoutScaler once, when the
            // holder is created.
            LayoutScaler.setSize(cardView, 310,310);
            LayoutScaler.setSize(icon, 130,130);
        }
    }
}
