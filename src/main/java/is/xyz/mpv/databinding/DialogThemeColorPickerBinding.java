/*
 * Binds the dialog_theme_color_picker layout, whose root is itself a RecyclerView, so a single
 * view serves as both root and colorGrid. bind casts the root instead of searching for children.
 */
package is.xyz.mpv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import is.xyz.mpv.R;

public final class DialogThemeColorPickerBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  /**
   * The same object as rootView, so adapter or layout-manager changes made through either name
   * affect the one view.
   */
  @NonNull
  public final RecyclerView colorGrid;

  private DialogThemeColorPickerBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView colorGrid) {
    this.rootView = rootView;
    this.colorGrid = colorGrid;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogThemeColorPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogThemeColorPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_theme_color_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogThemeColorPickerBinding bind(@NonNull View rootView) {
    // With no child lookups, this is the only guard against a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root of the given tree is not a RecyclerView.
    RecyclerView colorGrid = (RecyclerView) rootView;

    return new DialogThemeColorPickerBinding((RecyclerView) rootView, colorGrid);
  }
}
