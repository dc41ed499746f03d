/*
 * Wraps the fragment_filepicker_choice layout, a ConstraintLayout root with a message text, a
 * LinearLayout container and three cards, each exposed as a typed field. The inflate overloads
 * inflate the layout and pass its root to bind. bind looks up every required child by id and fails
 * fast if one is absent, so a binding it returns never holds a null view.
 */
package is.xyz.mpv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import is.xyz.mpv.R;

public final class FragmentFilepickerChoiceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout cardsContainer;

  @NonNull
  public final MaterialCardView docCard;

  @NonNull
  public final MaterialCardView fileCard;

  @NonNull
  public final TextView message;

  @NonNull
  public final MaterialCardView urlCard;

  private FragmentFilepickerChoiceBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout cardsContainer, @NonNull MaterialCardView docCard,
      @NonNull MaterialCardView fileCard, @NonNull TextView message,
      @NonNull MaterialCardView urlCard) {
    this.rootView = rootView;
    this.cardsContainer = cardsContainer;
    this.docCard = docCard;
    this.fileCard = fileCard;
    this.message = message;
    this.urlCard = urlCard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFilepickerChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is not attached and gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFilepickerChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the inflater can build the root's layout parameters. Attaching
    // happens separately below, and asking for it with a null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_filepicker_choice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFilepickerChoiceBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.cardsContainer;
      LinearLayout cardsContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardsContainer == null) {
        break missingId;
      }

      id = R.id.docCard;
      MaterialCardView docCard = ViewBindings.findChildViewById(rootView, id);
      if (docCard == null) {
        break missingId;
      }

      id = R.id.fileCard;
      MaterialCardView fileCard = ViewBindings.findChildViewById(rootView, id);
      if (fileCard == null) {
        break missingId;
      }

      // The message view is found by the platform id android.R.id.message rather than an app id,
      // so the layout must declare it with that id.
      id = android.R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.urlCard;
      MaterialCardView urlCard = ViewBindings.findChildViewById(rootView, id);
      if (urlCard == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed; the root cast throws ClassCastException if the
      // view given to bind is not a ConstraintLayout.
      return new FragmentFilepickerChoiceBinding((ConstraintLayout) rootView, cardsContainer,
          docCard, fileCard, message, urlCard);
    }
    // id holds whichever lookup failed first, so only that view is named; any later missing views
    // go unreported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
