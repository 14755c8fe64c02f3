/*
 * Shows a grid of files of a single kind and opens a file when its card is tapped. The kind comes
 * only from the first file: onCreateViewHolder, the holder's arrangeItem and onBindViewHolder each
 * repeat the same MIME and extension tests on files.get(0), so every row shares one layout and one
 * binding branch. A tap shows a progress dialog and then opens the file in one of two ways. A path
 * containing emulated is opened directly; for a path containing sdcard, findDocument first
 * searches HomeActivity.treeDocument for a DocumentFile with the same name and leaves the match in
 * the shared selectedDocument field. The dialog is dismissed two seconds after the tap.
 */
package app.auto.move.to.sd.card_new.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.auto.move.to.sd.card_new.FileUtils;
import app.auto.move.to.sd.card_new.LayoutScaler;
import app.auto.move.to.sd.card_new.R;
import app.auto.move.to.sd.card_new.activity.HomeActivity;

import java.io.File;
import java.util.ArrayList;

public class NestedFileAdapter extends RecyclerView.Adapter<NestedFileAdapter.NestedViewHolder> {
    ArrayList<File> files;
    Context context;
    /**
     * Result slot for findDocument. Each click handler sets it to null, runs the search and then
     * reads it, so it only ever holds the latest search's result.
     */
    DocumentFile selectedDocument;

    public NestedFileAdapter(Context context, ArrayList<File> files) {
        this.context = context;
        this.files = files;
        Log.i("Constraints", "NestedAdapter: " + files);
    }

    // Searches the document tree recursively for an entry with the file's name
    private void findDocument(File selectedFile, DocumentFile tree) {
        // Matches by name only, anywhere in the tree, so the last matching entry visited wins.
        // Callers clear selectedDocument first, so it stays null when nothing matches.
        DocumentFile documentFiles[] = tree.listFiles();
        if (documentFiles != null) {
            for (int i = 0; i < documentFiles.length; i++) {
                if (documentFiles[i].isDirectory()) {
                    // A directory with the wanted name becomes the result and its contents are not
                    // searched. A directory with any other name is searched in turn, so the walk
                    // reaches every level below the root.
                    if (selectedFile.getName().equals(documentFiles[i].getName())) {
                        selectedDocument = documentFiles[i];
                    } else {
                        if (documentFiles[i] == null) {
                            return;
                        }
                        findDocument(selectedFile, documentFiles[i]);
                    }
                } else {
                    // Plain files are only compared by name, since there is nothing to descend
                    // into.
                    if (selectedFile.getName().equals(documentFiles[i].getName())) {
                        selectedDocument = documentFiles[i];
                    }
                }
            }
        }
    }


