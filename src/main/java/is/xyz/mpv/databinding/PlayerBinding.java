/*
 * Binds the player screen's view tree to typed fields so that callers reach each view directly,
 * without doing their own lookups. Either inflate call builds the tree from R.layout.player and
 * passes its root to bind. bind looks up every required id under that root, one after another, and
 * builds a PlayerBinding only when every lookup succeeds. The first id that cannot be found stops
 * the search and is reported by its resource name in a NullPointerException, so a partly filled
 * binding is never returned. Once built, the binding does not change: every field is final and set
 * once by the private constructor, and getRoot returns the DrawerLayout at the top of the tree.
 */
package is.xyz.mpv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.slider.Slider;

import is.xyz.mpv.MPVVideoContainer;
import is.xyz.mpv.MPVView;
import is.xyz.mpv.R;

/**
 * Holds one reference for each bound view plus the root, and no other state. It sets no listeners,
 * values or visibility on the views it holds; all of that is left to whoever uses the binding.
 * Instances come only from bind, because the constructor is private.
 */
public final class PlayerBinding implements ViewBinding {
  /**
   * The root of the bound tree. bind casts it to DrawerLayout after the lookups that come before
   * that cast, so a root of another class fails with ClassCastException unless an earlier id has
   * already been reported as absent.
   */
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Like every public view field below, this is final, set once by the constructor, and never null
   * in a built binding, because bind rejects every null lookup. The declared type is the class the
   * view under this id must have, or a subclass of it.
   */
  @NonNull
  public final MaterialButton abBtn;

  @NonNull
  public final MaterialButton advancedBtn;

  @NonNull
  public final MaterialButton aspectRatioBtn;

  @NonNull
  public final TextView audioArtistTextView;

  @NonNull
  public final ImageView audioBackgroundBlurView;

  @NonNull
  public final ShapeableImageView audioCoverView;

  @NonNull
  public final LinearLayout audioEntryItem;

  @NonNull
  public final LinearLayout audioFlatContainer;

  @NonNull
  public final LinearLayout audioParamHud;

  @NonNull
  public final TextView audioTitleTextView;

  @NonNull
  public final LinearLayout audioTrackInfo;

  @NonNull
  public final LinearLayout audioTrackItem;

  @NonNull
  public final LinearLayout audioTrackItemFlat;

  @NonNull
  public final MaterialButton backBtn;

  @NonNull
  public final MaterialButton backgroundBtn;

  @NonNull
  public final MaterialButton btnAudioBack;

  @NonNull
  public final MaterialButton btnBackToMenu;

  @NonNull
  public final MaterialButton btnChapterStatsBack;

  @NonNull
  public final MaterialButton btnResetAudioDelay;

  @NonNull
  public final MaterialButton btnResetAudioDelayFlat;

  @NonNull
  public final MaterialButton btnResetBrightness;

  @NonNull
  public final MaterialButton btnResetContrast;

  @NonNull
  public final MaterialButton btnResetGamma;

  @NonNull
  public final MaterialButton btnResetHue;

  @NonNull
  public final MaterialButton btnResetSaturation;

  @NonNull
  public final MaterialButton btnResetSharpness;

  @NonNull
  public final MaterialButton btnResetSubDelay;

  @NonNull
  public final MaterialButton btnResetVideoParams;

  @NonNull
  public final MaterialButton btnSubtitleBack;

  @NonNull
  public final MaterialCardView cardChapterNavigation;

  @NonNull
  public final MaterialCardView cardMediaSpec;

  @NonNull
  public final LinearLayout chapterItem;

  @NonNull
  public final LinearLayout chapterNext;

  @NonNull
  public final LinearLayout chapterPre;

  @NonNull
  public final LinearLayout chapterStatsEntryItem;

  @NonNull
  public final LinearLayout chapterStatsHud;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final LinearLayout controlsButtonGroup;

  @NonNull
  public final LinearLayout controlsSeekbarGroup;

  @NonNull
  public final MaterialButton cycleDecoderBtn;

  @NonNull
  public final MaterialButton cycleSpeedBtn;

  /**
   * Same object as rootView and as the result of getRoot(). bind fills it by casting the root, not
   * by an id lookup, because the child search it uses never returns the root itself.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final LinearLayout equalizerItem;

  @NonNull
  public final LinearLayout equalizerItemFlat;

  @NonNull
  public final LinearLayout externalAudioFile;

  @NonNull
  public final LinearLayout externalAudioFileFlat;

  @NonNull
  public final LinearLayout externalAudioUrl;

  @NonNull
  public final LinearLayout externalAudioUrlFlat;

  @NonNull
  public final LinearLayout externalSubFile;

  @NonNull
  public final LinearLayout externalSubUrl;

  @NonNull
  public final TextView fileNameTextView;

  @NonNull
  public final TextView gestureTextView;

  @NonNull
  public final MaterialButton leftLockZoomBtn;

  @NonNull
  public final FrameLayout loadingView;

  @NonNull
  public final LinearLayout menuView;

  @NonNull
  public final MaterialButton mirrorBtn;

  @NonNull
  public final LinearLayout moreControls;

  /**
   * nextBtn and prevBtn are declared as AppCompatImageButton, unlike the MaterialButton type of
   * most buttons here, so the view under their ids must be of that class or a subclass of it.
   */
  @NonNull
  public final AppCompatImageButton nextBtn;

  @NonNull
  public final MaterialButton nightModeBtn;

  /**
   * Declared as plain View, so any view class under this id passes bind; the same is true of
   * viewCover and zoomSnapEffect. Only the absence of the view can fail the lookup.
   */
  @NonNull
  public final View nightOverlay;

  @NonNull
  public final MaterialButton orientationBtn;

  @NonNull
  public final RelativeLayout outside;

  @NonNull
  public final MaterialButton playBtn;

  @NonNull
  public final TextView playbackDurationTxt;

  @NonNull
  public final TextView playbackPositionTxt;

  /**
   * A Material Slider, not the platform SeekBar; this binding sets no range, value or listener on
   * it.
   */
  @NonNull
  public final Slider playbackSeekbar;

