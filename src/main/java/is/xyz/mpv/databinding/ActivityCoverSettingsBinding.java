/*
 * Holds direct references to the views of the cover settings screen, found once so callers use
 * fields instead of searching again. inflate creates the layout and hands its root to bind; bind
 * finds each required child in a fixed order and passes them all to the private constructor. The
 * resulting object never changes, and a layout lacking any of these ids fails in bind with an
 * exception naming the first one missing.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import is.xyz.mpv.R;

/**
 * Binds activity_cover_settings: the cover preview over its blurred background, the preset grid and
 * the card for a custom image.
 */
public final class ActivityCoverSettingsBinding implements ViewBinding {
  /**
   * The inflated root, kept private and exposed through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCardView customCoverCard;

  @NonNull
  public final TextView customCoverStatus;

  @NonNull
  public final ImageView customCoverThumbnail;

  /**
   * The included toolbar layout, held as a nested binding.
   */
  @NonNull
  public final IncludeToolBarBinding layoutToolBar;

  @NonNull
  public final RecyclerView presetsRecyclerView;

  @NonNull
  public final ImageView previewBackground;

  @NonNull
  public final ImageView previewCover;

  /**
   * Private: instances come only from bind, after every view has been found, so no field is ever
   * null.
   */
  private ActivityCoverSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView customCoverCard, @NonNull TextView customCoverStatus,
      @NonNull ImageView customCoverThumbnail, @NonNull IncludeToolBarBinding layoutToolBar,
      @NonNull RecyclerView presetsRecyclerView, @NonNull ImageView previewBackground,
      @NonNull ImageView previewCover) {
    this.rootView = rootView;
    this.customCoverCard = customCoverCard;
    this.customCoverStatus = customCoverStatus;
    this.customCoverThumbnail = customCoverThumbnail;
    this.layoutToolBar = layoutToolBar;
    this.presetsRecyclerView = presetsRecyclerView;
    this.previewBackground = previewBackground;
    this.previewCover = previewCover;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent, the root's layout_ attributes are ignored; pass a parent to the other
   * inflate to keep them.
   */
  @NonNull
  public static ActivityCoverSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCoverSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the root comes back. parent only supplies layout params.
    View root = inflater.inflate(R.layout.activity_cover_settings, parent, false);
    // attachToParent requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCoverSettingsBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    missingId: {
      // findChildViewById searches the root's descendants, not the root itself, so these ids must
      // be on child views.
      id = R.id.customCoverCard;
      MaterialCardView customCoverCard = ViewBindings.findChildViewById(rootView, id);
      if (customCoverCard == null) {
        break missingId;
      }

      id = R.id.customCoverStatus;
      TextView customCoverStatus = ViewBindings.findChildViewById(rootView, id);
      if (customCoverStatus == null) {
        break missingId;
      }

      id = R.id.customCoverThumbnail;
      ImageView customCoverThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (customCoverThumbnail == null) {
        break missingId;
      }

      id = R.id.layout_tool_bar;
      // The include is found as a plain View and then wrapped by IncludeToolBarBinding.bind, which
      // receives the include's root.
      View layoutToolBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutToolBar == null) {
        break missingId;
      }
      IncludeToolBarBinding binding_layoutToolBar = IncludeToolBarBinding.bind(layoutToolBar);

      id = R.id.presetsRecyclerView;
      RecyclerView presetsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (presetsRecyclerView == null) {
        break missingId;
      }

      id = R.id.previewBackground;
      ImageView previewBackground = ViewBindings.findChildViewById(rootView, id);
      if (previewBackground == null) {
        break missingId;
      }

      id = R.id.previewCover;
      ImageView previewCover = ViewBindings.findChildViewById(rootView, id);
      if (previewCover == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ActivityCoverSettingsBinding((LinearLayout) rootView, customCoverCard,
          customCoverStatus, customCoverThumbnail, binding_layoutToolBar, presetsRecyclerView,
          previewBackground, previewCover);
    }
    // getResourceName gives package:type/entry, so a missing preview cover reads "Missing required
    // view with ID: <package>:id/previewCover"; when several are missing, the first in check order
    // is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
