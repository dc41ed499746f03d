/*
 * Binds the WebDAV server settings screen inflated from activity_webdav_server_config, keeping
 * each view that has an id in a final field. The inflate methods build the tree and pass its root
 * to bind. bind searches beneath that root in alphabetical order of id and stops at the first id
 * it cannot find. The toolbar include is kept as an IncludeToolBarBinding. Because the constructor
 * is private and called only after every lookup succeeds, any instance has all fields set.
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

public final class ActivityWebdavServerConfigBinding implements ViewBinding {
  /**
   * Private and returned by getRoot. The root must be a CoordinatorLayout, because bind casts it
   * to that type.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout buttonsContainer;

  @NonNull
  public final View contentBackground;

  @NonNull
  public final MaterialCardView credentialsCard;

  /**
   * Holds a nested binding for the toolbar include, built by IncludeToolBarBinding.bind from the
   * include's root view.
   */
  @NonNull
  public final IncludeToolBarBinding layoutToolBar;

  @NonNull
  public final TextInputLayout nameLayout;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final MaterialButton saveBtn;

  @NonNull
  public final MaterialCardView serverDetailsCard;

  @NonNull
  public final TextView subtitleTextView;

  @NonNull
  public final MaterialButton testConnectionBtn;

  @NonNull
  public final TextInputLayout urlLayout;

  @NonNull
  public final TextInputLayout usernameLayout;

  /**
   * The four text fields use ids in snake case with a webdav_config_ prefix, for example
   * webdav_config_display_name, and are stored under camel-case names such as this one.
   */
  @NonNull
  public final TextInputEditText webdavConfigDisplayName;

  @NonNull
  public final TextInputEditText webdavConfigPassword;

  @NonNull
  public final TextInputEditText webdavConfigUrl;

  @NonNull
  public final TextInputEditText webdavConfigUsername;

  /**
   * Only bind calls this, and only once all seventeen views are known to be non-null. The argument
   * order matches the order of the lookups.
   */
  private ActivityWebdavServerConfigBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout buttonsContainer, @NonNull View contentBackground,
      @NonNull MaterialCardView credentialsCard, @NonNull IncludeToolBarBinding layoutToolBar,
      @NonNull TextInputLayout nameLayout, @NonNull NestedScrollView nestedScrollView,
      @NonNull TextInputLayout passwordLayout, @NonNull MaterialButton saveBtn,
      @NonNull MaterialCardView serverDetailsCard, @NonNull TextView subtitleTextView,
      @NonNull MaterialButton testConnectionBtn, @NonNull TextInputLayout urlLayout,
      @NonNull TextInputLayout usernameLayout, @NonNull TextInputEditText webdavConfigDisplayName,
      @NonNull TextInputEditText webdavConfigPassword, @NonNull TextInputEditText webdavConfigUrl,
      @NonNull TextInputEditText webdavConfigUsername) {
    this.rootView = rootView;
    this.buttonsContainer = buttonsContainer;
    this.contentBackground = contentBackground;
    this.credentialsCard = credentialsCard;
    this.layoutToolBar = layoutToolBar;
    this.nameLayout = nameLayout;
    this.nestedScrollView = nestedScrollView;
    this.passwordLayout = passwordLayout;
    this.saveBtn = saveBtn;
    this.serverDetailsCard = serverDetailsCard;
    this.subtitleTextView = subtitleTextView;
    this.testConnectionBtn = testConnectionBtn;
    this.urlLayout = urlLayout;
    this.usernameLayout = usernameLayout;
    this.webdavConfigDisplayName = webdavConfigDisplayName;
    this.webdavConfigPassword = webdavConfigPassword;
    this.webdavConfigUrl = webdavConfigUrl;
    this.webdavConfigUsername = webdavConfigUsername;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebdavServerConfigBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout params are not resolved against any container
    // and the tree stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebdavServerConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout's own root instead of the parent, and a
    // non-null parent still shapes the layout params. When attachToParent is true, the root is
    // added manually, so parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_webdav_server_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebdavServerConfigBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view for the error message.
    int id;
    // Each step stores its id before searching, so after a break the variable names the view that
    // was missing. Because the lookups run in alphabetical order of id, the four webdav_config_
    // fields come last. A missing webdav_config_url is therefore reported only if every earlier
    // view, including webdav_config_display_name and webdav_config_password, was found.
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

      // The include is located as a plain View under layout_tool_bar before being wrapped. If it
      // is absent, the error names the include's id, not any view inside it.
      id = R.id.layout_tool_bar;
      View layoutToolBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutToolBar == null) {
        break missingId;
      }
      IncludeToolBarBinding binding_layoutToolBar = IncludeToolBarBinding.bind(layoutToolBar);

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

      id = R.id.passwordLayout;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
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

      id = R.id.urlLayout;
      TextInputLayout urlLayout = ViewBindings.findChildViewById(rootView, id);
      if (urlLayout == null) {
        break missingId;
      }

      id = R.id.usernameLayout;
      TextInputLayout usernameLayout = ViewBindings.findChildViewById(rootView, id);
      if (usernameLayout == null) {
        break missingId;
      }

      id = R.id.webdav_config_display_name;
      TextInputEditText webdavConfigDisplayName = ViewBindings.findChildViewById(rootView, id);
      if (webdavConfigDisplayName == null) {
        break missingId;
      }

      id = R.id.webdav_config_password;
      TextInputEditText webdavConfigPassword = ViewBindings.findChildViewById(rootView, id);
      if (webdavConfigPassword == null) {
        break missingId;
      }

      id = R.id.webdav_config_url;
      TextInputEditText webdavConfigUrl = ViewBindings.findChildViewById(rootView, id);
      if (webdavConfigUrl == null) {
        break missingId;
      }

      id = R.id.webdav_config_username;
      TextInputEditText webdavConfigUsername = ViewBindings.findChildViewById(rootView, id);
      if (webdavConfigUsername == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded. The cast throws ClassCastException if the
      // layout's root is not a CoordinatorLayout.
      return new ActivityWebdavServerConfigBinding((CoordinatorLayout) rootView, buttonsContainer,
          contentBackground, credentialsCard, binding_layoutToolBar, nameLayout, nestedScrollView,
          passwordLayout, saveBtn, serverDetailsCard, subtitleTextView, testConnectionBtn,
          urlLayout, usernameLayout, webdavConfigDisplayName, webdavConfigPassword, webdavConfigUrl,
          webdavConfigUsername);
    }
    // The numeric id becomes a name of the form package:id/entry, for example ending in
    // id/webdav_config_url, and the failure is reported as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