  /**
   * Typed with the app's own MPVView class, so bind succeeds only if the view under R.id.player is
   * an MPVView or a subclass of it.
   */
  @NonNull
  public final MPVView player;

  @NonNull
  public final MaterialButton playlistBtn;

  @NonNull
  public final LinearLayout playlistContainer;

  /**
   * The binding attaches no adapter or layout manager here. A RecyclerView left without a layout
   * manager lays out no items.
   */
  @NonNull
  public final RecyclerView playlistRecyclerView;

  @NonNull
  public final AppCompatImageButton prevBtn;

  @NonNull
  public final MaterialButton repeatBtn;

  @NonNull
  public final LinearLayout rightLockContainer;

  /**
   * sidebar is a ScrollView and sidebarContainer is a FrameLayout. Each is found by its own id,
   * and the binding neither records nor checks how the two are nested.
   */
  @NonNull
  public final ScrollView sidebar;

  @NonNull
  public final FrameLayout sidebarContainer;

  @NonNull
  public final Slider sliderAudioDelay;

  /**
   * sliderAudioDelay and sliderAudioDelayFlat are separate views with separate ids. bind requires
   * both of them, and nothing in this class keeps their values in step; the same pattern holds for
   * the other Flat pairs.
   */
  @NonNull
  public final Slider sliderAudioDelayFlat;

  @NonNull
  public final Slider sliderBrightness;

  @NonNull
  public final Slider sliderContrast;

  @NonNull
  public final Slider sliderGamma;

  @NonNull
  public final Slider sliderHue;

  @NonNull
  public final Slider sliderSaturation;

  @NonNull
  public final Slider sliderSharpness;

  @NonNull
  public final Slider sliderSubDelay;

  /**
   * stats1, stats2 and stats3 come from the ids stats_1, stats_2 and stats_3. The field name drops
   * only the underscore and keeps the digit.
   */
  @NonNull
  public final LinearLayout stats1;

  @NonNull
  public final LinearLayout stats2;

  @NonNull
  public final LinearLayout stats3;

  @NonNull
  public final TextView statsTextView;

  @NonNull
  public final LinearLayout statsToggle;

  @NonNull
  public final LinearLayout subSeekNext;

  @NonNull
  public final LinearLayout subSeekPrev;

  @NonNull
  public final LinearLayout subtitleEntryItem;

  @NonNull
  public final LinearLayout subtitleItem;

  @NonNull
  public final LinearLayout subtitleParamHud;

  @NonNull
  public final LinearLayout topContainer;

  @NonNull
  public final MaterialButton topLockBtn;

  @NonNull
  public final MaterialButton topPiPBtn;

  @NonNull
  public final TextView tvAudioDelayValue;

  @NonNull
  public final TextView tvAudioDelayValueFlat;

  @NonNull
  public final TextView tvBrightnessValue;

  @NonNull
  public final TextView tvContrastValue;

  @NonNull
  public final TextView tvGammaValue;

  @NonNull
  public final TextView tvHueValue;

  @NonNull
  public final TextView tvPlaylistTitle;

  @NonNull
  public final TextView tvSaturationValue;

  @NonNull
  public final TextView tvSharpnessValue;

  @NonNull
  public final TextView tvSpecAudioInfo;

  @NonNull
  public final TextView tvSpecFileName;

  @NonNull
  public final TextView tvSpecFormatInfo;

  @NonNull
  public final TextView tvSpecVideoInfo;

  @NonNull
  public final TextView tvSubDelayValue;

  @NonNull
  public final MaterialButton unlockBtn;

  /**
   * Another type defined in this app. As with player, the view found under R.id.videoContainer
   * must be this class or a subclass of it, and the cast at its lookup in bind enforces that.
   */
  @NonNull
  public final MPVVideoContainer videoContainer;

  @NonNull
  public final LinearLayout videoParamHud;

  @NonNull
  public final LinearLayout videoParamsEntryItem;

  @NonNull
  public final View viewCover;

  @NonNull
  public final View zoomSnapEffect;

