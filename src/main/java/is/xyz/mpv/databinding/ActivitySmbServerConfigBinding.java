/*
 * Binds the server settings screen inflated from activity_smb_server_config: each view with an id
 * is looked up once and kept in a final field, so callers reach it without further searches. Both
 * inflate methods build the view tree and hand its root to bind. bind looks the views up beneath
 * that root in a fixed order and stops at the first one it cannot find. The toolbar include is
 * stored as its own IncludeToolBarBinding rather than as a raw view. Instances come only from
 * bind, so every object that exists has all of its fields set.
 */
package is.xyz.mpv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import is.xyz.mpv.R;

public final class ActivitySmbServerConfigBinding implements ViewBinding {
  /**
   * Private and handed out through getRoot. bind casts the inflated root to CoordinatorLayout, so
   * the layout's top element must be of that type.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout buttonsContainer;

  @NonNull
  public final View contentBackground;

  @NonNull
  public final MaterialCardView credentialsCard;

  @NonNull
  public final TextInputEditText domainEdit;

  @NonNull
  public final TextInputLayout domainLayout;

  @NonNull
  public final TextInputEditText hostnameEdit;

  @NonNull
  public final TextInputLayout hostnameLayout;

  /**
   * A nested binding for the included toolbar, not a view. bind passes the include's root to
   * IncludeToolBarBinding.bind and stores the result here.
   */
  @NonNull
  public final IncludeToolBarBinding layoutToolBar;

  @NonNull
  public final TextInputEditText nameEdit;

  @NonNull
  public final TextInputLayout nameLayout;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final TextInputEditText passwordEdit;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final TextInputEditText portEdit;

  @NonNull
  public final TextInputLayout portLayout;

  @NonNull
  public final MaterialButton saveBtn;

  @NonNull
  public final MaterialCardView serverDetailsCard;

  @NonNull
  public final TextView subtitleTextView;

  @NonNull
  public final MaterialButton testConnectionBtn;

  @NonNull
  public final TextInputEditText usernameEdit;

  @NonNull
  public final TextInputLayout usernameLayout;

