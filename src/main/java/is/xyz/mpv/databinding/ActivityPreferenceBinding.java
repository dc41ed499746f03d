/*
 * Gives the settings activity typed access to its toolbar, subtitle line and fragment container,
 * each found once by id in the inflated layout. The path runs from inflate to bind to the private
 * constructor. bind stops at the first missing id and throws, so a layout that only partly matches
 * never yields an instance.
 */
package is.xyz.mpv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import is.xyz.mpv.R;

/**
 * Binds activity_preference: the toolbar, the subtitle line and the container the preference
 * fragments are placed in.
 */
public final class ActivityPreferenceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The included toolbar layout, held as a nested binding.
   */
  @NonNull
  public final IncludeToolBarBinding layoutToolBar;

  @NonNull
  public final FrameLayout preferenceContainer;

  @NonNull
  public final TextView subtitleTextView;

  /**
   * Only bind calls this, once all three views have been found.
   */
  private ActivityPreferenceBinding(@NonNull LinearLayout rootView,
      @NonNull IncludeToolBarBinding layoutToolBar, @NonNull FrameLayout preferenceContainer,
      @NonNull TextView subtitleTextView) {
    this.rootView = rootView;
    this.layoutToolBar = layoutToolBar;
    this.preferenceContainer = preferenceContainer;
    this.subtitleTextView = subtitleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPreferenceBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attaching; layout_ attributes on the root then have
    // no effect.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreferenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the root comes back. parent only supplies layout params.
    View root = inflater.inflate(R.layout.activity_preference, parent, false);
    // With attachToParent true, the parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPreferenceBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.layout_tool_bar;
      // The include's root is found among rootView's children and then bound as its own
      // IncludeToolBarBinding, so the toolbar's views are reached through layoutToolBar.
      View layoutToolBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutToolBar == null) {
        break missingId;
      }
      IncludeToolBarBinding binding_layoutToolBar = IncludeToolBarBinding.bind(layoutToolBar);

      id = R.id.preference_container;
      // Searched among descendants only, like every lookup here; the root itself never matches.
      FrameLayout preferenceContainer = ViewBindings.findChildViewById(rootView, id);
      if (preferenceContainer == null) {
        break missingId;
      }

      id = R.id.subtitleTextView;
      TextView subtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTextView == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ActivityPreferenceBinding((LinearLayout) rootView, binding_layoutToolBar,
          preferenceContainer, subtitleTextView);
    }
    // id still holds the last one tried, so the message names the missing view, for example
    // package:id/subtitleTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
