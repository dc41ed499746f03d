/*
 * Wraps the include_tool_bar layout: a LinearLayout root with a title text and two image views,
 * toolbarBackBtn and topRightFab. Both inflate overloads end in bind. bind resolves the three
 * children in order and throws naming the first missing id, so any binding it returns has all
 * fields set.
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

import is.xyz.mpv.R;

public final class IncludeToolBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final ImageView toolbarBackBtn;

  @NonNull
  public final ImageView topRightFab;

  private IncludeToolBarBinding(@NonNull LinearLayout rootView, @NonNull TextView titleTextView,
      @NonNull ImageView toolbarBackBtn, @NonNull ImageView topRightFab) {
    this.rootView = rootView;
    this.titleTextView = titleTextView;
    this.toolbarBackBtn = toolbarBackBtn;
    this.topRightFab = topRightFab;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeToolBarBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given layout parameters derived from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeToolBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root the parent's layout parameters.
    // The explicit addView below attaches it only on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.include_tool_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeToolBarBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.toolbarBackBtn;
      ImageView toolbarBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBackBtn == null) {
        break missingId;
      }

      id = R.id.topRightFab;
      ImageView topRightFab = ViewBindings.findChildViewById(rootView, id);
      if (topRightFab == null) {
        break missingId;
      }

      // Even after every child was found, the root cast throws ClassCastException if bind received
      // a view that is not a LinearLayout.
      return new IncludeToolBarBinding((LinearLayout) rootView, titleTextView, toolbarBackBtn,
          topRightFab);
    }
    // id still names the lookup that failed, so the message points at that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
