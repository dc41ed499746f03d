/*
 * Wraps the item_preset_cover layout, a MaterialCardView holding a cover image, a selection check
 * image, a selection mask view and an aspect ratio placeholder view. The root card is exposed
 * twice, through getRoot and through the cardView field. Inflation ends in bind, which resolves
 * the four children in order and throws with the first missing id.
 */
package is.xyz.mpv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import is.xyz.mpv.R;

public final class ItemPresetCoverBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final View aspectRatioPlaceholder;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final ImageView coverImageView;

  @NonNull
  public final ImageView selectionCheck;

  @NonNull
  public final View selectionMask;

  private ItemPresetCoverBinding(@NonNull MaterialCardView rootView,
      @NonNull View aspectRatioPlaceholder, @NonNull MaterialCardView cardView,
      @NonNull ImageView coverImageView, @NonNull ImageView selectionCheck,
      @NonNull View selectionMask) {
    this.rootView = rootView;
    this.aspectRatioPlaceholder = aspectRatioPlaceholder;
    this.cardView = cardView;
    this.coverImageView = coverImageView;
    this.selectionCheck = selectionCheck;
    this.selectionMask = selectionMask;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPresetCoverBinding inflate(@NonNull LayoutInflater inflater) {
    // This is detached inflation: with no parent, there are no container-derived layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPresetCoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; attachToParent true with a null parent throws at
    // addView.
    View root = inflater.inflate(R.layout.item_preset_cover, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPresetCoverBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.aspectRatioPlaceholder;
      // The field is typed as plain View, so any view class declared at this id is accepted.
      View aspectRatioPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (aspectRatioPlaceholder == null) {
        break missingId;
      }

      // cardView is the root itself, so id is not updated and this step cannot report a missing
      // view. A root that is not a MaterialCardView throws ClassCastException here, before the
      // later lookups.
      MaterialCardView cardView = (MaterialCardView) rootView;

      id = R.id.coverImageView;
      ImageView coverImageView = ViewBindings.findChildViewById(rootView, id);
      if (coverImageView == null) {
        break missingId;
      }

      id = R.id.selectionCheck;
      ImageView selectionCheck = ViewBindings.findChildViewById(rootView, id);
      if (selectionCheck == null) {
        break missingId;
      }

      id = R.id.selectionMask;
      // Like aspectRatioPlaceholder, the mask is typed as plain View, so only its presence is
      // checked.
      View selectionMask = ViewBindings.findChildViewById(rootView, id);
      if (selectionMask == null) {
        break missingId;
      }

      return new ItemPresetCoverBinding((MaterialCardView) rootView, aspectRatioPlaceholder,
          cardView, coverImageView, selectionCheck, selectionMask);
    }
    // id names the first lookup that failed; cardView can never be reported because it is not
    // looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
