package is.xyz.mpv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import is.xyz.mpv.R;

/**
 * Binds dialog_custom: a title, a container for the caller's view and the three buttons. The
 * neutral button starts GONE.
 */
public final class DialogCustomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout dialogContent;

  @NonNull
  public final MaterialButton dialogNegativeBtn;

  @NonNull
  public final MaterialButton dialogNeutralBtn;

  @NonNull
  public final MaterialButton dialogPositiveBtn;

  @NonNull
  public final TextView dialogTitle;

  private DialogCustomBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout dialogContent,
      @NonNull MaterialButton dialogNegativeBtn, @NonNull MaterialButton dialogNeutralBtn,
      @NonNull MaterialButton dialogPositiveBtn, @NonNull TextView dialogTitle) {
    this.rootView = rootView;
    this.dialogContent = dialogContent;
    this.dialogNegativeBtn = dialogNegativeBtn;
    this.dialogNeutralBtn = dialogNeutralBtn;
    this.dialogPositiveBtn = dialogPositiveBtn;
    this.dialogTitle = dialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCustomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the root comes back. parent only supplies layout params.
    View root = inflater.inflate(R.layout.dialog_custom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCustomBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.dialogContent;
      FrameLayout dialogContent = ViewBindings.findChildViewById(rootView, id);
      if (dialogContent == null) {
        break missingId;
      }

      id = R.id.dialogNegativeBtn;
      MaterialButton dialogNegativeBtn = ViewBindings.findChildViewById(rootView, id);
      if (dialogNegativeBtn == null) {
        break missingId;
      }

      id = R.id.dialogNeutralBtn;
      MaterialButton dialogNeutralBtn = ViewBindings.findChildViewById(rootView, id);
      if (dialogNeutralBtn == null) {
        break missingId;
      }

      id = R.id.dialogPositiveBtn;
      MaterialButton dialogPositiveBtn = ViewBindings.findChildViewById(rootView, id);
      if (dialogPositiveBtn == null) {
        break missingId;
      }

      id = R.id.dialogTitle;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new DialogCustomBinding((LinearLayout) rootView, dialogContent, dialogNegativeBtn,
          dialogNeutralBtn, dialogPositiveBtn, dialogTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
