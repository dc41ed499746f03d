/*
 * Keeps the main screen's root and its two named children, the card grid and the theme button, as
 * fields found once by id. inflate builds the layout and calls bind; bind looks up both views,
 * stops at the first one absent with an exception naming it, then hands them to the private
 * constructor.
 */
package is.xyz.mpv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import is.xyz.mpv.R;

/**
 * Binds activity_main: the theme button and the grid of feature cards (a RecyclerView whose layout
 * sets a two-column GridLayoutManager).
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView featuresGrid;

  @NonNull
  public final MaterialButton themeToggle;

  /**
   * Reachable only through bind, which has already found both views, so the fields are non-null.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView featuresGrid,
      @NonNull MaterialButton themeToggle) {
    this.rootView = rootView;
    this.featuresGrid = featuresGrid;
    this.themeToggle = themeToggle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's own layout_ attributes are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the root comes back. parent only supplies layout params.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // Needs a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.featuresGrid;
      // Only descendants of rootView are searched; an id on the root itself would not be found.
      RecyclerView featuresGrid = ViewBindings.findChildViewById(rootView, id);
      if (featuresGrid == null) {
        break missingId;
      }

      id = R.id.themeToggle;
      MaterialButton themeToggle = ViewBindings.findChildViewById(rootView, id);
      if (themeToggle == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ActivityMainBinding((LinearLayout) rootView, featuresGrid, themeToggle);
    }
    // Example: a layout without themeToggle fails with its full resource name,
    // package:id/themeToggle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
