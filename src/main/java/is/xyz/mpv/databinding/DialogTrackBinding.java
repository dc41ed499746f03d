/*
 * Binds the dialog_track layout: a RelativeLayout root holding a TableRow, a RecyclerView and two
 * MaterialButtons, each found by id. Either inflate overload creates the tree and hands it to
 * bind. bind checks the four ids in a fixed order and constructs the binding only when all are
 * present, otherwise it throws with the resource name of the first missing one. The binding holds
 * references and configures nothing.
 */
package is.xyz.mpv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import is.xyz.mpv.R;

public final class DialogTrackBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A reference to the row itself. primaryBtn and secondaryBtn are separate fields, and this class
   * does not rely on them being inside it.
   */
  @NonNull
  public final TableRow buttonRow;

  @NonNull
  public final RecyclerView list;

  /**
   * Neither button has text or a click listener set by this class.
   */
  @NonNull
  public final MaterialButton primaryBtn;

  @NonNull
  public final MaterialButton secondaryBtn;

  private DialogTrackBinding(@NonNull RelativeLayout rootView, @NonNull TableRow buttonRow,
      @NonNull RecyclerView list, @NonNull MaterialButton primaryBtn,
      @NonNull MaterialButton secondaryBtn) {
    this.rootView = rootView;
    this.buttonRow = buttonRow;
    this.list = list;
    this.primaryBtn = primaryBtn;
    this.secondaryBtn = secondaryBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTrackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the layout root, not parent, is bound. When attachToParent is true,
    // parent must be non-null for addView below.
    View root = inflater.inflate(R.layout.dialog_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTrackBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      // Order matters for error reporting: buttonRow, list, primaryBtn, then secondaryBtn. For
      // example, with list and secondaryBtn both absent, the message names list.
      id = R.id.buttonRow;
      TableRow buttonRow = ViewBindings.findChildViewById(rootView, id);
      if (buttonRow == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.primaryBtn;
      MaterialButton primaryBtn = ViewBindings.findChildViewById(rootView, id);
      if (primaryBtn == null) {
        break missingId;
      }

      id = R.id.secondaryBtn;
      MaterialButton secondaryBtn = ViewBindings.findChildViewById(rootView, id);
      if (secondaryBtn == null) {
        break missingId;
      }

      // Runs only after all four lookups succeed. The root must be a RelativeLayout or this cast
      // throws ClassCastException.
      return new DialogTrackBinding((RelativeLayout) rootView, buttonRow, list, primaryBtn,
          secondaryBtn);
    }
    // id holds whichever of the four ids was being looked up when the break happened, and it is
    // turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
