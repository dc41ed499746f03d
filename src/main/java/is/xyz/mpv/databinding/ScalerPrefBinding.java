/*
 * Binds the scaler_pref layout, a LinearLayout with a scaler text field that offers completions
 * and two parameter text fields. inflate creates the views from the layout and bind finds each
 * child by id, so callers read or fill in the scaler name and its two parameters through the
 * public fields.
 */
package is.xyz.mpv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import is.xyz.mpv.R;

public final class ScalerPrefBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText param1;

  @NonNull
  public final EditText param2;

  @NonNull
  public final AutoCompleteTextView scaler;

  private ScalerPrefBinding(@NonNull LinearLayout rootView, @NonNull EditText param1,
      @NonNull EditText param2, @NonNull AutoCompleteTextView scaler) {
    this.rootView = rootView;
    this.param1 = param1;
    this.param2 = param2;
    this.scaler = scaler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScalerPrefBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScalerPrefBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false so it returns the LinearLayout; attaching is done by hand below and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.scaler_pref, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScalerPrefBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run param1, param2, then scaler; the first null breaks out with id still holding
    // that view's id, so if both params are missing the exception names param1 only.
    missingId: {
      id = R.id.param1;
      EditText param1 = ViewBindings.findChildViewById(rootView, id);
      if (param1 == null) {
        break missingId;
      }

      id = R.id.param2;
      EditText param2 = ViewBindings.findChildViewById(rootView, id);
      if (param2 == null) {
        break missingId;
      }

      id = R.id.scaler;
      AutoCompleteTextView scaler = ViewBindings.findChildViewById(rootView, id);
      if (scaler == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new ScalerPrefBinding((LinearLayout) rootView, param1, param2, scaler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
