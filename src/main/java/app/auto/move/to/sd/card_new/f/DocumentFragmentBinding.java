/*
 * Binds the fragment_document layout and gives typed access to its two recycler views, its Lottie
 * animation view and its no-files text. The inflate overloads produce the tree, attach it only on
 * request, and call bind. bind fails fast on the first missing view with a NullPointerException
 * carrying that view's resource name.
 */
package app.auto.move.to.sd.card_new.f;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.auto.move.to.sd.card_new.R;

import com.airbnb.lottie.LottieAnimationView;

public final class DocumentFragmentBinding {
  /**
   * Outermost view of the layout, cast from the View passed to bind. A root of any other class
   * raises ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView folderRecyclerView;

  @NonNull
  public final LottieAnimationView lottieAnimationView;

  @NonNull
  public final TextView noFiles;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Instances exist only through bind, which calls this after confirming that every view is
   * non-null.
   */
  private DocumentFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView folderRecyclerView, @NonNull LottieAnimationView lottieAnimationView,
      @NonNull TextView noFiles, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.folderRecyclerView = folderRecyclerView;
    this.lottieAnimationView = lottieAnimationView;
    this.noFiles = noFiles;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DocumentFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocumentFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes the parent so layout params are built from it, but keeps attachToRoot false so that
    // inflate returns the layout root for bind.
    View root = inflater.inflate(R.layout.fragment_document, parent, false);
    if (attachToParent) {
      // Dereferences the parent, so attaching needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocumentFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.folder_recycler_view;
      RecyclerView folderRecyclerView = rootView.findViewById(id);
      if (folderRecyclerView == null) {
        break missingId;
      }

      id = R.id.lottie_animation_view;
      LottieAnimationView lottieAnimationView = rootView.findViewById(id);
      if (lottieAnimationView == null) {
        break missingId;
      }

      id = R.id.no_files;
      TextView noFiles = rootView.findViewById(id);
      if (noFiles == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      // Only reached when none of the four checks broke out.
      return new DocumentFragmentBinding((ConstraintLayout) rootView, folderRecyclerView,
          lottieAnimationView, noFiles, recyclerView);
    }
    // For example, if folder_recycler_view is missing, the very first check breaks out and the
    // message names folder_recycler_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
