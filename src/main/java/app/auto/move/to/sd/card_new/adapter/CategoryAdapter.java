/*
 * Lists category keys in a RecyclerView, with row layout and binding picked by the category string
 * given to the constructor. "image" and "video" rows show a thumbnail of the first FileItem stored
 * under the key in MediaLibrary's maps, with the key as title. "audio", "document" and "apk" rows
 * show the key as a label, highlighted when it equals the matching fragment's static
 * selectedCategory. A tap hands the row's key to OnCategoryClickListener, and any other category
 * string throws IllegalStateException in both onCreateViewHolder and onBindViewHolder.
 */
package app.auto.move.to.sd.card_new.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.auto.move.to.sd.card_new.R;
import app.auto.move.to.sd.card_new.browse.ApkFragment;
import app.auto.move.to.sd.card_new.browse.AudioFragment;
import app.auto.move.to.sd.card_new.browse.DocumentFragment;
import app.auto.move.to.sd.card_new.j.MediaLibrary;
import app.auto.move.to.sd.card_new.model.FileItem;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;
import java.util.Set;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    /**
     * Copied from a Set, so row order is the set's iteration order at the time of copying.
     */
    ArrayList<String> items;
    OnCategoryClickListener listener;
    Context context;
    String category;
    public CategoryAdapter(Context context, Set<String> keySet, String category, OnCategoryClickListener listener) {
        this.context = context;
        this.items = new ArrayList<>(keySet);
        this.listener = listener;
        this.category = category;
    }
    /**
     * Replaces the list with a fresh copy but makes no notify call, so the RecyclerView keeps its
     * old rows until the caller notifies it.
     */
    public void setItems(Set<String> items) {
        this.items = new ArrayList<>(items);
    }
    /**
     * context must be an Activity or the cast throws. The item is appended and notified together
     * on the main thread, where the RecyclerView reads the list.
     */
    public void addItem(String item) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Appending at index size() puts the item last, so size()-1 is its index: with 3
                // items the new one lands at index 3, size becomes 4, and row 3 is reported as
                // inserted.
                items.add(items.size(),item);
                notifyItemInserted(items.size()-1);
            }
        });
    }
    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {

            switch (category){
                case "image":

            // When either the map or the key list is empty, nothing is set and a recycled holder
            // keeps whatever it showed before.
            if (MediaLibrary.imageMaps.size()>0 && items!=null && items.size()>0){
               FileItem item = null;
                // A missing key or an empty list makes this throw, which is swallowed and leaves
                // item null.
                try {
                    item = MediaLibrary.imageMaps.get(items.get(position)).get(0);
                }catch (Exception e){}

                // With item null the call throws a NullPointerException, and the catch then loads
                // the placeholder directly, so a failed lookup still shows the folder icon.
                try {
                    Glide.with(context).load(item.getData()).placeholder(R.drawable.folder_ic_btn).into(holder.icon);
                }catch (Exception e){
                    e.printStackTrace();
                    Glide.with(context).load(R.drawable.folder_ic_btn).into(holder.icon);
                }
                holder.title.setText(items.get(position));
        }
            break;
        case "video":
            if (MediaLibrary.videoMaps.size()>0 && items!=null && items.size()>0){
                String key = items.get(position);
                ArrayList<FileItem> list= MediaLibrary.videoMaps.get(key);
                FileItem mediaItem = null;
                // A missing key (list null) or an empty list ends here with mediaItem left null,
                // handled by the Glide catch below.
                try{
                mediaItem = list.get(0);
                }catch (Exception e){
                    e.printStackTrace();
                }


                    try {
                        // asBitmap asks Glide for a still image, so the video's data path is
                        // decoded to a single frame as the thumbnail.
                        Glide.with(context)
                                .asBitmap()
                                .load(mediaItem.getData())
                                .placeholder(R.drawable.folder_ic_btn).into(holder.icon);
                    }catch (Exception e){
                        e.printStackTrace();
                        Glide.with(context).load(R.drawable.folder_ic_btn).into(holder.icon);
                    }

                    holder.title.setText(key);
                }
            break;
        case "audio":
            // The background is set on every bind and cleared to null when the key is not
            // selected, because holders are recycled and a highlight from an earlier row would
            // otherwise stay.
            holder.subtitle.setBackground(AudioFragment.selectedCategory.equals(items.get(position)) ?  ContextCompat.getDrawable(context, R.drawable.tab_bg_black) : null);
            if (items!=null && items.size()>0){
                String key = items.get(position);
                holder.subtitle.setText(key);
                }
            break;
            case "document":
                // Same highlight rule as audio, compared against
                // DocumentFragment.selectedCategory.
                holder.subtitle.setBackground(DocumentFragment.selectedCategory.equals(items.get(position)) ?  ContextCompat.getDrawable(context, R.drawable.tab_bg_black) : null);
                if (items!=null && items.size()>0){
                    String key = items.get(position);
                    holder.subtitle.setText(key);
                }
            break;
        case "apk":
            // Same highlight rule, compared against ApkFragment.selectedCategory.
            holder.subtitle.setBackground(ApkFragment.selectedCategory.equals(items.get(position)) ? ContextCompat.getDrawable(context,R.drawable.tab_bg_black) : null);
            if (items!=null && items.size()>0){
                String key = items.get(position);
                holder.subtitle.setText(key);
            }
            break;
        default:
            throw new IllegalStateException("Unexpected value: " + category);
    }

            // The listener receives the key string, not the position, so callers look up their own
            // data by key.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onCategoryClick(items.get(position));
                }
            });


    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;
        // Image and video share the folder tile layout; the three list-style categories share the
        // document_item layout, which is why their binding only touches subtitle.
        switch (category){
            case "image":
            case "video":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_recycler_item, parent, false);
                       break;
            case "audio":
            case "document":
            case "apk":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_item, parent, false);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + category);
        }

        return new CategoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * All three views are looked up in every holder; findViewById gives null for ids the inflated
     * layout lacks, so only title and icon are usable in tile rows and only subtitle in label
     * rows.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView title, subtitle;
         ShapeableImageView icon;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.circular_imageview);

            title = itemView.findViewById(R.id.folder_name);
            subtitle = itemView.findViewById(R.id.document_folder_name);

        }
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(String category);
    }
}
