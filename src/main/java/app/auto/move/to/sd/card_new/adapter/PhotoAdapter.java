/*
 * Shows image files as RecyclerView thumbnail cards loaded with Glide and opens the image when a
 * thumbnail is tapped. The constructor's list is held by reference and refilled by updateItems. A
 * tap on a path containing "emulated" opens the File directly. A tap on a path containing "sdcard"
 * searches HomeActivity.treeDocument by file name, writes the hit into the shared foundFile field
 * and opens the file only if a match was found.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.auto.move.to.sd.card_new.FileUtils;
import app.auto.move.to.sd.card_new.LayoutScaler;
import app.auto.move.to.sd.card_new.R;
import app.auto.move.to.sd.card_new.activity.HomeActivity;
import app.auto.move.to.sd.card_new.model.FileItem;

import java.io.File;
import java.util.ArrayList;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
     ArrayList<FileItem> items = new ArrayList<>();

    Context context;
    /**
     * Result slot written by findFile. Each tap clears it before searching, and any later name
     * match replaces an earlier one.
     */
    DocumentFile foundFile;

    public PhotoAdapter(Context context, ArrayList<FileItem> items, String action) {
        this.context = context;
        // Keeps the caller's list object rather than the initializer's empty list, so the size and
        // the bound items come from that list.
        this.items = items;

    }

    // Walks the document tree recursively and remembers the entry whose name matches the file's name.
    private void findFile(File file, DocumentFile parentDocument) {

        // Matching is by name only. A later match overwrites an earlier one, since the loop does
        // not stop. Recursion happens only into directories whose name differs.
        DocumentFile docs[] = parentDocument.listFiles();
        if (docs != null) {
            for (int i = 0; i < docs.length; i++) {
                // A directory whose name equals the file's name is taken as a match and is not
                // descended into.
                if (docs[i].isDirectory()) {
                    if (file.getName().equals(docs[i].getName())) {
                        foundFile = docs[i];
                    } else {
                        if (docs[i] == null) {
                            return;
                        }
                        // Recurses depth-first into each subfolder with a different name, so one
                        // tap can list the entire tree under the root.
                        findFile(file, docs[i]);
                    }
                } else {
                    if (file.getName().equals(docs[i].getName())) {
                        foundFile = docs[i];
                    }
                }
            }
        }
    }


    public void updateItems(ArrayList<FileItem> items) {
        // Clears and refills the held list in place, which also changes the list object the
        // constructor received.
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public void onBindViewHolder(PhotoAdapter.PhotoViewHolder holder, int position) {
        // The item is captured once at bind time, so the click handler opens the item this row was
        // bound to, not whatever sits at that position later.
        final FileItem item = items.get(position);
        try{

            // Decodes the image at 150x150 pixels, keeps both the source and the resized result in
            // Glide's disk cache, and shows ic_image until loading finishes. An exception thrown
            // while the request is built is only printed.
            Glide.
                    with
                            (context)
                    .
                    load
                            (item.getData())
                    .
                    override
                            (
                            150,
                            150


                    ).
                    diskCacheStrategy
                            (
                                    DiskCacheStrategy
                                            .
                                                    ALL
                    )

                    .
                    placeholder
                            (
                                    R.
                                            drawable.
                                            ic_image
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
                        String data = item.getData();
                        File file = new File(data);
                        // Internal-storage paths open as a plain File, SD card paths are resolved
                        // through the document tree, and other paths are ignored.
                        if (file.getPath().contains("emulated")) {
                            FileUtils.openFile(context, file);
                        } else if (file.getPath().contains("sdcard")) {
                            // Reset so that a match from a previous tap cannot be opened when this
                            // search finds nothing.
                            foundFile = null;
                            findFile(file, HomeActivity.treeDocument);
                            // Without a match nothing is opened and the tap has no visible effect.
                            if (foundFile != null) {
                                FileUtils.openDocumentFile(context, foundFile);
                            }

                        }
                    }
                }
        );
    }

    @Override
    public PhotoAdapter.PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nested_layout, parent, false);
        return new PhotoViewHolder(view);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        CardView cardView;
        public PhotoViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imageview);
            cardView=itemView.findViewById(R.id.card_view);

            // Card size is set through LayoutScaler when the holder is built, so every recycled
            // row keeps it.
            LayoutScaler.setSize(cardView, 310,310);
        }
    }
}
