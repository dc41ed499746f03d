/*
 * Wraps the interpolation_pref layout, a LinearLayout holding a MaterialSwitch and an
 * AutoCompleteTextView with id video_sync. The inflate overloads end in bind, which needs both
 * children and throws naming the first one that is absent.
 */
package is.xyz.mpv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.materialswitch.MaterialSwitch;

import is.xyz.mpv.R;

public final class InterpolationPrefBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialSwitch switch1;

  @NonNull
  public final AutoCompleteTextView videoSync;

  private InterpolationPrefBinding(@NonNull LinearLayout rootView, @NonNull MaterialSwitch switch1,
      @NonNull AutoCompleteTextView videoSync) {
    this.rootView = rootView;
    this.switch1 = switch1;
    this.videoSync = videoSync;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InterpolationPrefBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InterpolationPrefBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; attachToParent true with a null parent throws at
    // addView.
    View root = inflater.inflate(R.layout.interpolation_pref, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InterpolationPrefBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.switch1;
      MaterialSwitch switch1 = ViewBindings.findChildViewById(rootView, id);
      if (switch1 == null) {
        break missingId;
      }

      // The resource id video_sync maps to the Java field videoSync; the resource name keeps the
      // underscore.
      id = R.id.video_sync;
      AutoCompleteTextView videoSync = ViewBindings.findChildViewById(rootView, id);
      if (videoSync == null) {
        break missingId;
      }

      // Both lookups succeeded, but the root cast still throws ClassCastException if the bound
      // view is not a LinearLayout.
      return new InterpolationPrefBinding((LinearLayout) rootView, switch1, videoSync);
    }
    // If both switch1 and video_sync are missing, only switch1 is reported, because it is checked
    // first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
