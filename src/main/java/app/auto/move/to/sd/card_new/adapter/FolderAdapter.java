/*
 * Lists folder keys, with each row's look decided by the MIME type of the first file that
 * ImageActivity.filesByFolder holds under the key. Image or video folders get a thumbnail tile
 * with the folder name, and all others get a text label highlighted when the row equals
 * ImageActivity.selectedPosition. Because getItemViewType returns the position, onCreateViewHolder
 * repeats the same classification for that one row to inflate the matching layout, and the two
 * classifications must agree or binding reaches views that are null. A tap passes the position and
 * the folder's file list to OnGroupClickListener.
 */
package app.auto.move.to.sd.card_new.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.auto.move.to.sd.card_new.FileUtils;
import app.auto.move.to.sd.card_new.R;
import app.auto.move.to.sd.card_new.activity.ImageActivity;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;

import java.io.File;
import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    /**
     * The caller's list, kept by reference; its order is the row order and its entries are the
     * keys into filesByFolder.
     */
    ArrayList<String> keys;
    OnGroupClickListener listener;
    Context context;
    public FolderAdapter(Context context, ArrayList<String> keySet, OnGroupClickListener listener) {
        this.context = context;
        this.keys = keySet;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {

        String  key = keys.get(position);
        ArrayList<File> files = ImageActivity.filesByFolder.get(key);
        // When the folder's list is null or empty the whole body below is skipped and the row is
        // left unbound.
        String category = "documents";
                if (files!=null && files.size()>0){
            // Only "image" and "video" change the outcome: "audio/mpeg" becomes "documents", and
            // an unlisted type such as "application/x-foo" keeps its raw string, but both reach
            // the default branch of the switch.
            category = FileUtils.getMimeType(files.get(0));
            // Taken from the file URI so that apk files are caught by extension even when the MIME
            // check does not match them.
            String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(android.net.Uri.fromFile(files.get(0)).toString());
            if (category.contains("image") || category.contains("video")){
                category = "image";
            }else if (category.contains("apk")|| category.contains("audio") || category.contains("ogg") || category.contains("msword")
                    || category.contains("vnd.ms-word")|| category.contains("vnd.ms-powerpoint")|| category.contains("vnd.openxmlformats-officedocument.wordprocessingml")
                    || category.contains("vnd.openxmlformats-officedocument.presentationml")|| category.contains("vnd.openxmlformats-officedocument.spreadsheetml")
                    || category.contains("pdf") || category.contains("text") || category.contains("zip")|| extension.contains("apk")){
                category = "documents";
            }

            // Everything that is not an image or video is shown as a document folder
            switch (category) {
                case "image":
                    try {
                        // The first file of the folder serves as the thumbnail; if it cannot be
                        // decoded the error drawable is shown instead.
                        Glide.with(context).asBitmap().load(files.get(0))
                                    .centerCrop().error(R.drawable.ic_baseline_music_note_24).into(holder.circularImage);
                        holder.folderName.setText(key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    holder.folderLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onGroupClick(position, files);
                        }
                    });

                    break;
                default:

                    Drawable drawable = null;

                    // Comparing against the static selectedPosition highlights one row; the
                    // explicit null clears a highlight a recycled holder may still carry.
                    if (ImageActivity.selectedPosition == position) {
                        drawable = ContextCompat.getDrawable(context,R.drawable.tab_bg_black);
                    } else {
                        drawable = null;
                    }
                    holder.documentName.setBackground(drawable);

                    holder.documentName.setText(key);
                    // Label rows take taps on frameLayout, while tile rows use folderLayout,
                    // matching the ids each layout contains.
                    holder.frameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onGroupClick(position, files);
                        }
                    });
                    break;
            }
        }
    }

    // The view type is the row's position, so each row gets the layout its own folder's kind needs.
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * viewType is the row's position (see getItemViewType), and the layout is picked from that
     * row's key, which must map to a list in filesByFolder.
     */
    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A single-element array holding the classification result for this row.
        final String[] category = {"documents"};
        View view = null;
        String  key = keys.get(viewType);
        ArrayList<File> files = ImageActivity.filesByFolder.get(key);
        // An empty list is marked "something", which falls to the default case and gets the label
        // layout.
        if (files.size()>0){
            category[0] = FileUtils.getMimeType(files.get(0));
            String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(android.net.Uri.fromFile(files.get(0)).toString());
            if (category[0].contains("image") || category[0].contains("video")){
                category[0] = "image";
            }else if (category[0].contains("application/vnd.android.package-archive")||category[0].contains("apk")||
                    category[0].contains("audio") || category[0].contains("ogg") || category[0].contains("msword")
                    || category[0].contains("vnd.ms-word")|| category[0].contains("vnd.ms-powerpoint")|| category[0].contains("vnd.openxmlformats-officedocument.wordprocessingml")
                    || category[0].contains("vnd.openxmlformats-officedocument.presentationml")|| category[0].contains("vnd.openxmlformats-officedocument.spreadsheetml")
                    || category[0].contains("pdf") || category[0].contains("text") || category[0].contains("zip")|| extension.contains("apk")){
                category[0] = "documents";
            }


        }else
            category[0] = "something";
        // Only "image" gets the tile layout; "documents", raw MIME strings and "something" all get
        // document_item, mirroring the switch in onBindViewHolder.
        switch (category[0]){
            case "image":
                view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_recycler_item, parent, false);
                break;
            default:
                view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_item, parent, false);
                break;
        }

        return new FolderViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    /**
     * Every id from both layouts is looked up; findViewById returns null for the ones the inflated
     * layout lacks, so each row uses only the fields of its own kind.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout folderLayout;
        TextView folderName, documentName;
        ShapeableImageView circularImage;
        ConstraintLayout frameLayout;

        public FolderViewHolder(View itemView) {
            super(itemView);
            folderLayout = itemView.findViewById(R.id.folder_layout);
            folderName = itemView.findViewById(R.id.folder_name);
            circularImage = itemView.findViewById(R.id.circular_imageview);
            frameLayout = itemView.findViewById(R.id.frame_layout);
            documentName = itemView.findViewById(R.id.document_folder_name);
        }
    }

    /**
     * Receives the row position and the folder's file list as read from filesByFolder at bind
     * time.
     */
    public interface OnGroupClickListener{
        void onGroupClick(int position, ArrayList<File> item);
    }
}
