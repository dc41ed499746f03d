/*
 * Binds the item_theme_color layout. inflate builds the view tree, and bind finds the color dot,
 * the dynamic dot and the selected check by id, throwing if any one is absent. Callers change
 * those views through the public fields.
 */
package is.xyz.mpv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import is.xyz.mpv.R;

public final class ItemThemeColorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View colorDot;

  @NonNull
  public final ImageView dynamicDot;

  @NonNull
  public final ImageView selectedCheck;

  private ItemThemeColorBinding(@NonNull FrameLayout rootView, @NonNull View colorDot,
      @NonNull ImageView dynamicDot, @NonNull ImageView selectedCheck) {
    this.rootView = rootView;
    this.colorDot = colorDot;
    this.dynamicDot = dynamicDot;
    this.selectedCheck = selectedCheck;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemThemeColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemThemeColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the inflated root rather than parent, while parent
    // still supplies layout params; the addView below is the only attach, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_theme_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemThemeColorBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so after a break it names the first missing view; if
    // dynamic_dot is absent, the message names it and the colorDot already found is dropped.
    missingId: {
      id = R.id.color_dot;
      View colorDot = ViewBindings.findChildViewById(rootView, id);
      if (colorDot == null) {
        break missingId;
      }

      id = R.id.dynamic_dot;
      ImageView dynamicDot = ViewBindings.findChildViewById(rootView, id);
      if (dynamicDot == null) {
        break missingId;
      }

      id = R.id.selected_check;
      ImageView selectedCheck = ViewBindings.findChildViewById(rootView, id);
      if (selectedCheck == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a FrameLayout.
      return new ItemThemeColorBinding((FrameLayout) rootView, colorDot, dynamicDot,
          selectedCheck);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
