/*
 * Binds the fragment_apk layout: two recycler views, a Lottie animation view and a no-files text
 * view under a ConstraintLayout root. inflate inflates the layout and optionally attaches it, then
 * delegates to bind. bind resolves the four views in order and throws a NullPointerException
 * naming the first one it lacks.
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

public final class ApkFragmentBinding {
  /**
   * Top view of the layout. bind casts to ConstraintLayout, so any other root type fails with
   * ClassCastException.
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
   * Only bind calls this, once all four views are non-null.
   */
  private ApkFragmentBinding(@NonNull ConstraintLayout rootView,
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
  public static ApkFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ApkFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and adding the view by hand keeps the returned root as the layout
    // itself, which is the view bind expects.
    View root = inflater.inflate(R.layout.fragment_apk, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ApkFragmentBinding bind(@NonNull View rootView) {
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

      // Reached only when the label block finished without a break.
      return new ApkFragmentBinding((ConstraintLayout) rootView, folderRecyclerView,
          lottieAnimationView, noFiles, recyclerView);
    }
    // Maps the id back to its resource name so the exception text says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