  /**
   * Private, so bind is the only way to create an instance, and bind calls it only after every
   * argument was found non-null. The parameters follow the same alphabetical order in which bind
   * performs its lookups.
   */
  private ActivitySmbServerConfigBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout buttonsContainer, @NonNull View contentBackground,
      @NonNull MaterialCardView credentialsCard, @NonNull TextInputEditText domainEdit,
      @NonNull TextInputLayout domainLayout, @NonNull TextInputEditText hostnameEdit,
      @NonNull TextInputLayout hostnameLayout, @NonNull IncludeToolBarBinding layoutToolBar,
      @NonNull TextInputEditText nameEdit, @NonNull TextInputLayout nameLayout,
      @NonNull NestedScrollView nestedScrollView, @NonNull TextInputEditText passwordEdit,
      @NonNull TextInputLayout passwordLayout, @NonNull TextInputEditText portEdit,
      @NonNull TextInputLayout portLayout, @NonNull MaterialButton saveBtn,
      @NonNull MaterialCardView serverDetailsCard, @NonNull TextView subtitleTextView,
      @NonNull MaterialButton testConnectionBtn, @NonNull TextInputEditText usernameEdit,
      @NonNull TextInputLayout usernameLayout) {
    this.rootView = rootView;
    this.buttonsContainer = buttonsContainer;
    this.contentBackground = contentBackground;
    this.credentialsCard = credentialsCard;
    this.domainEdit = domainEdit;
    this.domainLayout = domainLayout;
    this.hostnameEdit = hostnameEdit;
    this.hostnameLayout = hostnameLayout;
    this.layoutToolBar = layoutToolBar;
    this.nameEdit = nameEdit;
    this.nameLayout = nameLayout;
    this.nestedScrollView = nestedScrollView;
    this.passwordEdit = passwordEdit;
    this.passwordLayout = passwordLayout;
    this.portEdit = portEdit;
    this.portLayout = portLayout;
    this.saveBtn = saveBtn;
    this.serverDetailsCard = serverDetailsCard;
    this.subtitleTextView = subtitleTextView;
    this.testConnectionBtn = testConnectionBtn;
    this.usernameEdit = usernameEdit;
    this.usernameLayout = usernameLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the CoordinatorLayout that bind received, which is the top of the inflated tree.
    return rootView;
  }

  @NonNull
  public static ActivitySmbServerConfigBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout params from the XML are not resolved against
    // any container, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySmbServerConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root and not the
    // parent, while a non-null parent still supplies the layout params. Attaching is then done by
    // hand. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_smb_server_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySmbServerConfigBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view for the error message.
    int id;
    // Each step assigns id before it searches, so after a break the variable holds exactly the
    // view that was not found. For example, if portEdit and saveBtn are both absent, the break
    // happens at portEdit and saveBtn is never checked.
    missingId: {
      id = R.id.buttonsContainer;
      LinearLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.contentBackground;
      View contentBackground = ViewBindings.findChildViewById(rootView, id);
      if (contentBackground == null) {
        break missingId;
      }

      id = R.id.credentialsCard;
      MaterialCardView credentialsCard = ViewBindings.findChildViewById(rootView, id);
      if (credentialsCard == null) {
        break missingId;
      }

      id = R.id.domainEdit;
      TextInputEditText domainEdit = ViewBindings.findChildViewById(rootView, id);
      if (domainEdit == null) {
        break missingId;
      }

      id = R.id.domainLayout;
      TextInputLayout domainLayout = ViewBindings.findChildViewById(rootView, id);
      if (domainLayout == null) {
        break missingId;
      }

      id = R.id.hostnameEdit;
      TextInputEditText hostnameEdit = ViewBindings.findChildViewById(rootView, id);
      if (hostnameEdit == null) {
        break missingId;
      }

      id = R.id.hostnameLayout;
      TextInputLayout hostnameLayout = ViewBindings.findChildViewById(rootView, id);
      if (hostnameLayout == null) {
        break missingId;
      }

      // The include is found by its own id, layout_tool_bar, and only then turned into a binding.
      // If the include itself is absent, the error names layout_tool_bar rather than any view
      // inside it.
      id = R.id.layout_tool_bar;
      View layoutToolBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutToolBar == null) {
        break missingId;
      }
      IncludeToolBarBinding binding_layoutToolBar = IncludeToolBarBinding.bind(layoutToolBar);

      id = R.id.nameEdit;
      TextInputEditText nameEdit = ViewBindings.findChildViewById(rootView, id);
      if (nameEdit == null) {
        break missingId;
      }

      id = R.id.nameLayout;
      TextInputLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.nestedScrollView;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.passwordEdit;
      TextInputEditText passwordEdit = ViewBindings.findChildViewById(rootView, id);
      if (passwordEdit == null) {
        break missingId;
      }

      id = R.id.passwordLayout;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.portEdit;
      TextInputEditText portEdit = ViewBindings.findChildViewById(rootView, id);
      if (portEdit == null) {
        break missingId;
      }

      id = R.id.portLayout;
      TextInputLayout portLayout = ViewBindings.findChildViewById(rootView, id);
      if (portLayout == null) {
        break missingId;
      }

      id = R.id.saveBtn;
      MaterialButton saveBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      id = R.id.serverDetailsCard;
      MaterialCardView serverDetailsCard = ViewBindings.findChildViewById(rootView, id);
      if (serverDetailsCard == null) {
        break missingId;
      }

      id = R.id.subtitleTextView;
      TextView subtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTextView == null) {
        break missingId;
      }

      id = R.id.testConnectionBtn;
      MaterialButton testConnectionBtn = ViewBindings.findChildViewById(rootView, id);
      if (testConnectionBtn == null) {
        break missingId;
      }

      id = R.id.usernameEdit;
      TextInputEditText usernameEdit = ViewBindings.findChildViewById(rootView, id);
      if (usernameEdit == null) {
        break missingId;
      }

      id = R.id.usernameLayout;
      TextInputLayout usernameLayout = ViewBindings.findChildViewById(rootView, id);
      if (usernameLayout == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups succeeded. The cast throws ClassCastException if
      // the root is not a CoordinatorLayout.
      return new ActivitySmbServerConfigBinding((CoordinatorLayout) rootView, buttonsContainer,
          contentBackground, credentialsCard, domainEdit, domainLayout, hostnameEdit,
          hostnameLayout, binding_layoutToolBar, nameEdit, nameLayout, nestedScrollView,
          passwordEdit, passwordLayout, portEdit, portLayout, saveBtn, serverDetailsCard,
          subtitleTextView, testConnectionBtn, usernameEdit, usernameLayout);
    }
    // getResourceName turns the numeric id into a readable name of the form package:id/entry, so
    // the message ends in, for example, id/saveBtn. The failure is raised as a
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