    @Override
    public NestedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        try {
            // viewType is ignored and the layout follows the first file's type. RecyclerView
            // creates no holders when getItemCount is 0, so files.get(0) runs only on a non-empty
            // list.
            String mimeType = FileUtils.getMimeType(files.get(0));
            Log.i("Constraints", "onCreateViewHolder: " + mimeType);
            String fileUri = Uri.fromFile(files.get(0)).toString();
            // getFileExtensionFromUrl returns the text after the last dot of the URI; for example,
            // a URI ending in app.apk gives apk.
            String extension = MimeTypeMap.getFileExtensionFromUrl(fileUri);
            // The tests run in order and the first match wins. Video is grouped with image, and
            // application/ogg becomes audio through the ogg test. arrangeItem and onBindViewHolder
            // repeat this chain, and all three copies must stay in step, or holders would be sized
            // or bound for a layout other than the one inflated here.
            if (mimeType.contains("image") || mimeType.contains("video")) {
                mimeType = "image";
            } else if (mimeType.contains("audio") || mimeType.contains("ogg")) {
                mimeType = "audio";
            } else if (mimeType.contains("msword")
                    || mimeType.contains("vnd.ms-word")
                    || mimeType.contains("vnd.ms-powerpoint")
                    || mimeType.contains("vnd.openxmlformats-officedocument.wordprocessingml")
                    || mimeType.contains("vnd.openxmlformats-officedocument.presentationml")
                    || mimeType.contains("vnd.openxmlformats-officedocument.spreadsheetml")
                    || mimeType.contains("pdf")
                    || mimeType.contains("text")
                    || mimeType.contains("zip")
                    ) {
                mimeType = "documents";
            } else if (extension.contains("apk")) {
                mimeType = "apk";
            }

            Log.i("Constraints", "onCreateViewHolder: " + mimeType);
            // A type that matches no test keeps its raw MIME string and gets the documents layout
            // here; arrangeItem and onBindViewHolder treat it as documents too.
            switch (mimeType) {
                // image covers both image and video MIME types.
                case "image":
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nested_layout, parent, false);
                    break;
                case "audio":
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_item_layout, parent, false);
                    break;
                case "apk":
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.apk_item_layout, parent, false);
                    break;
                default:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.documents_item_layout, parent, false);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            view = null;
        }
        return new NestedViewHolder(view);
    }

    public class NestedViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView, musicIcon, documentIcon, apkIcon;
        CardView musicCard, documentCard, apkCard;
        ConstraintLayout musicLayout, documentLayout, apkLayout;
        TextView musicName, musicTime, documentTitle, apkTitle;
        ProgressDialog progressDialog;

        public NestedViewHolder(View itemView) {
            super(itemView);

            // Every holder looks up the views of all four layouts, but only the ones in the
            // inflated layout are found. arrangeItem and onBindViewHolder then touch just the
            // views for the chosen kind.
            imageView = itemView.findViewById(R.id.imageview);

            musicCard = itemView.findViewById(R.id.music_layout);
            musicLayout = itemView.findViewById(R.id.music_constrainlayout);
            musicIcon = itemView.findViewById(R.id.music_ic);
            musicName = itemView.findViewById(R.id.music_name);
            musicTime = itemView.findViewById(R.id.music_time);

            documentCard = itemView.findViewById(R.id.document_layout);
            documentLayout = itemView.findViewById(R.id.doc_constrainlayout);
            documentIcon = itemView.findViewById(R.id.document_icon);
            documentTitle = itemView.findViewById(R.id.document_title);

            apkCard = itemView.findViewById(R.id.apk_layout);
            apkLayout = itemView.findViewById(R.id.apk_constrainlayout);
            apkIcon = itemView.findViewById(R.id.apk_icon);
            apkTitle = itemView.findViewById(R.id.apk_title);

            // Each holder gets its own dialog, built from the adapter's context; the click
            // handlers show it and then dismiss it after a delay.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please Wait...");

            // Sizing happens once per holder, at creation rather than on each bind. That is enough
            // here because every row shares the first file's kind.
            arrangeItem();
        }

        /**
         * Repeats the classification from onCreateViewHolder and sizes only that kind's views
         * through LayoutScaler, after calling init. Any exception stops the sizing where it
         * occurred and is printed.
         */
        private void arrangeItem() {
            try {
                LayoutScaler.init(context);
                String mimeType = FileUtils.getMimeType(files.get(0));
                String fileUri = Uri.fromFile(files.get(0)).toString();
                String extension = MimeTypeMap.getFileExtensionFromUrl(fileUri);
                if (mimeType.contains("image") || mimeType.contains("video")) {
                    mimeType = "image";
                } else if (mimeType.contains("audio") || mimeType.contains("ogg")) {
                    mimeType = "audio";
                } else if (mimeType.contains("msword")
                        || mimeType.contains("vnd.ms-word")
                        || mimeType.contains("vnd.ms-powerpoint")
                        || mimeType.contains("vnd.openxmlformats-officedocument.wordprocessingml")
                        || mimeType.contains("vnd.openxmlformats-officedocument.presentationml")
                        || mimeType.contains("vnd.openxmlformats-officedocument.spreadsheetml")
                        || mimeType.contains("pdf")
                        || mimeType.contains("text")
                        || mimeType.contains("zip")
                ) {
                    mimeType = "documents";
                } else if (extension.contains("apk")) {
                    mimeType = "apk";
                }

                switch (mimeType) {
                    case "image":
                        LayoutScaler.setSize(imageView, 310, 310);
                        break;
                    case "audio":
                        LayoutScaler.setSize(musicLayout, 310, 310);
                        LayoutScaler.setSize(musicIcon, 130, 130);
                        LayoutScaler.setMargins(musicIcon, 30, 30, 0, 0);
                        LayoutScaler.setMargins(musicName, 0, 8, 0, 0);
                        LayoutScaler.setMargins(musicTime, 0, 8, 0, 0);
                        break;
                    case "apk":
                        LayoutScaler.setSize(apkLayout, 310, 310);
                        LayoutScaler.setSize(apkIcon, 130, 130);
                        LayoutScaler.setMargins(apkIcon, 0, 30, 0, 0);
                        LayoutScaler.setMargins(apkTitle, 0, 30, 0, 10);

                        break;
                    case "documents":
                    default:
                        LayoutScaler.setSize(documentLayout, 310, 310);
                        LayoutScaler.setSize(documentIcon, 130, 130);
                        LayoutScaler.setMargins(documentIcon, 0, 30, 0, 0);
                        LayoutScaler.setMargins(documentTitle, 0, 30, 0, 10);

                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onBindViewHolder(NestedViewHolder holder, int position) {
        try {
            // The row's own file is the one that is loaded and opened, but the branch below is
            // chosen from files.get(0), just as the layout was.
            File file = files.get(position);
            // Example: if files.get(0) is a.mp3 with type audio/mpeg, every row binds the audio
            // card, so a b.pdf at position 3 shows as an audio card with b.pdf's name and size.
            String mimeType = FileUtils.getMimeType(files.get(0));
            String fileUri = Uri.fromFile(files.get(0)).toString();
            String extension = MimeTypeMap.getFileExtensionFromUrl(fileUri);

            if (mimeType.contains("image") || mimeType.contains("video")) {
                mimeType = "image";
            } else if (mimeType.contains("audio") || mimeType.contains("ogg")) {
                mimeType = "audio";
            } else if (mimeType.contains("msword")
                    || mimeType.contains("vnd.ms-word")
                    || mimeType.contains("vnd.ms-powerpoint")
                    || mimeType.contains("vnd.openxmlformats-officedocument.wordprocessingml")
                    || mimeType.contains("vnd.openxmlformats-officedocument.presentationml")
                    || mimeType.contains("vnd.openxmlformats-officedocument.spreadsheetml")
                    || mimeType.contains("pdf")
                    || mimeType.contains("text")
                    || mimeType.contains("zip")) {
                mimeType = "documents";
            } else if (extension.contains("apk")) {
                mimeType = "apk";
            }
            switch (mimeType) {
                case "image":
                    // Glide loads the row's file as a bitmap center-cropped into the image view;
                    // if loading fails, the music note drawable is shown instead.
                    Glide.with(context)
                            .asBitmap()
                            .load(file)
                            .centerCrop()
                            .error(R.drawable.ic_baseline_music_note_24)
                            .into(holder.imageView);

                    holder.imageView.setOnClickListener(new View.OnClickListener() {
                        private void dismissDelayed() {
                            // A Handler made with no arguments uses the looper of the current
                            // thread, here the main thread running onClick. dismiss therefore runs
                            // on the UI thread, whether or not opening the file worked.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    holder.progressDialog.dismiss();
                                }
                            }, 2000); // 2000ms delay ~ wait for a 2seconds auto cancel
                        }

                        @Override
                        public void onClick(View view) {
                            holder.progressDialog.show();
                            // Paths containing emulated are opened directly as Files, while paths
                            // containing sdcard are first resolved to a DocumentFile under
                            // HomeActivity.treeDocument. Any other path opens nothing, but the
                            // dialog still closes after the delay.
                            if (file.getPath().contains("emulated")) {
                                FileUtils.openFile(context, file);

                            } else if (file.getPath().contains("sdcard")) {
                                selectedDocument = null;
                                findDocument(file, HomeActivity.treeDocument);
                                // Here the document is opened only when the search found a match.
                                if (selectedDocument != null) {
                                    FileUtils.openDocument(context, selectedDocument);
                                }

                            }
                            dismissDelayed();
                        }
                    });
                    break;
                case "audio":
                    holder.musicName.setText(file.getName());
                    // musicTime is filled with the file size text from FileUtils.getSizeText.
                    holder.musicTime.setText(FileUtils.getSizeText(file));
                    // The whole music card takes the tap, so the listener is set on musicCard
                    // rather than on a single inner view.
                    holder.musicCard.setOnClickListener(new View.OnClickListener() {
                        private void dismissDelayed() {
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    holder.progressDialog.dismiss();
                                }
                            }, 2000); // 2000ms delay ~ wait for a 2seconds auto cancel
                        }

                        @Override
                        public void onClick(View view) {
                            holder.progressDialog.show();
                            if (file.getPath().contains("emulated")) {
                                FileUtils.openFile(context, file);

                            } else if (file.getPath().contains("sdcard")) {
                                selectedDocument = null;
                                findDocument(file, HomeActivity.treeDocument);
                                FileUtils.openDocument(context, selectedDocument);

                            }
                            dismissDelayed();
                        }
                    });
                    break;
                case "apk":
                    holder.apkTitle.setText(file.getName());
                    holder.apkCard.setOnClickListener(new View.OnClickListener() {
                        private void dismissDelayed() {
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    holder.progressDialog.dismiss();
                                }
                            }, 2000); // 2000ms delay ~ wait for a 2seconds auto cancel
                        }

                        @Override
                        public void onClick(View view) {
                            holder.progressDialog.show();
                            if (file.getPath().contains("emulated")) {
                                FileUtils.openFile(context, file);

                            } else if (file.getPath().contains("sdcard")) {
                                // The search runs only when a tree has been chosen. With no tree,
                                // the tap just shows the dialog and dismisses it after the delay.
                                DocumentFile documentFile = HomeActivity.treeDocument;
                                if (documentFile != null) {
                                    selectedDocument = null;
                                    findDocument(file, documentFile);
                                    FileUtils.openDocument(context, selectedDocument);

                                }

                            }
                            dismissDelayed();
                        }
                    });
                    break;
                case "documents":
                default:
                    // Documents show an icon resource chosen by FileUtils for the file's type
                    // rather than a preview; Glide loads it by resource id.
                    int icon = FileUtils.getIconResource(file);
                    Glide.with(context)
                            .asBitmap()
                            .load(icon)
                            .centerCrop()
                            .error(R.drawable.ic_baseline_music_note_24)
                            .into(holder.documentIcon);

                    holder.documentTitle.setText(file.getName());

                    holder.documentCard.setOnClickListener(new View.OnClickListener() {
                        private void dismissDelayed() {
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    holder.progressDialog.dismiss();
                                }
                            }, 2000); // 2000ms delay ~ wait for a 2seconds auto cancel
                        }

                        @Override
                        public void onClick(View view) {
                            holder.progressDialog.show();
                            if (file.getPath().contains("emulated")) {
                                FileUtils.openFile(context, file);

                            } else if (file.getPath().contains("sdcard")) {
                                selectedDocument = null;
                                findDocument(file, HomeActivity.treeDocument);
                                FileUtils.openDocument(context, selectedDocument);

                            }
                            dismissDelayed();
                        }
                    });
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public int getItemCount() {
        Log.i("Constraints", "getItemCount: " + files);
        // The list is read on every call, so after the caller changes files it must notify the
        // adapter. A count of zero means no holders are created or bound.
        return files.size();
    }
}