  /**
   * Only bind calls this, passing each found view in the order of these parameters. Many
   * neighbouring parameters share a type (long runs of MaterialButton, LinearLayout, Slider and
   * TextView). Swapping two of them at the call still compiles and silently binds the wrong view
   * to a field, so the argument list at the call and this parameter list must stay in the same
   * order.
   */
  private PlayerBinding(@NonNull DrawerLayout rootView, @NonNull MaterialButton abBtn,
      @NonNull MaterialButton advancedBtn, @NonNull MaterialButton aspectRatioBtn,
      @NonNull TextView audioArtistTextView, @NonNull ImageView audioBackgroundBlurView,
      @NonNull ShapeableImageView audioCoverView, @NonNull LinearLayout audioEntryItem,
      @NonNull LinearLayout audioFlatContainer, @NonNull LinearLayout audioParamHud,
      @NonNull TextView audioTitleTextView, @NonNull LinearLayout audioTrackInfo,
      @NonNull LinearLayout audioTrackItem, @NonNull LinearLayout audioTrackItemFlat,
      @NonNull MaterialButton backBtn, @NonNull MaterialButton backgroundBtn,
      @NonNull MaterialButton btnAudioBack, @NonNull MaterialButton btnBackToMenu,
      @NonNull MaterialButton btnChapterStatsBack, @NonNull MaterialButton btnResetAudioDelay,
      @NonNull MaterialButton btnResetAudioDelayFlat, @NonNull MaterialButton btnResetBrightness,
      @NonNull MaterialButton btnResetContrast, @NonNull MaterialButton btnResetGamma,
      @NonNull MaterialButton btnResetHue, @NonNull MaterialButton btnResetSaturation,
      @NonNull MaterialButton btnResetSharpness, @NonNull MaterialButton btnResetSubDelay,
      @NonNull MaterialButton btnResetVideoParams, @NonNull MaterialButton btnSubtitleBack,
      @NonNull MaterialCardView cardChapterNavigation, @NonNull MaterialCardView cardMediaSpec,
      @NonNull LinearLayout chapterItem, @NonNull LinearLayout chapterNext,
      @NonNull LinearLayout chapterPre, @NonNull LinearLayout chapterStatsEntryItem,
      @NonNull LinearLayout chapterStatsHud, @NonNull LinearLayout controls,
      @NonNull LinearLayout controlsButtonGroup, @NonNull LinearLayout controlsSeekbarGroup,
      @NonNull MaterialButton cycleDecoderBtn, @NonNull MaterialButton cycleSpeedBtn,
      @NonNull DrawerLayout drawerLayout, @NonNull LinearLayout equalizerItem,
      @NonNull LinearLayout equalizerItemFlat, @NonNull LinearLayout externalAudioFile,
      @NonNull LinearLayout externalAudioFileFlat, @NonNull LinearLayout externalAudioUrl,
      @NonNull LinearLayout externalAudioUrlFlat, @NonNull LinearLayout externalSubFile,
      @NonNull LinearLayout externalSubUrl, @NonNull TextView fileNameTextView,
      @NonNull TextView gestureTextView, @NonNull MaterialButton leftLockZoomBtn,
      @NonNull FrameLayout loadingView, @NonNull LinearLayout menuView,
      @NonNull MaterialButton mirrorBtn, @NonNull LinearLayout moreControls,
      @NonNull AppCompatImageButton nextBtn, @NonNull MaterialButton nightModeBtn,
      @NonNull View nightOverlay, @NonNull MaterialButton orientationBtn,
      @NonNull RelativeLayout outside, @NonNull MaterialButton playBtn,
      @NonNull TextView playbackDurationTxt, @NonNull TextView playbackPositionTxt,
      @NonNull Slider playbackSeekbar, @NonNull MPVView player, @NonNull MaterialButton playlistBtn,
      @NonNull LinearLayout playlistContainer, @NonNull RecyclerView playlistRecyclerView,
      @NonNull AppCompatImageButton prevBtn, @NonNull MaterialButton repeatBtn,
      @NonNull LinearLayout rightLockContainer, @NonNull ScrollView sidebar,
      @NonNull FrameLayout sidebarContainer, @NonNull Slider sliderAudioDelay,
      @NonNull Slider sliderAudioDelayFlat, @NonNull Slider sliderBrightness,
      @NonNull Slider sliderContrast, @NonNull Slider sliderGamma, @NonNull Slider sliderHue,
      @NonNull Slider sliderSaturation, @NonNull Slider sliderSharpness,
      @NonNull Slider sliderSubDelay, @NonNull LinearLayout stats1, @NonNull LinearLayout stats2,
      @NonNull LinearLayout stats3, @NonNull TextView statsTextView,
      @NonNull LinearLayout statsToggle, @NonNull LinearLayout subSeekNext,
      @NonNull LinearLayout subSeekPrev, @NonNull LinearLayout subtitleEntryItem,
      @NonNull LinearLayout subtitleItem, @NonNull LinearLayout subtitleParamHud,
      @NonNull LinearLayout topContainer, @NonNull MaterialButton topLockBtn,
      @NonNull MaterialButton topPiPBtn, @NonNull TextView tvAudioDelayValue,
      @NonNull TextView tvAudioDelayValueFlat, @NonNull TextView tvBrightnessValue,
      @NonNull TextView tvContrastValue, @NonNull TextView tvGammaValue,
      @NonNull TextView tvHueValue, @NonNull TextView tvPlaylistTitle,
      @NonNull TextView tvSaturationValue, @NonNull TextView tvSharpnessValue,
      @NonNull TextView tvSpecAudioInfo, @NonNull TextView tvSpecFileName,
      @NonNull TextView tvSpecFormatInfo, @NonNull TextView tvSpecVideoInfo,
      @NonNull TextView tvSubDelayValue, @NonNull MaterialButton unlockBtn,
      @NonNull MPVVideoContainer videoContainer, @NonNull LinearLayout videoParamHud,
      @NonNull LinearLayout videoParamsEntryItem, @NonNull View viewCover,
      @NonNull View zoomSnapEffect) {
    // Plain reference copies. The constructor checks nothing and relies on bind to have already
    // rejected every null.
    this.rootView = rootView;
    this.abBtn = abBtn;
    this.advancedBtn = advancedBtn;
    this.aspectRatioBtn = aspectRatioBtn;
    this.audioArtistTextView = audioArtistTextView;
    this.audioBackgroundBlurView = audioBackgroundBlurView;
    this.audioCoverView = audioCoverView;
    this.audioEntryItem = audioEntryItem;
    this.audioFlatContainer = audioFlatContainer;
    this.audioParamHud = audioParamHud;
    this.audioTitleTextView = audioTitleTextView;
    this.audioTrackInfo = audioTrackInfo;
    this.audioTrackItem = audioTrackItem;
    this.audioTrackItemFlat = audioTrackItemFlat;
    this.backBtn = backBtn;
    this.backgroundBtn = backgroundBtn;
    this.btnAudioBack = btnAudioBack;
    this.btnBackToMenu = btnBackToMenu;
    this.btnChapterStatsBack = btnChapterStatsBack;
    this.btnResetAudioDelay = btnResetAudioDelay;
    this.btnResetAudioDelayFlat = btnResetAudioDelayFlat;
    this.btnResetBrightness = btnResetBrightness;
    this.btnResetContrast = btnResetContrast;
    this.btnResetGamma = btnResetGamma;
    this.btnResetHue = btnResetHue;
    this.btnResetSaturation = btnResetSaturation;
    this.btnResetSharpness = btnResetSharpness;
    this.btnResetSubDelay = btnResetSubDelay;
    this.btnResetVideoParams = btnResetVideoParams;
    this.btnSubtitleBack = btnSubtitleBack;
    this.cardChapterNavigation = cardChapterNavigation;
    this.cardMediaSpec = cardMediaSpec;
    this.chapterItem = chapterItem;
    this.chapterNext = chapterNext;
    this.chapterPre = chapterPre;
    this.chapterStatsEntryItem = chapterStatsEntryItem;
    this.chapterStatsHud = chapterStatsHud;
    this.controls = controls;
    this.controlsButtonGroup = controlsButtonGroup;
    this.controlsSeekbarGroup = controlsSeekbarGroup;
    this.cycleDecoderBtn = cycleDecoderBtn;
    this.cycleSpeedBtn = cycleSpeedBtn;
    // Receives the same object as rootView, because bind passes the root twice.
    this.drawerLayout = drawerLayout;
    this.equalizerItem = equalizerItem;
    this.equalizerItemFlat = equalizerItemFlat;
    this.externalAudioFile = externalAudioFile;
    this.externalAudioFileFlat = externalAudioFileFlat;
    this.externalAudioUrl = externalAudioUrl;
    this.externalAudioUrlFlat = externalAudioUrlFlat;
    this.externalSubFile = externalSubFile;
    this.externalSubUrl = externalSubUrl;
    this.fileNameTextView = fileNameTextView;
    this.gestureTextView = gestureTextView;
    this.leftLockZoomBtn = leftLockZoomBtn;
    this.loadingView = loadingView;
    this.menuView = menuView;
    this.mirrorBtn = mirrorBtn;
    this.moreControls = moreControls;
    this.nextBtn = nextBtn;
    this.nightModeBtn = nightModeBtn;
    this.nightOverlay = nightOverlay;
    this.orientationBtn = orientationBtn;
    this.outside = outside;
    this.playBtn = playBtn;
    this.playbackDurationTxt = playbackDurationTxt;
    this.playbackPositionTxt = playbackPositionTxt;
    this.playbackSeekbar = playbackSeekbar;
    this.player = player;
    this.playlistBtn = playlistBtn;
    this.playlistContainer = playlistContainer;
    this.playlistRecyclerView = playlistRecyclerView;
    this.prevBtn = prevBtn;
    this.repeatBtn = repeatBtn;
    this.rightLockContainer = rightLockContainer;
    this.sidebar = sidebar;
    this.sidebarContainer = sidebarContainer;
    this.sliderAudioDelay = sliderAudioDelay;
    this.sliderAudioDelayFlat = sliderAudioDelayFlat;
    this.sliderBrightness = sliderBrightness;
    this.sliderContrast = sliderContrast;
    this.sliderGamma = sliderGamma;
    this.sliderHue = sliderHue;
    this.sliderSaturation = sliderSaturation;
    this.sliderSharpness = sliderSharpness;
    this.sliderSubDelay = sliderSubDelay;
    this.stats1 = stats1;
    this.stats2 = stats2;
    this.stats3 = stats3;
    this.statsTextView = statsTextView;
    this.statsToggle = statsToggle;
    this.subSeekNext = subSeekNext;
    this.subSeekPrev = subSeekPrev;
    this.subtitleEntryItem = subtitleEntryItem;
    this.subtitleItem = subtitleItem;
    this.subtitleParamHud = subtitleParamHud;
    this.topContainer = topContainer;
    this.topLockBtn = topLockBtn;
    this.topPiPBtn = topPiPBtn;
    this.tvAudioDelayValue = tvAudioDelayValue;
    this.tvAudioDelayValueFlat = tvAudioDelayValueFlat;
    this.tvBrightnessValue = tvBrightnessValue;
    this.tvContrastValue = tvContrastValue;
    this.tvGammaValue = tvGammaValue;
    this.tvHueValue = tvHueValue;
    this.tvPlaylistTitle = tvPlaylistTitle;
    this.tvSaturationValue = tvSaturationValue;
    this.tvSharpnessValue = tvSharpnessValue;
    this.tvSpecAudioInfo = tvSpecAudioInfo;
    this.tvSpecFileName = tvSpecFileName;
    this.tvSpecFormatInfo = tvSpecFormatInfo;
    this.tvSpecVideoInfo = tvSpecVideoInfo;
    this.tvSubDelayValue = tvSubDelayValue;
    this.unlockBtn = unlockBtn;
    this.videoContainer = videoContainer;
    this.videoParamHud = videoParamHud;
    this.videoParamsEntryItem = videoParamsEntryItem;
    this.viewCover = viewCover;
    this.zoomSnapEffect = zoomSnapEffect;
  }

