/*
 * Binds the dialog_input layout, whose root is itself an AppCompatEditText, so the binding wraps a
 * single view. inflate builds the tree and hands it to bind, which casts the root instead of
 * searching for children.
 */
package is.xyz.mpv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;

import is.xyz.mpv.R;

public final class DialogInputBinding implements ViewBinding {
  @NonNull
  private final AppCompatEditText rootView;

  /**
   * The same object as rootView, exposed under a second name.
   */
  @NonNull
  public final AppCompatEditText dialogInput;

  private DialogInputBinding(@NonNull AppCompatEditText rootView,
      @NonNull AppCompatEditText dialogInput) {
    this.rootView = rootView;
    this.dialogInput = dialogInput;
  }

  @Override
  @NonNull
  public AppCompatEditText getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInputBinding bind(@NonNull View rootView) {
    // With no child lookups, this check is the only guard against a null root. The casts below
    // throw ClassCastException if the root is another widget type.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    AppCompatEditText dialogInput = (AppCompatEditText) rootView;

    return new DialogInputBinding((AppCompatEditText) rootView, dialogInput);
  }
}
