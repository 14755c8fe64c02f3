/*
 * Wraps the view tree of the activity_all_folder layout and hands out its child views as typed
 * final fields. Both inflate overloads inflate the layout unattached, optionally add it to a
 * parent, and then call bind. bind looks up every required view by id in a fixed order and builds
 * the object only when all of them are found. Otherwise it throws a NullPointerException that
 * names the first id it could not find, so a caller gets either a fully filled holder or an
 * exception.
 */
package app.auto.move.to.sd.card_new.f;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.auto.move.to.sd.card_new.R;

public final class AllFolderBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bottomBar;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView imageBackBtn;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView imgApk;

  @NonNull
  public final ImageView imgAudio;

  @NonNull
  public final ImageView imgDocument;

  @NonNull
  public final ImageView imgImage;

  @NonNull
  public final ImageView imgVideo;

  @NonNull
  public final TextView title;

  private AllFolderBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView bottomBar,
      @NonNull FrameLayout container, @NonNull ImageView imageBackBtn, @NonNull ImageView imageView,
      @NonNull ImageView imgApk, @NonNull ImageView imgAudio, @NonNull ImageView imgDocument,
      @NonNull ImageView imgImage, @NonNull ImageView imgVideo, @NonNull LinearLayout linearLayout,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.container = container;
    this.imageBackBtn = imageBackBtn;
    this.imageView = imageView;
    this.imgApk = imgApk;
    this.imgAudio = imgAudio;
    this.imgDocument = imgDocument;
    this.imgImage = imgImage;
    this.imgVideo = imgVideo;
    this.title = title;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AllFolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AllFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A false attach flag makes inflate return the layout's own root rather than the parent. The
    // parent, when given, still supplies layout params, and bind always receives the layout root.
    View root = inflater.inflate(R.layout.activity_all_folder, parent, false);
    if (attachToParent) {
      // The parent is only dereferenced here, so attachToParent true needs a non-null parent or
      // the call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AllFolderBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.bottom_bar;
      ImageView bottomBar = rootView.findViewById(id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.image_back_btn;
      ImageView imageBackBtn = rootView.findViewById(id);
      if (imageBackBtn == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.img_apk;
      ImageView imgApk = rootView.findViewById(id);
      if (imgApk == null) {
        break missingId;
      }

      id = R.id.img_Audio;
      ImageView imgAudio = rootView.findViewById(id);
      if (imgAudio == null) {
        break missingId;
      }

      id = R.id.img_document;
      ImageView imgDocument = rootView.findViewById(id);
      if (imgDocument == null) {
        break missingId;
      }

      id = R.id.img_image;
      ImageView imgImage = rootView.findViewById(id);
      if (imgImage == null) {
        break missingId;
      }

      id = R.id.img_video;
      ImageView imgVideo = rootView.findViewById(id);
      if (imgVideo == null) {
        break missingId;
      }

      // The linear layout must also be present for bind to succeed, even though no field keeps it.
      id = R.id.linearLayout;
      LinearLayout linearLayout = rootView.findViewById(id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded.
      return new AllFolderBinding((ConstraintLayout) rootView, bottomBar, container, imageBackBtn,
          imageView, imgApk, imgAudio, imgDocument, imgImage, imgVideo, linearLayout, title);
    }
    // Turns the numeric id into its resource name for the message. For example, if bottom_bar is
    // found but container is not, id still holds R.id.container and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