  /**
   * Satisfies ViewBinding by returning the top of the bound tree, the same object as drawerLayout.
   * It never inflates or looks up anything.
   */
  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container and stays
   * detached until the caller places it.
   */
  @NonNull
  public static PlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so on this path the branch that uses parent is never
    // taken.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates R.layout.player, attaches it if asked to, then binds it. Each call builds a fresh
   * view tree and a fresh binding, so two calls never share views.
   */
  @NonNull
  public static PlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false here. Passing parent only supplies layout params for the root.
    // Had attachToRoot been true, LayoutInflater would return the parent instead of the inflated
    // root, and the parent, not the root, would reach bind.
    View root = inflater.inflate(R.layout.player, parent, false);
    // When attachToParent is true, parent is dereferenced, so a caller that asks for attachment
    // must supply a non-null parent. addView runs before bind, so an absent id throws only after
    // the root has already been added to the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attachment. With attachToParent false, the caller is responsible
    // for placing getRoot() in a container later.
    return bind(root);
  }

  /**
   * Looks up every required view under rootView and returns a binding only if all of them are
   * present with the expected classes. It accepts any already inflated tree of this shape, not
   * only one made by inflate. It throws NullPointerException for the first absent id, and
   * ClassCastException if a found view or the root has the wrong class.
   */
  @NonNull
  public static PlayerBinding bind(@NonNull View rootView) {
    // The first view that is not found breaks out with its id for the error message.
    int id;
    // A labeled block, not a loop. Each break missingId jumps past the return to the error code
    // below, while reaching the end of the block means every lookup succeeded. The label has the
    // same name as the String declared after the block; Java keeps labels and variables in
    // separate namespaces, so the two do not clash.
    missingId: {
      // id is set before each lookup so that, after a break, it still holds the id that failed.
      // For example, if abBtn is found but advancedBtn is not, id equals R.id.advancedBtn when
      // control reaches the error message.
      id = R.id.abBtn;
      // findChildViewById checks each child of rootView in turn, searching that child's whole
      // subtree, and returns the first match. It returns null when rootView is not a ViewGroup, so
      // for such a root this first lookup fails and the message names abBtn. Its generic result is
      // cast to the declared type on assignment, so a view of the wrong class throws
      // ClassCastException here instead of causing a break.
      MaterialButton abBtn = ViewBindings.findChildViewById(rootView, id);
      if (abBtn == null) {
        // Leaves the labeled block at once. Later lookups are not attempted, so only the first
        // absent id is ever reported, even when several are absent.
        break missingId;
      }

      id = R.id.advancedBtn;
      MaterialButton advancedBtn = ViewBindings.findChildViewById(rootView, id);
      if (advancedBtn == null) {
        break missingId;
      }

      id = R.id.aspectRatioBtn;
      MaterialButton aspectRatioBtn = ViewBindings.findChildViewById(rootView, id);
      if (aspectRatioBtn == null) {
        break missingId;
      }

      id = R.id.audio_artist_text_view;
      TextView audioArtistTextView = ViewBindings.findChildViewById(rootView, id);
      if (audioArtistTextView == null) {
        break missingId;
      }

      id = R.id.audio_background_blur_view;
      ImageView audioBackgroundBlurView = ViewBindings.findChildViewById(rootView, id);
      if (audioBackgroundBlurView == null) {
        break missingId;
      }

      id = R.id.audio_cover_view;
      ShapeableImageView audioCoverView = ViewBindings.findChildViewById(rootView, id);
      if (audioCoverView == null) {
        break missingId;
      }

      id = R.id.audio_entry_item;
      LinearLayout audioEntryItem = ViewBindings.findChildViewById(rootView, id);
      if (audioEntryItem == null) {
        break missingId;
      }

      id = R.id.audio_flat_container;
      LinearLayout audioFlatContainer = ViewBindings.findChildViewById(rootView, id);
      if (audioFlatContainer == null) {
        break missingId;
      }

      id = R.id.audio_param_hud;
      LinearLayout audioParamHud = ViewBindings.findChildViewById(rootView, id);
      if (audioParamHud == null) {
        break missingId;
      }

      id = R.id.audio_title_text_view;
      TextView audioTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (audioTitleTextView == null) {
        break missingId;
      }

      id = R.id.audio_track_info;
      LinearLayout audioTrackInfo = ViewBindings.findChildViewById(rootView, id);
      if (audioTrackInfo == null) {
        break missingId;
      }

      id = R.id.audio_track_item;
      LinearLayout audioTrackItem = ViewBindings.findChildViewById(rootView, id);
      if (audioTrackItem == null) {
        break missingId;
      }

      id = R.id.audio_track_item_flat;
      LinearLayout audioTrackItemFlat = ViewBindings.findChildViewById(rootView, id);
      if (audioTrackItemFlat == null) {
        break missingId;
      }

      id = R.id.backBtn;
      MaterialButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.backgroundBtn;
      MaterialButton backgroundBtn = ViewBindings.findChildViewById(rootView, id);
      if (backgroundBtn == null) {
        break missingId;
      }

      id = R.id.btn_audio_back;
      MaterialButton btnAudioBack = ViewBindings.findChildViewById(rootView, id);
      if (btnAudioBack == null) {
        break missingId;
      }

      id = R.id.btn_back_to_menu;
      MaterialButton btnBackToMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnBackToMenu == null) {
        break missingId;
      }

      id = R.id.btn_chapter_stats_back;
      MaterialButton btnChapterStatsBack = ViewBindings.findChildViewById(rootView, id);
      if (btnChapterStatsBack == null) {
        break missingId;
      }

      id = R.id.btn_reset_audio_delay;
      MaterialButton btnResetAudioDelay = ViewBindings.findChildViewById(rootView, id);
      if (btnResetAudioDelay == null) {
        break missingId;
      }

      id = R.id.btn_reset_audio_delay_flat;
      MaterialButton btnResetAudioDelayFlat = ViewBindings.findChildViewById(rootView, id);
      if (btnResetAudioDelayFlat == null) {
        break missingId;
      }

      id = R.id.btn_reset_brightness;
      MaterialButton btnResetBrightness = ViewBindings.findChildViewById(rootView, id);
      if (btnResetBrightness == null) {
        break missingId;
      }

      id = R.id.btn_reset_contrast;
      MaterialButton btnResetContrast = ViewBindings.findChildViewById(rootView, id);
      if (btnResetContrast == null) {
        break missingId;
      }

      id = R.id.btn_reset_gamma;
      MaterialButton btnResetGamma = ViewBindings.findChildViewById(rootView, id);
      if (btnResetGamma == null) {
        break missingId;
      }

      id = R.id.btn_reset_hue;
      MaterialButton btnResetHue = ViewBindings.findChildViewById(rootView, id);
      if (btnResetHue == null) {
        break missingId;
      }

      id = R.id.btn_reset_saturation;
      MaterialButton btnResetSaturation = ViewBindings.findChildViewById(rootView, id);
      if (btnResetSaturation == null) {
        break missingId;
      }

      id = R.id.btn_reset_sharpness;
      MaterialButton btnResetSharpness = ViewBindings.findChildViewById(rootView, id);
      if (btnResetSharpness == null) {
        break missingId;
      }

      id = R.id.btn_reset_sub_delay;
      MaterialButton btnResetSubDelay = ViewBindings.findChildViewById(rootView, id);
      if (btnResetSubDelay == null) {
        break missingId;
      }

      id = R.id.btn_reset_video_params;
      MaterialButton btnResetVideoParams = ViewBindings.findChildViewById(rootView, id);
      if (btnResetVideoParams == null) {
        break missingId;
      }

      id = R.id.btn_subtitle_back;
      MaterialButton btnSubtitleBack = ViewBindings.findChildViewById(rootView, id);
      if (btnSubtitleBack == null) {
        break missingId;
      }

      id = R.id.card_chapter_navigation;
      MaterialCardView cardChapterNavigation = ViewBindings.findChildViewById(rootView, id);
      if (cardChapterNavigation == null) {
        break missingId;
      }

      id = R.id.card_media_spec;
      MaterialCardView cardMediaSpec = ViewBindings.findChildViewById(rootView, id);
      if (cardMediaSpec == null) {
        break missingId;
      }

      id = R.id.chapter_item;
      LinearLayout chapterItem = ViewBindings.findChildViewById(rootView, id);
      if (chapterItem == null) {
        break missingId;
      }

      id = R.id.chapter_next;
      LinearLayout chapterNext = ViewBindings.findChildViewById(rootView, id);
      if (chapterNext == null) {
        break missingId;
      }

      id = R.id.chapter_pre;
      LinearLayout chapterPre = ViewBindings.findChildViewById(rootView, id);
      if (chapterPre == null) {
        break missingId;
      }

      id = R.id.chapter_stats_entry_item;
      LinearLayout chapterStatsEntryItem = ViewBindings.findChildViewById(rootView, id);
      if (chapterStatsEntryItem == null) {
        break missingId;
      }

      id = R.id.chapter_stats_hud;
      LinearLayout chapterStatsHud = ViewBindings.findChildViewById(rootView, id);
      if (chapterStatsHud == null) {
        break missingId;
      }

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.controls_button_group;
      LinearLayout controlsButtonGroup = ViewBindings.findChildViewById(rootView, id);
      if (controlsButtonGroup == null) {
        break missingId;
      }

      id = R.id.controls_seekbar_group;
      LinearLayout controlsSeekbarGroup = ViewBindings.findChildViewById(rootView, id);
      if (controlsSeekbarGroup == null) {
        break missingId;
      }

      id = R.id.cycleDecoderBtn;
      MaterialButton cycleDecoderBtn = ViewBindings.findChildViewById(rootView, id);
      if (cycleDecoderBtn == null) {
        break missingId;
      }

      id = R.id.cycleSpeedBtn;
      MaterialButton cycleSpeedBtn = ViewBindings.findChildViewById(rootView, id);
      if (cycleSpeedBtn == null) {
        break missingId;
      }

      // Taken from the root by cast, because the child search never returns rootView itself.
      // Nothing is looked up here, so id is not updated and no break can happen at this step. A
      // root of any other class throws ClassCastException at this point.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      // Lookups resume after the cast. Their order follows the field order, and that order decides
      // which id is named when several are absent.
      id = R.id.equalizer_item;
      LinearLayout equalizerItem = ViewBindings.findChildViewById(rootView, id);
      if (equalizerItem == null) {
        break missingId;
      }

      id = R.id.equalizer_item_flat;
      LinearLayout equalizerItemFlat = ViewBindings.findChildViewById(rootView, id);
      if (equalizerItemFlat == null) {
        break missingId;
      }

      id = R.id.external_audio_file;
      LinearLayout externalAudioFile = ViewBindings.findChildViewById(rootView, id);
      if (externalAudioFile == null) {
        break missingId;
      }

      id = R.id.external_audio_file_flat;
      LinearLayout externalAudioFileFlat = ViewBindings.findChildViewById(rootView, id);
      if (externalAudioFileFlat == null) {
        break missingId;
      }

      id = R.id.external_audio_url;
      LinearLayout externalAudioUrl = ViewBindings.findChildViewById(rootView, id);
      if (externalAudioUrl == null) {
        break missingId;
      }

      id = R.id.external_audio_url_flat;
      LinearLayout externalAudioUrlFlat = ViewBindings.findChildViewById(rootView, id);
      if (externalAudioUrlFlat == null) {
        break missingId;
      }

      id = R.id.external_sub_file;
      LinearLayout externalSubFile = ViewBindings.findChildViewById(rootView, id);
      if (externalSubFile == null) {
        break missingId;
      }

      id = R.id.external_sub_url;
      LinearLayout externalSubUrl = ViewBindings.findChildViewById(rootView, id);
      if (externalSubUrl == null) {
        break missingId;
      }

      id = R.id.fileNameTextView;
      TextView fileNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (fileNameTextView == null) {
        break missingId;
      }

      id = R.id.gestureTextView;
      TextView gestureTextView = ViewBindings.findChildViewById(rootView, id);
      if (gestureTextView == null) {
        break missingId;
      }

      id = R.id.leftLockZoomBtn;
      MaterialButton leftLockZoomBtn = ViewBindings.findChildViewById(rootView, id);
      if (leftLockZoomBtn == null) {
        break missingId;
      }

      id = R.id.loadingView;
      FrameLayout loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.menu_view;
      LinearLayout menuView = ViewBindings.findChildViewById(rootView, id);
      if (menuView == null) {
        break missingId;
      }

      id = R.id.mirrorBtn;
      MaterialButton mirrorBtn = ViewBindings.findChildViewById(rootView, id);
      if (mirrorBtn == null) {
        break missingId;
      }

      id = R.id.more_controls;
      LinearLayout moreControls = ViewBindings.findChildViewById(rootView, id);
      if (moreControls == null) {
        break missingId;
      }

      id = R.id.nextBtn;
      AppCompatImageButton nextBtn = ViewBindings.findChildViewById(rootView, id);
      if (nextBtn == null) {
        break missingId;
      }

      id = R.id.nightModeBtn;
      MaterialButton nightModeBtn = ViewBindings.findChildViewById(rootView, id);
      if (nightModeBtn == null) {
        break missingId;
      }

      // Declared as plain View, so the cast on assignment accepts any view class and only absence
      // can fail this check.
      id = R.id.night_overlay;
      View nightOverlay = ViewBindings.findChildViewById(rootView, id);
      if (nightOverlay == null) {
        break missingId;
      }

      id = R.id.orientationBtn;
      MaterialButton orientationBtn = ViewBindings.findChildViewById(rootView, id);
      if (orientationBtn == null) {
        break missingId;
      }

      id = R.id.outside;
      RelativeLayout outside = ViewBindings.findChildViewById(rootView, id);
      if (outside == null) {
        break missingId;
      }

      id = R.id.playBtn;
      MaterialButton playBtn = ViewBindings.findChildViewById(rootView, id);
      if (playBtn == null) {
        break missingId;
      }

      id = R.id.playbackDurationTxt;
      TextView playbackDurationTxt = ViewBindings.findChildViewById(rootView, id);
      if (playbackDurationTxt == null) {
        break missingId;
      }

      id = R.id.playbackPositionTxt;
      TextView playbackPositionTxt = ViewBindings.findChildViewById(rootView, id);
      if (playbackPositionTxt == null) {
        break missingId;
      }

      id = R.id.playbackSeekbar;
      Slider playbackSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (playbackSeekbar == null) {
        break missingId;
      }

      id = R.id.player;
      // The cast on assignment requires an MPVView. A view of another class under this id throws
      // ClassCastException instead of producing the missing-view error.
      MPVView player = ViewBindings.findChildViewById(rootView, id);
      if (player == null) {
        break missingId;
      }

      id = R.id.playlistBtn;
      MaterialButton playlistBtn = ViewBindings.findChildViewById(rootView, id);
      if (playlistBtn == null) {
        break missingId;
      }

      id = R.id.playlist_container;
      LinearLayout playlistContainer = ViewBindings.findChildViewById(rootView, id);
      if (playlistContainer == null) {
        break missingId;
      }

      id = R.id.playlist_recycler_view;
      // Found like any other view. If two views in the tree share this id, the first match in
      // child order is the one bound.
      RecyclerView playlistRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (playlistRecyclerView == null) {
        break missingId;
      }

      id = R.id.prevBtn;
      AppCompatImageButton prevBtn = ViewBindings.findChildViewById(rootView, id);
      if (prevBtn == null) {
        break missingId;
      }

      id = R.id.repeatBtn;
      MaterialButton repeatBtn = ViewBindings.findChildViewById(rootView, id);
      if (repeatBtn == null) {
        break missingId;
      }

      id = R.id.rightLockContainer;
      LinearLayout rightLockContainer = ViewBindings.findChildViewById(rootView, id);
      if (rightLockContainer == null) {
        break missingId;
      }

      id = R.id.sidebar;
      ScrollView sidebar = ViewBindings.findChildViewById(rootView, id);
      if (sidebar == null) {
        break missingId;
      }

      id = R.id.sidebar_container;
      FrameLayout sidebarContainer = ViewBindings.findChildViewById(rootView, id);
      if (sidebarContainer == null) {
        break missingId;
      }

      id = R.id.slider_audio_delay;
      Slider sliderAudioDelay = ViewBindings.findChildViewById(rootView, id);
      if (sliderAudioDelay == null) {
        break missingId;
      }

      id = R.id.slider_audio_delay_flat;
      Slider sliderAudioDelayFlat = ViewBindings.findChildViewById(rootView, id);
      if (sliderAudioDelayFlat == null) {
        break missingId;
      }

      id = R.id.slider_brightness;
      Slider sliderBrightness = ViewBindings.findChildViewById(rootView, id);
      if (sliderBrightness == null) {
        break missingId;
      }

      id = R.id.slider_contrast;
      Slider sliderContrast = ViewBindings.findChildViewById(rootView, id);
      if (sliderContrast == null) {
        break missingId;
      }

      id = R.id.slider_gamma;
      Slider sliderGamma = ViewBindings.findChildViewById(rootView, id);
      if (sliderGamma == null) {
        break missingId;
      }

      id = R.id.slider_hue;
      Slider sliderHue = ViewBindings.findChildViewById(rootView, id);
      if (sliderHue == null) {
        break missingId;
      }

      id = R.id.slider_saturation;
      Slider sliderSaturation = ViewBindings.findChildViewById(rootView, id);
      if (sliderSaturation == null) {
        break missingId;
      }

      id = R.id.slider_sharpness;
      Slider sliderSharpness = ViewBindings.findChildViewById(rootView, id);
      if (sliderSharpness == null) {
        break missingId;
      }

      id = R.id.slider_sub_delay;
      Slider sliderSubDelay = ViewBindings.findChildViewById(rootView, id);
      if (sliderSubDelay == null) {
        break missingId;
      }

      // The lookup goes by R.id value, not by field name, so renaming the field alone does not
      // change which view is found.
      id = R.id.stats_1;
      LinearLayout stats1 = ViewBindings.findChildViewById(rootView, id);
      if (stats1 == null) {
        break missingId;
      }

      id = R.id.stats_2;
      LinearLayout stats2 = ViewBindings.findChildViewById(rootView, id);
      if (stats2 == null) {
        break missingId;
      }

      id = R.id.stats_3;
      LinearLayout stats3 = ViewBindings.findChildViewById(rootView, id);
      if (stats3 == null) {
        break missingId;
      }

      id = R.id.statsTextView;
      TextView statsTextView = ViewBindings.findChildViewById(rootView, id);
      if (statsTextView == null) {
        break missingId;
      }

      id = R.id.stats_toggle;
      LinearLayout statsToggle = ViewBindings.findChildViewById(rootView, id);
      if (statsToggle == null) {
        break missingId;
      }

      id = R.id.sub_seek_next;
      LinearLayout subSeekNext = ViewBindings.findChildViewById(rootView, id);
      if (subSeekNext == null) {
        break missingId;
      }

      id = R.id.sub_seek_prev;
      LinearLayout subSeekPrev = ViewBindings.findChildViewById(rootView, id);
      if (subSeekPrev == null) {
        break missingId;
      }

      id = R.id.subtitle_entry_item;
      LinearLayout subtitleEntryItem = ViewBindings.findChildViewById(rootView, id);
      if (subtitleEntryItem == null) {
        break missingId;
      }

      id = R.id.subtitle_item;
      LinearLayout subtitleItem = ViewBindings.findChildViewById(rootView, id);
      if (subtitleItem == null) {
        break missingId;
      }

      id = R.id.subtitle_param_hud;
      LinearLayout subtitleParamHud = ViewBindings.findChildViewById(rootView, id);
      if (subtitleParamHud == null) {
        break missingId;
      }

      id = R.id.top_container;
      LinearLayout topContainer = ViewBindings.findChildViewById(rootView, id);
      if (topContainer == null) {
        break missingId;
      }

      id = R.id.topLockBtn;
      MaterialButton topLockBtn = ViewBindings.findChildViewById(rootView, id);
      if (topLockBtn == null) {
        break missingId;
      }

      id = R.id.topPiPBtn;
      MaterialButton topPiPBtn = ViewBindings.findChildViewById(rootView, id);
      if (topPiPBtn == null) {
        break missingId;
      }

      id = R.id.tv_audio_delay_value;
      TextView tvAudioDelayValue = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioDelayValue == null) {
        break missingId;
      }

      id = R.id.tv_audio_delay_value_flat;
      TextView tvAudioDelayValueFlat = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioDelayValueFlat == null) {
        break missingId;
      }

      id = R.id.tv_brightness_value;
      TextView tvBrightnessValue = ViewBindings.findChildViewById(rootView, id);
      if (tvBrightnessValue == null) {
        break missingId;
      }

      id = R.id.tv_contrast_value;
      TextView tvContrastValue = ViewBindings.findChildViewById(rootView, id);
      if (tvContrastValue == null) {
        break missingId;
      }

      id = R.id.tv_gamma_value;
      TextView tvGammaValue = ViewBindings.findChildViewById(rootView, id);
      if (tvGammaValue == null) {
        break missingId;
      }

      id = R.id.tv_hue_value;
      TextView tvHueValue = ViewBindings.findChildViewById(rootView, id);
      if (tvHueValue == null) {
        break missingId;
      }

      id = R.id.tv_playlist_title;
      TextView tvPlaylistTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPlaylistTitle == null) {
        break missingId;
      }

      id = R.id.tv_saturation_value;
      TextView tvSaturationValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSaturationValue == null) {
        break missingId;
      }

      id = R.id.tv_sharpness_value;
      TextView tvSharpnessValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSharpnessValue == null) {
        break missingId;
      }

      id = R.id.tv_spec_audio_info;
      TextView tvSpecAudioInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvSpecAudioInfo == null) {
        break missingId;
      }

      id = R.id.tv_spec_file_name;
      TextView tvSpecFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvSpecFileName == null) {
        break missingId;
      }

      id = R.id.tv_spec_format_info;
      TextView tvSpecFormatInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvSpecFormatInfo == null) {
        break missingId;
      }

      id = R.id.tv_spec_video_info;
      TextView tvSpecVideoInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvSpecVideoInfo == null) {
        break missingId;
      }

      id = R.id.tv_sub_delay_value;
      TextView tvSubDelayValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSubDelayValue == null) {
        break missingId;
      }

      id = R.id.unlockBtn;
      MaterialButton unlockBtn = ViewBindings.findChildViewById(rootView, id);
      if (unlockBtn == null) {
        break missingId;
      }

      // Must resolve to MPVVideoContainer or a subclass of it, for the same reason as player
      // above.
      id = R.id.videoContainer;
      MPVVideoContainer videoContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoContainer == null) {
        break missingId;
      }

      id = R.id.video_param_hud;
      LinearLayout videoParamHud = ViewBindings.findChildViewById(rootView, id);
      if (videoParamHud == null) {
        break missingId;
      }

      id = R.id.video_params_entry_item;
      LinearLayout videoParamsEntryItem = ViewBindings.findChildViewById(rootView, id);
      if (videoParamsEntryItem == null) {
        break missingId;
      }

      id = R.id.view_cover;
      View viewCover = ViewBindings.findChildViewById(rootView, id);
      if (viewCover == null) {
        break missingId;
      }

      // Last lookup. Reaching the next statement means none of the checks above broke out of the
      // block.
      id = R.id.zoom_snap_effect;
      View zoomSnapEffect = ViewBindings.findChildViewById(rootView, id);
      if (zoomSnapEffect == null) {
        break missingId;
      }

      // Passes the root twice, once as rootView and once as drawerLayout, followed by every found
      // view in constructor order. The positions of the arguments, not their names, decide which
      // field receives each view.
      return new PlayerBinding((DrawerLayout) rootView, abBtn, advancedBtn, aspectRatioBtn,
          audioArtistTextView, audioBackgroundBlurView, audioCoverView, audioEntryItem,
          audioFlatContainer, audioParamHud, audioTitleTextView, audioTrackInfo, audioTrackItem,
          audioTrackItemFlat, backBtn, backgroundBtn, btnAudioBack, btnBackToMenu,
          btnChapterStatsBack, btnResetAudioDelay, btnResetAudioDelayFlat, btnResetBrightness,
          btnResetContrast, btnResetGamma, btnResetHue, btnResetSaturation, btnResetSharpness,
          btnResetSubDelay, btnResetVideoParams, btnSubtitleBack, cardChapterNavigation,
          cardMediaSpec, chapterItem, chapterNext, chapterPre, chapterStatsEntryItem,
          chapterStatsHud, controls, controlsButtonGroup, controlsSeekbarGroup, cycleDecoderBtn,
          cycleSpeedBtn, drawerLayout, equalizerItem, equalizerItemFlat, externalAudioFile,
          externalAudioFileFlat, externalAudioUrl, externalAudioUrlFlat, externalSubFile,
          externalSubUrl, fileNameTextView, gestureTextView, leftLockZoomBtn, loadingView, menuView,
          mirrorBtn, moreControls, nextBtn, nightModeBtn, nightOverlay, orientationBtn, outside,
          playBtn, playbackDurationTxt, playbackPositionTxt, playbackSeekbar, player, playlistBtn,
          playlistContainer, playlistRecyclerView, prevBtn, repeatBtn, rightLockContainer, sidebar,
          sidebarContainer, sliderAudioDelay, sliderAudioDelayFlat, sliderBrightness,
          sliderContrast, sliderGamma, sliderHue, sliderSaturation, sliderSharpness,
          sliderSubDelay, stats1, stats2, stats3, statsTextView, statsToggle, subSeekNext,
          subSeekPrev, subtitleEntryItem, subtitleItem, subtitleParamHud, topContainer, topLockBtn,
          topPiPBtn, tvAudioDelayValue, tvAudioDelayValueFlat, tvBrightnessValue, tvContrastValue,
          tvGammaValue, tvHueValue, tvPlaylistTitle, tvSaturationValue, tvSharpnessValue,
          tvSpecAudioInfo, tvSpecFileName, tvSpecFormatInfo, tvSpecVideoInfo, tvSubDelayValue,
          unlockBtn, videoContainer, videoParamHud, videoParamsEntryItem, viewCover, zoomSnapEffect);
    }
    // Reached only through a break. getResourceName turns the numeric id into a readable name of
    // the form package:id/entry; in the case above it ends in id/advancedBtn. This is why id is
    // updated before each lookup.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException with the resource name appended, so the crash names the
    // view that could not be found. No binding exists after this, and if attachToParent was true
    // the root is already in its parent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
