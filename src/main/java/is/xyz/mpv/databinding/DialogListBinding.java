/*
 * Binds the dialog_list layout: a LinearLayout root holding one RecyclerView that is found by id.
 * inflate creates the tree and passes it to bind, which throws rather than return a binding with a
 * null list.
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

import is.xyz.mpv.R;

public final class DialogListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Located among the root's descendants, so it need not be a direct child of the LinearLayout.
   */
  @NonNull
  public final RecyclerView viewRecycler;

  private DialogListBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView viewRecycler) {
    this.rootView = rootView;
    this.viewRecycler = viewRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here. If attaching is requested, addView does it, so the layout root
    // is what reaches bind, and a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.dialog_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogListBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.view_recycler;
      RecyclerView viewRecycler = ViewBindings.findChildViewById(rootView, id);
      if (viewRecycler == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout. It runs only after the lookup has
      // succeeded.
      return new DialogListBinding((LinearLayout) rootView, viewRecycler);
    }
    // id still holds R.id.view_recycler, the only id checked, so the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
