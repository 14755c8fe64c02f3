/*
 * Binds the fragment_image layout. It exposes a folder recycler view, a Lottie animation view, a
 * no-files text view and a main recycler view from a ConstraintLayout root. inflate inflates the
 * layout unattached, adds it to the parent if asked, and hands the root to bind. bind resolves the
 * views in order and throws a NullPointerException naming the first id not found.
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

public final class ImageFragmentBinding {
  /**
   * Top of the inflated tree, read via getRoot. The cast in bind requires a ConstraintLayout.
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
   * Only bind constructs this, once each lookup has returned a view.
   */
  private ImageFragmentBinding(@NonNull ConstraintLayout rootView,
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
  public static ImageFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root instead of the parent, so bind
    // always searches the right tree.
    View root = inflater.inflate(R.layout.fragment_image, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageFragmentBinding bind(@NonNull View rootView) {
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

      // Every required view was found, so construction can proceed.
      return new ImageFragmentBinding((ConstraintLayout) rootView, folderRecyclerView,
          lottieAnimationView, noFiles, recyclerView);
    }
    // For example, a layout lacking no_files passes the first two checks, breaks at the third, and
    // this reports no_files.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
