/*
 * Wraps the item_smb_server layout, a ConstraintLayout row with a MaterialCardView, file icon and
 * preview images, server name and details texts, a LinearLayout text container and a menu
 * ImageButton. Both inflate overloads end in bind. bind resolves the seven children in a fixed
 * order and throws naming the first one missing, so a binding it returns never holds a null field.
 */
package is.xyz.mpv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import is.xyz.mpv.R;

public final class ItemSmbServerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView fileIcon;

  @NonNull
  public final ImageView ivPreview;

  @NonNull
  public final TextView serverDetails;

  @NonNull
  public final MaterialCardView serverIconView;

  @NonNull
  public final ImageButton serverMenuBtn;

  @NonNull
  public final TextView serverName;

  @NonNull
  public final LinearLayout textContainer;

  private ItemSmbServerBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView fileIcon,
      @NonNull ImageView ivPreview, @NonNull TextView serverDetails,
      @NonNull MaterialCardView serverIconView, @NonNull ImageButton serverMenuBtn,
      @NonNull TextView serverName, @NonNull LinearLayout textContainer) {
    this.rootView = rootView;
    this.fileIcon = fileIcon;
    this.ivPreview = ivPreview;
    this.serverDetails = serverDetails;
    this.serverIconView = serverIconView;
    this.serverMenuBtn = serverMenuBtn;
    this.serverName = serverName;
    this.textContainer = textContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSmbServerBinding inflate(@NonNull LayoutInflater inflater) {
    // This form inflates the row detached, with no layout parameters derived from a parent, for
    // callers that add it themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSmbServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the parent without attaching lets it shape the root's layout parameters. Attaching is
    // left to the check below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_smb_server, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSmbServerBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.fileIcon;
      // Lookups follow a fixed order. Reordering them changes which id is reported when several
      // views are missing, but not the result when all of them are present.
      ImageView fileIcon = ViewBindings.findChildViewById(rootView, id);
      if (fileIcon == null) {
        break missingId;
      }

      id = R.id.ivPreview;
      ImageView ivPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPreview == null) {
        break missingId;
      }

      id = R.id.serverDetails;
      TextView serverDetails = ViewBindings.findChildViewById(rootView, id);
      if (serverDetails == null) {
        break missingId;
      }

      id = R.id.serverIconView;
      MaterialCardView serverIconView = ViewBindings.findChildViewById(rootView, id);
      if (serverIconView == null) {
        break missingId;
      }

      id = R.id.serverMenuBtn;
      // serverMenuBtn must be an ImageButton; a plain ImageView at this id would throw
      // ClassCastException on assignment.
      ImageButton serverMenuBtn = ViewBindings.findChildViewById(rootView, id);
      if (serverMenuBtn == null) {
        break missingId;
      }

      id = R.id.serverName;
      TextView serverName = ViewBindings.findChildViewById(rootView, id);
      if (serverName == null) {
        break missingId;
      }

      id = R.id.textContainer;
      LinearLayout textContainer = ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      // All seven views were found; the root cast throws ClassCastException if the bound view is
      // not a ConstraintLayout.
      return new ItemSmbServerBinding((ConstraintLayout) rootView, fileIcon, ivPreview,
          serverDetails, serverIconView, serverMenuBtn, serverName, textContainer);
    }
    // getResourceName turns the numeric id of the failed lookup into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
