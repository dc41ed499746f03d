/*
 * Binds the preference_theme_color layout, a card holding title and summary text plus a preview
 * area with a color view and a dynamic image. inflate creates the tree, then bind finds the five
 * children by id in a fixed order and hands them to the private constructor, throwing if any is
 * missing. Callers get the card through getRoot and update the preview and text through the public
 * fields.
 */
package is.xyz.mpv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import is.xyz.mpv.R;

public final class PreferenceThemeColorBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final View colorPreview;

  @NonNull
  public final ImageView dynamicPreview;

  @NonNull
  public final LinearLayout previewContainer;

  @NonNull
  public final TextView summary;

  @NonNull
  public final TextView title;

  private PreferenceThemeColorBinding(@NonNull MaterialCardView rootView,
      @NonNull View colorPreview, @NonNull ImageView dynamicPreview,
      @NonNull LinearLayout previewContainer, @NonNull TextView summary, @NonNull TextView title) {
    this.rootView = rootView;
    this.colorPreview = colorPreview;
    this.dynamicPreview = dynamicPreview;
    this.previewContainer = previewContainer;
    this.summary = summary;
    this.title = title;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceThemeColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceThemeColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the card itself; the later addView is the only attach,
    // so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.preference_theme_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceThemeColorBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup so that, after a break, getResourceName reports the
    // first view that was not found.
    missingId: {
      id = R.id.color_preview;
      View colorPreview = ViewBindings.findChildViewById(rootView, id);
      if (colorPreview == null) {
        break missingId;
      }

      id = R.id.dynamic_preview;
      ImageView dynamicPreview = ViewBindings.findChildViewById(rootView, id);
      if (dynamicPreview == null) {
        break missingId;
      }

      id = R.id.preview_container;
      LinearLayout previewContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }

      // Title and summary use the platform android ids rather than app ids, so a missing one is
      // reported under the android package name.
      id = android.R.id.summary;
      TextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }

      id = android.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; the cast throws ClassCastException if the
      // root is not a MaterialCardView.
      return new PreferenceThemeColorBinding((MaterialCardView) rootView, colorPreview,
          dynamicPreview, previewContainer, summary, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
