/*
 * Wraps the item_smb_share layout, a LinearLayout row with a MaterialCardView, file icon and
 * preview images, a share name text and a LinearLayout text container. Both inflate overloads pass
 * the root to bind. bind finds the five children in order and throws with the first missing id, so
 * a binding it returns has every field set.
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

public final class ItemSmbShareBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView fileIcon;

  @NonNull
  public final ImageView ivPreview;

  @NonNull
  public final MaterialCardView serverIconView;

  @NonNull
  public final TextView shareName;

  @NonNull
  public final LinearLayout textContainer;

  private ItemSmbShareBinding(@NonNull LinearLayout rootView, @NonNull ImageView fileIcon,
      @NonNull ImageView ivPreview, @NonNull MaterialCardView serverIconView,
      @NonNull TextView shareName, @NonNull LinearLayout textContainer) {
    this.rootView = rootView;
    this.fileIcon = fileIcon;
    this.ivPreview = ivPreview;
    this.serverIconView = serverIconView;
    this.shareName = shareName;
    this.textContainer = textContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSmbShareBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row is returned detached and without layout parameters derived from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSmbShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; attaching is done separately and throws at
    // addView when requested with a null parent.
    View root = inflater.inflate(R.layout.item_smb_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSmbShareBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    missingId: {
      // fileIcon, ivPreview, serverIconView and textContainer are the same ids that
      // ItemSmbServerBinding looks up. Each lookup only searches under the given root, so the
      // shared ids do not collide.
      id = R.id.fileIcon;
      ImageView fileIcon = ViewBindings.findChildViewById(rootView, id);
      if (fileIcon == null) {
        break missingId;
      }

      id = R.id.ivPreview;
      ImageView ivPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPreview == null) {
        break missingId;
      }

      id = R.id.serverIconView;
      MaterialCardView serverIconView = ViewBindings.findChildViewById(rootView, id);
      if (serverIconView == null) {
        break missingId;
      }

      id = R.id.shareName;
      TextView shareName = ViewBindings.findChildViewById(rootView, id);
      if (shareName == null) {
        break missingId;
      }

      id = R.id.textContainer;
      LinearLayout textContainer = ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      // The root cast throws ClassCastException when the bound view is not a LinearLayout.
      return new ItemSmbShareBinding((LinearLayout) rootView, fileIcon, ivPreview, serverIconView,
          shareName, textContainer);
    }
    // Only the first missing view in lookup order is named in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
