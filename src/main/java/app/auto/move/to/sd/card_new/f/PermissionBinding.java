/*
 * Binds the activity_permission layout, whose root is a RapidConstraintLayout. Only the accept
 * text and the back button image are kept as fields. bind still requires six views: accept,
 * alert_text, back_btn, constrain, home_title and txtPermissionTitle. The first one missing raises
 * a NullPointerException naming it, and inflate feeds the inflated tree into bind.
 */
package app.auto.move.to.sd.card_new.f;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.auto.move.to.sd.card_new.R;

import com.fom.rapid.views.RapidConstraintLayout;

public final class PermissionBinding {
  /**
   * Root view, typed as RapidConstraintLayout. bind casts to that class, so a layout with another
   * root type fails with ClassCastException.
   */
  @NonNull
  private final RapidConstraintLayout rootView;

  @NonNull
  public final TextView accept;

  @NonNull
  public final ImageView backBtn;

  /**
   * Takes all six looked-up views but stores only accept and backBtn, so callers can reach the
   * other four only through getRoot.
   */
  private PermissionBinding(@NonNull RapidConstraintLayout rootView, @NonNull TextView accept,
      @NonNull TextView alertText, @NonNull ImageView backBtn, @NonNull ConstraintLayout constrain,
      @NonNull TextView homeTitle, @NonNull TextView txtPermissionTitle) {
    this.rootView = rootView;
    this.accept = accept;
    this.backBtn = backBtn;
  }

  @NonNull
  public RapidConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout root, even when a parent is
    // passed for layout params.
    View root = inflater.inflate(R.layout.activity_permission, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermissionBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.accept;
      TextView accept = rootView.findViewById(id);
      if (accept == null) {
        break missingId;
      }

      id = R.id.alert_text;
      TextView alertText = rootView.findViewById(id);
      if (alertText == null) {
        break missingId;
      }

      id = R.id.back_btn;
      ImageView backBtn = rootView.findViewById(id);
      if (backBtn == null) {
        break missingId;
      }

      // Typed as the plain ConstraintLayout here, separate from the RapidConstraintLayout root.
      id = R.id.constrain;
      ConstraintLayout constrain = rootView.findViewById(id);
      if (constrain == null) {
        break missingId;
      }

      id = R.id.home_title;
      TextView homeTitle = rootView.findViewById(id);
      if (homeTitle == null) {
        break missingId;
      }

      id = R.id.txtPermissionTitle;
      TextView txtPermissionTitle = rootView.findViewById(id);
      if (txtPermissionTitle == null) {
        break missingId;
      }

      // Runs only after all six views were found.
      return new PermissionBinding((RapidConstraintLayout) rootView, accept, alertText, backBtn,
          constrain, homeTitle, txtPermissionTitle);
    }
    // For example, if back_btn is absent, accept and alert_text pass, the third check breaks out,
    // and the message names back_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
