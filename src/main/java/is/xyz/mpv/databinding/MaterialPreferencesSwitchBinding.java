/*
 * Wraps the material_preferences_switch layout, whose root is itself the switch, so getRoot and
 * switchWidget expose the same MaterialSwitch and no child lookup is done.
 */
package is.xyz.mpv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.materialswitch.MaterialSwitch;

import is.xyz.mpv.R;

public final class MaterialPreferencesSwitchBinding implements ViewBinding {
  @NonNull
  private final MaterialSwitch rootView;

  @NonNull
  public final MaterialSwitch switchWidget;

  private MaterialPreferencesSwitchBinding(@NonNull MaterialSwitch rootView,
      @NonNull MaterialSwitch switchWidget) {
    this.rootView = rootView;
    this.switchWidget = switchWidget;
  }

  @Override
  @NonNull
  public MaterialSwitch getRoot() {
    return rootView;
  }

  @NonNull
  public static MaterialPreferencesSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MaterialPreferencesSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the switch itself instead of parent; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.material_preferences_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MaterialPreferencesSwitchBinding bind(@NonNull View rootView) {
    // A null rootView fails here with the message rootView rather than later at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException for any root that is not a MaterialSwitch.
    MaterialSwitch switchWidget = (MaterialSwitch) rootView;

    return new MaterialPreferencesSwitchBinding((MaterialSwitch) rootView, switchWidget);
  }
}
