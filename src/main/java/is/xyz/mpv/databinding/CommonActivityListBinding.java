/*
 * Binds the list screen inflated from common_activity_list, which holds a RecyclerView,
 * empty-state views, two progress indicators, a floating action button and the toolbar include.
 * The inflate methods create the tree and bind resolves each of the nine ids beneath its root in
 * alphabetical order. bind throws on the first id it cannot find. The toolbar is kept as an
 * IncludeToolBarBinding.
 */
package is.xyz.mpv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import is.xyz.mpv.R;

public final class CommonActivityListBinding implements ViewBinding {
  /**
   * Private and returned by getRoot. bind casts the root to CoordinatorLayout, so the layout must
   * use that as its top element.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView emptyImageView;

  @NonNull
  public final LinearLayout emptyStateContainer;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final RecyclerView fileList;

  /**
   * A nested binding built from the include's root view, not a view itself.
   */
  @NonNull
  public final IncludeToolBarBinding layoutToolBar;

  @NonNull
  public final LinearProgressIndicator loadMoreProgress;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ExtendedFloatingActionButton rightBottomFab;

  @NonNull
  public final TextView subtitleTextView;

  /**
   * Reachable only from bind, after all nine views were found, so no field is ever null.
   */
  private CommonActivityListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView emptyImageView, @NonNull LinearLayout emptyStateContainer,
      @NonNull TextView emptyView, @NonNull RecyclerView fileList,
      @NonNull IncludeToolBarBinding layoutToolBar,
      @NonNull LinearProgressIndicator loadMoreProgress, @NonNull ProgressBar progressBar,
      @NonNull ExtendedFloatingActionButton rightBottomFab, @NonNull TextView subtitleTextView) {
    this.rootView = rootView;
    this.emptyImageView = emptyImageView;
    this.emptyStateContainer = emptyStateContainer;
    this.emptyView = emptyView;
    this.fileList = fileList;
    this.layoutToolBar = layoutToolBar;
    this.loadMoreProgress = loadMoreProgress;
    this.progressBar = progressBar;
    this.rightBottomFab = rightBottomFab;
    this.subtitleTextView = subtitleTextView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonActivityListBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so nothing is attached and the root's layout params are not resolved against
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonActivityListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so inflate returns the layout root. Attaching is then done by
    // hand, which requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.common_activity_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonActivityListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view for the error message.
    int id;
    // id is set before each search, so a break leaves it naming the missing view. For example, if
    // fileList and progressBar are both absent, only fileList is reported.
    missingId: {
      id = R.id.emptyImageView;
      ImageView emptyImageView = ViewBindings.findChildViewById(rootView, id);
      if (emptyImageView == null) {
        break missingId;
      }

      id = R.id.emptyStateContainer;
      LinearLayout emptyStateContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateContainer == null) {
        break missingId;
      }

      id = R.id.emptyView;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.fileList;
      RecyclerView fileList = ViewBindings.findChildViewById(rootView, id);
      if (fileList == null) {
        break missingId;
      }

      id = R.id.layout_tool_bar;
      View layoutToolBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutToolBar == null) {
        break missingId;
      }
      IncludeToolBarBinding binding_layoutToolBar = IncludeToolBarBinding.bind(layoutToolBar);

      id = R.id.loadMoreProgress;
      LinearProgressIndicator loadMoreProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadMoreProgress == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rightBottomFab;
      ExtendedFloatingActionButton rightBottomFab = ViewBindings.findChildViewById(rootView, id);
      if (rightBottomFab == null) {
        break missingId;
      }

      id = R.id.subtitleTextView;
      TextView subtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTextView == null) {
        break missingId;
      }

      // Runs only when every lookup found its view. The cast fails with ClassCastException if the
      // root is not a CoordinatorLayout.
      return new CommonActivityListBinding((CoordinatorLayout) rootView, emptyImageView,
          emptyStateContainer, emptyView, fileList, binding_layoutToolBar, loadMoreProgress,
          progressBar, rightBottomFab, subtitleTextView);
    }
    // Converts the id into a name of the form package:id/entry for the NullPointerException
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
