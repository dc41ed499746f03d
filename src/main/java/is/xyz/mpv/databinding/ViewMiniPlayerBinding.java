/*
 * Binds the view_mini_player layout, a FrameLayout that holds a cover image, a play/pause button,
 * a progress bar and a title. inflate creates the tree and bind collects the four children by id.
 * The root is exposed twice, as getRoot and as globalMiniPlayer, both the same FrameLayout.
 * Callers drive the mini player through these fields, for example setting the title text or the
 * progress value.
 */
package is.xyz.mpv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import is.xyz.mpv.R;

public final class ViewMiniPlayerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout globalMiniPlayer;

  @NonNull
  public final ImageView miniPlayerCover;

  @NonNull
  public final ImageButton miniPlayerPlayPause;

  @NonNull
  public final ProgressBar miniPlayerProgress;

  @NonNull
  public final TextView miniPlayerTitle;

  private ViewMiniPlayerBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout globalMiniPlayer, @NonNull ImageView miniPlayerCover,
      @NonNull ImageButton miniPlayerPlayPause, @NonNull ProgressBar miniPlayerProgress,
      @NonNull TextView miniPlayerTitle) {
    this.rootView = rootView;
    this.globalMiniPlayer = globalMiniPlayer;
    this.miniPlayerCover = miniPlayerCover;
    this.miniPlayerPlayPause = miniPlayerPlayPause;
    this.miniPlayerProgress = miniPlayerProgress;
    this.miniPlayerTitle = miniPlayerTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMiniPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMiniPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the FrameLayout itself; parent is used for layout params and must be
    // non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.view_mini_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMiniPlayerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root view itself is the mini player container.
      FrameLayout globalMiniPlayer = (FrameLayout) rootView;

      // The root cast above runs before any lookup, so a root that is not a FrameLayout throws
      // ClassCastException before missing children are checked.
      id = R.id.mini_player_cover;
      ImageView miniPlayerCover = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerCover == null) {
        break missingId;
      }

      // Each lookup sets id first; if the play/pause button is missing, id still holds
      // mini_player_play_pause when the break reaches the message below.
      id = R.id.mini_player_play_pause;
      ImageButton miniPlayerPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerPlayPause == null) {
        break missingId;
      }

      id = R.id.mini_player_progress;
      ProgressBar miniPlayerProgress = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerProgress == null) {
        break missingId;
      }

      id = R.id.mini_player_title;
      TextView miniPlayerTitle = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerTitle == null) {
        break missingId;
      }

      return new ViewMiniPlayerBinding((FrameLayout) rootView, globalMiniPlayer, miniPlayerCover,
          miniPlayerPlayPause, miniPlayerProgress, miniPlayerTitle);
    }
    // getResourceName maps the failing int id to its resource name, so the message is the fixed
    // prefix followed by the package, type and entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
