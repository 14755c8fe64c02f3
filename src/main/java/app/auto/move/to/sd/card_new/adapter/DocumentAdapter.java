/*
 * Shows files as tiles in either "document" or "apk" mode, chosen by the category string. Document
 * tiles show an icon from FileUtils.getFileIcon and the name; apk tiles show only the name. A tap
 * opens the file: paths containing "emulated" go straight to FileUtils.openLocalFile, while paths
 * containing "sdcard" are first matched by name to a DocumentFile under HomeActivity.treeDocument
 * through findDocument. findDocument leaves its match in selectedDocument, which the click
 * handlers reset to null before each search and then pass to FileUtils.openDocumentFile.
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

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder> {
    /**
     * The adapter owns this list: the constructor and replaceFiles copy into it, so later changes
     * to the caller's list do not reach it.
     */
    public ArrayList<File> files = new ArrayList<>();
    Context context;
    String category;
    /**
     * Output slot for findDocument, shared by every click handler; it holds the last match found.
     */
    DocumentFile selectedDocument;
    public DocumentAdapter(Context context, String category, ArrayList<File> list) {
        this.context = context;
        files.addAll(list);
        this.category = category;
    }

    // Walks the document tree and remembers the entry whose name matches the file
    private void findDocument(File file, DocumentFile tree) {

        // Only the direct children of tree are listed here; deeper levels are reached through the
        // recursive call.
        DocumentFile[] files = tree.listFiles();
        if (files != null) {
            // Matching is by name alone and the loop keeps going after a hit, so when several
            // entries share the name, the last one visited overwrites the earlier ones.
            for (int i = 0; i < files.length; i++) {
                // A directory whose name matches is taken as the result and not descended into;
                // any other directory is searched recursively.
                if (files[i].isDirectory()) {
                    if (file.getName().equals(files[i].getName())) {
                        this.selectedDocument = files[i];
                    } else if (files[i]!=null){
                        findDocument(file,files[i]);
                    }else
                        return;
                }else {
                    if (file.getName().equals(files[i].getName())) {
                        this.selectedDocument = files[i];
                    }
                }
            }
        }
    }

    /**
     * The contents are swapped in place without a notify call, so the caller has to notify the
     * RecyclerView.
     */
    public void replaceFiles(ArrayList<File> list) {
        this.files.clear();
        this.files.addAll(list);
    }

    @Override
    public void onBindViewHolder(DocumentViewHolder holder, int position) {
        // No default branch is needed here, because onCreateViewHolder already throws for any
        // other category.
        switch (category) {
            case "document":
                // getFileIcon yields a drawable resource id, which Glide loads as a bitmap,
                // falling back to text_btn if loading fails.
                int icon = FileUtils.getFileIcon(files.get(position));
                Glide.with(context).asBitmap().load(icon)
                        .centerCrop().error(R.drawable.text_btn).into(holder.documentIcon);
                holder.documentTitle.setText(files.get(position).getName());
                holder.docLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        File file = files.get(position);
                        // "emulated" is tested first, so a path containing both strings opens as a
                        // local file; a path containing neither does nothing on tap.
                        if (file.getPath().contains("emulated")){
                            FileUtils.openLocalFile(context,file);
                        }else if (file.getPath().contains("sdcard")) {
                            // Clearing first means a search with no match leaves null rather than
                            // the file from an earlier tap.
                            selectedDocument = null;
                            findDocument(file, HomeActivity.treeDocument);
                            FileUtils.openDocumentFile(context, selectedDocument);
                        }
                    }
                });

                break;
            case "apk":
                holder.apkTitle.setText(files.get(position).getName());
                holder.apkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        File file = files.get(position);
                        if (file.getPath().contains("emulated")){
                            FileUtils.openLocalFile(context,file);
                        }else if (file.getPath().contains("sdcard")) {
                            // In this branch the search only runs once a tree has been set, so
                            // with no tree an sdcard apk tap does nothing.
                            if (HomeActivity.treeDocument!=null){
                                selectedDocument = null;
                                findDocument(file, HomeActivity.treeDocument);
                                FileUtils.openDocumentFile(context, selectedDocument);
                            }
                        }
                    }
                });
                break;
        }
    }
    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (category) {
            case "document":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.documents_item_layout, parent, false);
                break;
            case "apk":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.apk_item_layout, parent, false);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + category);
        }

        return new DocumentViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Only the fields for the adapter's category are assigned; the other mode's fields stay null.
     */
    public class DocumentViewHolder extends RecyclerView.ViewHolder {
        ImageView  documentIcon,apkIcon;
        TextView documentTitle,apkTitle;
        ConstraintLayout  docLayout,apkLayout;
        public DocumentViewHolder(View itemView) {
            super(itemView);

            // init runs before the sizing calls, since they depend on it; sizes and margins are
            // given in LayoutScaler's own units.
            LayoutScaler.init(context);
            switch (category) {
                case "document":
                    docLayout = itemView.findViewById(R.id.doc_constrainlayout);
                    documentIcon = itemView.findViewById(R.id.document_icon);
                    documentTitle = itemView.findViewById(R.id.document_title);

                    LayoutScaler.setSize(docLayout, 310, 310);
                    LayoutScaler.setIconSize(context, documentIcon, 160, 160);
                    LayoutScaler.setMargins(documentIcon, 0, 30, 0, 0);
                    LayoutScaler.setMargins(documentTitle, 0, 30, 0, 10);
                    break;
                case "apk":
                    apkTitle = itemView.findViewById(R.id.apk_title);
                    apkIcon = itemView.findViewById(R.id.apk_icon);
                    apkLayout = itemView.findViewById(R.id.apk_constrainlayout);

                    LayoutScaler.setSize(apkLayout, 310, 310);
                    LayoutScaler.setSize(apkIcon, 130, 130);
                    LayoutScaler.setMargins(apkIcon, 0, 30, 0, 0);
                    LayoutScaler.setMargins(apkTitle, 0, 30, 0, 10);
                    break;
            }

        }
    }
}
