package is.xyz.mpv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import is.xyz.mpv.R;

/**
 * Binds dialog_decimal: one or two number fields, each between a minus and a plus button. The
 * labels and the second row start GONE.
 */
public final class DialogDecimalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnMinus;

  @NonNull
  public final MaterialButton btnMinus2;

  @NonNull
  public final MaterialButton btnPlus;

  @NonNull
  public final MaterialButton btnPlus2;

  @NonNull
  public final EditText editText;

  @NonNull
  public final EditText editText2;

  @NonNull
  public final TextView label1;

  @NonNull
  public final TextView label2;

  @NonNull
  public final LinearLayout rowSecondary;

  private DialogDecimalBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnMinus,
      @NonNull MaterialButton btnMinus2, @NonNull MaterialButton btnPlus,
      @NonNull MaterialButton btnPlus2, @NonNull EditText editText, @NonNull EditText editText2,
      @NonNull TextView label1, @NonNull TextView label2, @NonNull LinearLayout rowSecondary) {
    this.rootView = rootView;
    this.btnMinus = btnMinus;
    this.btnMinus2 = btnMinus2;
    this.btnPlus = btnPlus;
    this.btnPlus2 = btnPlus2;
    this.editText = editText;
    this.editText2 = editText2;
    this.label1 = label1;
    this.label2 = label2;
    this.rowSecondary = rowSecondary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDecimalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDecimalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the root comes back. parent only supplies layout params.
    View root = inflater.inflate(R.layout.dialog_decimal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDecimalBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.btnMinus;
      MaterialButton btnMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnMinus == null) {
        break missingId;
      }

      id = R.id.btnMinus2;
      MaterialButton btnMinus2 = ViewBindings.findChildViewById(rootView, id);
      if (btnMinus2 == null) {
        break missingId;
      }

      id = R.id.btnPlus;
      MaterialButton btnPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnPlus == null) {
        break missingId;
      }

      id = R.id.btnPlus2;
      MaterialButton btnPlus2 = ViewBindings.findChildViewById(rootView, id);
      if (btnPlus2 == null) {
        break missingId;
      }

      id = R.id.editText;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.editText2;
      EditText editText2 = ViewBindings.findChildViewById(rootView, id);
      if (editText2 == null) {
        break missingId;
      }

      id = R.id.label1;
      TextView label1 = ViewBindings.findChildViewById(rootView, id);
      if (label1 == null) {
        break missingId;
      }

      id = R.id.label2;
      TextView label2 = ViewBindings.findChildViewById(rootView, id);
      if (label2 == null) {
        break missingId;
      }

      id = R.id.rowSecondary;
      LinearLayout rowSecondary = ViewBindings.findChildViewById(rootView, id);
      if (rowSecondary == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new DialogDecimalBinding((LinearLayout) rootView, btnMinus, btnMinus2, btnPlus,
          btnPlus2, editText, editText2, label1, label2, rowSecondary);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
