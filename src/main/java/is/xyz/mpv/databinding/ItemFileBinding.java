/*
 * Wraps the item_file layout: a LinearLayout row with a file icon, a preview image, a name text,
 * an arrow image and a HorizontalButtonGroupView for details. Both inflate overloads hand the root
 * to bind. bind looks up the five children in order and throws naming the first one missing, so
 * every field of a binding it returns is non-null.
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

import is.xyz.mpv.HorizontalButtonGroupView;
import is.xyz.mpv.R;

public final class ItemFileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final HorizontalButtonGroupView fileDetails;

  @NonNull
  public final ImageView fileIcon;

  @NonNull
  public final TextView fileName;

  @NonNull
  public final ImageView ivPreview;

  private ItemFileBinding(@NonNull LinearLayout rootView, @NonNull ImageView arrow,
      @NonNull HorizontalButtonGroupView fileDetails, @NonNull ImageView fileIcon,
      @NonNull TextView fileName, @NonNull ImageView ivPreview) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.fileDetails = fileDetails;
    this.fileIcon = fileIcon;
    this.fileName = fileName;
    this.ivPreview = ivPreview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFileBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the row is returned detached and its layout parameters are not derived from
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets it supply layout parameters; attachToParent true with
    // a null parent throws at addView.
    View root = inflater.inflate(R.layout.item_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFileBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.arrow;
      ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.fileDetails;
      // The details view is typed as the app's HorizontalButtonGroupView, so a layout that
      // declares a different view class at this id fails with ClassCastException on assignment.
      HorizontalButtonGroupView fileDetails = ViewBindings.findChildViewById(rootView, id);
      if (fileDetails == null) {
        break missingId;
      }

      id = R.id.fileIcon;
      ImageView fileIcon = ViewBindings.findChildViewById(rootView, id);
      if (fileIcon == null) {
        break missingId;
      }

      id = R.id.fileName;
      TextView fileName = ViewBindings.findChildViewById(rootView, id);
      if (fileName == null) {
        break missingId;
      }

      id = R.id.ivPreview;
      ImageView ivPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPreview == null) {
        break missingId;
      }

      // The root cast throws ClassCastException when the bound view is not a LinearLayout.
      return new ItemFileBinding((LinearLayout) rootView, arrow, fileDetails, fileIcon, fileName,
          ivPreview);
    }
    // Only the first missing id is reported, following the lookup order above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
