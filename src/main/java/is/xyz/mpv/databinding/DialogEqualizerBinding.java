/*
 * Wraps the view tree of the dialog_equalizer layout and exposes each of its thirty-two named
 * child views as a final field, so callers reach widgets without repeated lookups. Control runs
 * from either inflate overload, which builds the tree, into bind, which looks up every required
 * child by id in a fixed order and only then calls the private constructor. A bind call either
 * returns a binding whose fields are all non-null or throws, naming the first id it could not
 * find. The binding only holds references and sets no values, text or listeners on any widget.
 */
package is.xyz.mpv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;

import is.xyz.mpv.R;
import is.xyz.mpv.ui.MPVSeekBar;

/**
 * Final, with a private constructor, so instances come only from inflate or bind, and those paths
 * ensure no field is null.
 */
public final class DialogEqualizerBinding implements ViewBinding {
  /**
   * The top of the tree, kept private and handed out through getRoot. It is the same View object
   * that was passed into bind, cast to NestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton btnSelectIrFile;

  /**
   * The five seek bars, eqBand1 to eqBand5, are separate fields rather than an array, so code that
   * treats them as a group has to name all five.
   */
  @NonNull
  public final MPVSeekBar eqBand1;

  @NonNull
  public final MPVSeekBar eqBand2;

  @NonNull
  public final MPVSeekBar eqBand3;

  @NonNull
  public final MPVSeekBar eqBand4;

  @NonNull
  public final MPVSeekBar eqBand5;

  /**
   * The five TextViews eqValue1 to eqValue5 are likewise separate fields, and nothing in this
   * class ties any of them to a seek bar.
   */
  @NonNull
  public final TextView eqValue1;

  @NonNull
  public final TextView eqValue2;

  @NonNull
  public final TextView eqValue3;

  @NonNull
  public final TextView eqValue4;

  @NonNull
  public final TextView eqValue5;

  /**
   * Sixteen preset buttons follow in alphabetical order of field name. Nothing here groups them or
   * marks one as selected.
   */
  @NonNull
  public final MaterialButton presetAcoustic;

  @NonNull
  public final MaterialButton presetBass;

  @NonNull
  public final MaterialButton presetClassical;

  @NonNull
  public final MaterialButton presetCustom;

  @NonNull
  public final MaterialButton presetDance;

  @NonNull
  public final MaterialButton presetElectronic;

  @NonNull
  public final MaterialButton presetFlat;

  @NonNull
  public final MaterialButton presetJazz;

  @NonNull
  public final MaterialButton presetLive;

  @NonNull
  public final MaterialButton presetParty;

  @NonNull
  public final MaterialButton presetPop;

  @NonNull
  public final MaterialButton presetRnb;

  @NonNull
  public final MaterialButton presetRock;

  @NonNull
  public final MaterialButton presetSmallSpeaker;

  @NonNull
  public final MaterialButton presetTreble;

  @NonNull
  public final MaterialButton presetVocal;

  @NonNull
  public final TextView reverbIrFileName;

  /**
   * Four switches. Their checked state is whatever the layout declares, because this class never
   * changes it.
   */
  @NonNull
  public final MaterialSwitch switchAudioNormalization;

  @NonNull
  public final MaterialSwitch switchEnableEqualizer;

  @NonNull
  public final MaterialSwitch switchEnableReverb;

  @NonNull
  public final MaterialSwitch switchSurroundSound;

  private DialogEqualizerBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnSelectIrFile, @NonNull MPVSeekBar eqBand1,
      @NonNull MPVSeekBar eqBand2, @NonNull MPVSeekBar eqBand3, @NonNull MPVSeekBar eqBand4,
      @NonNull MPVSeekBar eqBand5, @NonNull TextView eqValue1, @NonNull TextView eqValue2,
      @NonNull TextView eqValue3, @NonNull TextView eqValue4, @NonNull TextView eqValue5,
      @NonNull MaterialButton presetAcoustic, @NonNull MaterialButton presetBass,
      @NonNull MaterialButton presetClassical, @NonNull MaterialButton presetCustom,
      @NonNull MaterialButton presetDance, @NonNull MaterialButton presetElectronic,
      @NonNull MaterialButton presetFlat, @NonNull MaterialButton presetJazz,
      @NonNull MaterialButton presetLive, @NonNull MaterialButton presetParty,
      @NonNull MaterialButton presetPop, @NonNull MaterialButton presetRnb,
      @NonNull MaterialButton presetRock, @NonNull MaterialButton presetSmallSpeaker,
      @NonNull MaterialButton presetTreble, @NonNull MaterialButton presetVocal,
      @NonNull TextView reverbIrFileName, @NonNull MaterialSwitch switchAudioNormalization,
      @NonNull MaterialSwitch switchEnableEqualizer, @NonNull MaterialSwitch switchEnableReverb,
      @NonNull MaterialSwitch switchSurroundSound) {
    this.rootView = rootView;
    this.btnSelectIrFile = btnSelectIrFile;
    this.eqBand1 = eqBand1;
    this.eqBand2 = eqBand2;
    this.eqBand3 = eqBand3;
    this.eqBand4 = eqBand4;
    this.eqBand5 = eqBand5;
    this.eqValue1 = eqValue1;
    this.eqValue2 = eqValue2;
    this.eqValue3 = eqValue3;
    this.eqValue4 = eqValue4;
    this.eqValue5 = eqValue5;
    this.presetAcoustic = presetAcoustic;
    this.presetBass = presetBass;
    this.presetClassical = presetClassical;
    this.presetCustom = presetCustom;
    this.presetDance = presetDance;
    this.presetElectronic = presetElectronic;
    this.presetFlat = presetFlat;
    this.presetJazz = presetJazz;
    this.presetLive = presetLive;
    this.presetParty = presetParty;
    this.presetPop = presetPop;
    this.presetRnb = presetRnb;
    this.presetRock = presetRock;
    this.presetSmallSpeaker = presetSmallSpeaker;
    this.presetTreble = presetTreble;
    this.presetVocal = presetVocal;
    this.reverbIrFileName = reverbIrFileName;
    this.switchAudioNormalization = switchAudioNormalization;
    this.switchEnableEqualizer = switchEnableEqualizer;
    this.switchEnableReverb = switchEnableReverb;
    this.switchSurroundSound = switchSurroundSound;
  }

  /**
   * Returns the root held since construction, typed as NestedScrollView so callers need no cast.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument overload with no parent and no attaching. With no parent,
   * LayoutInflater has nothing to turn the root's layout attributes into LayoutParams.
   */
  @NonNull
  public static DialogEqualizerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, because it is dereferenced
   * to add the view.
   */
  @NonNull
  public static DialogEqualizerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, so parent only supplies LayoutParams for the root.
    // Attaching is done separately below, which makes the returned View the layout root rather
    // than parent itself.
    View root = inflater.inflate(R.layout.dialog_equalizer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so a missing id throws only after the root has already been
    // added to parent.
    return bind(root);
  }

  /**
   * Can also bind a tree inflated elsewhere. rootView must be a NestedScrollView containing all
   * thirty-two ids, or the call throws.
   */
  @NonNull
  public static DialogEqualizerBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      // id is assigned before each lookup so that, after a break, it still holds the id that
      // failed. For example, if only eq_band3 is absent, the three lookups before it succeed and
      // id equals R.id.eq_band3 when the block exits.
      id = R.id.btn_select_ir_file;
      // findChildViewById searches rootView's descendants and yields null when no view has the id.
      // The result is assigned to the declared type unchecked, so a view of another class under
      // this id fails here with ClassCastException.
      MaterialButton btnSelectIrFile = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectIrFile == null) {
        break missingId;
      }

      id = R.id.eq_band1;
      MPVSeekBar eqBand1 = ViewBindings.findChildViewById(rootView, id);
      if (eqBand1 == null) {
        break missingId;
      }

      id = R.id.eq_band2;
      MPVSeekBar eqBand2 = ViewBindings.findChildViewById(rootView, id);
      if (eqBand2 == null) {
        break missingId;
      }

      id = R.id.eq_band3;
      MPVSeekBar eqBand3 = ViewBindings.findChildViewById(rootView, id);
      if (eqBand3 == null) {
        break missingId;
      }

      id = R.id.eq_band4;
      MPVSeekBar eqBand4 = ViewBindings.findChildViewById(rootView, id);
      if (eqBand4 == null) {
        break missingId;
      }

      id = R.id.eq_band5;
      MPVSeekBar eqBand5 = ViewBindings.findChildViewById(rootView, id);
      if (eqBand5 == null) {
        break missingId;
      }

      id = R.id.eq_value1;
      TextView eqValue1 = ViewBindings.findChildViewById(rootView, id);
      if (eqValue1 == null) {
        break missingId;
      }

      id = R.id.eq_value2;
      TextView eqValue2 = ViewBindings.findChildViewById(rootView, id);
      if (eqValue2 == null) {
        break missingId;
      }

      id = R.id.eq_value3;
      TextView eqValue3 = ViewBindings.findChildViewById(rootView, id);
      if (eqValue3 == null) {
        break missingId;
      }

      id = R.id.eq_value4;
      TextView eqValue4 = ViewBindings.findChildViewById(rootView, id);
      if (eqValue4 == null) {
        break missingId;
      }

      id = R.id.eq_value5;
      TextView eqValue5 = ViewBindings.findChildViewById(rootView, id);
      if (eqValue5 == null) {
        break missingId;
      }

      id = R.id.preset_acoustic;
      MaterialButton presetAcoustic = ViewBindings.findChildViewById(rootView, id);
      if (presetAcoustic == null) {
        break missingId;
      }

      id = R.id.preset_bass;
      MaterialButton presetBass = ViewBindings.findChildViewById(rootView, id);
      if (presetBass == null) {
        break missingId;
      }

      id = R.id.preset_classical;
      MaterialButton presetClassical = ViewBindings.findChildViewById(rootView, id);
      if (presetClassical == null) {
        break missingId;
      }

      id = R.id.preset_custom;
      MaterialButton presetCustom = ViewBindings.findChildViewById(rootView, id);
      if (presetCustom == null) {
        break missingId;
      }

      id = R.id.preset_dance;
      MaterialButton presetDance = ViewBindings.findChildViewById(rootView, id);
      if (presetDance == null) {
        break missingId;
      }

      id = R.id.preset_electronic;
      MaterialButton presetElectronic = ViewBindings.findChildViewById(rootView, id);
      if (presetElectronic == null) {
        break missingId;
      }

      id = R.id.preset_flat;
      MaterialButton presetFlat = ViewBindings.findChildViewById(rootView, id);
      if (presetFlat == null) {
        break missingId;
      }

      id = R.id.preset_jazz;
      MaterialButton presetJazz = ViewBindings.findChildViewById(rootView, id);
      if (presetJazz == null) {
        break missingId;
      }

      id = R.id.preset_live;
      MaterialButton presetLive = ViewBindings.findChildViewById(rootView, id);
      if (presetLive == null) {
        break missingId;
      }

      id = R.id.preset_party;
      MaterialButton presetParty = ViewBindings.findChildViewById(rootView, id);
      if (presetParty == null) {
        break missingId;
      }

      id = R.id.preset_pop;
      MaterialButton presetPop = ViewBindings.findChildViewById(rootView, id);
      if (presetPop == null) {
        break missingId;
      }

      id = R.id.preset_rnb;
      MaterialButton presetRnb = ViewBindings.findChildViewById(rootView, id);
      if (presetRnb == null) {
        break missingId;
      }

      id = R.id.preset_rock;
      MaterialButton presetRock = ViewBindings.findChildViewById(rootView, id);
      if (presetRock == null) {
        break missingId;
      }

      id = R.id.preset_small_speaker;
      MaterialButton presetSmallSpeaker = ViewBindings.findChildViewById(rootView, id);
      if (presetSmallSpeaker == null) {
        break missingId;
      }

      id = R.id.preset_treble;
      MaterialButton presetTreble = ViewBindings.findChildViewById(rootView, id);
      if (presetTreble == null) {
        break missingId;
      }

      id = R.id.preset_vocal;
      MaterialButton presetVocal = ViewBindings.findChildViewById(rootView, id);
      if (presetVocal == null) {
        break missingId;
      }

      id = R.id.reverb_ir_file_name;
      TextView reverbIrFileName = ViewBindings.findChildViewById(rootView, id);
      if (reverbIrFileName == null) {
        break missingId;
      }

      id = R.id.switch_audio_normalization;
      MaterialSwitch switchAudioNormalization = ViewBindings.findChildViewById(rootView, id);
      if (switchAudioNormalization == null) {
        break missingId;
      }

      id = R.id.switch_enable_equalizer;
      MaterialSwitch switchEnableEqualizer = ViewBindings.findChildViewById(rootView, id);
      if (switchEnableEqualizer == null) {
        break missingId;
      }

      id = R.id.switch_enable_reverb;
      MaterialSwitch switchEnableReverb = ViewBindings.findChildViewById(rootView, id);
      if (switchEnableReverb == null) {
        break missingId;
      }

      id = R.id.switch_surround_sound;
      MaterialSwitch switchSurroundSound = ViewBindings.findChildViewById(rootView, id);
      if (switchSurroundSound == null) {
        break missingId;
      }

      // Reached only when all thirty-two lookups returned non-null. The cast throws
      // ClassCastException if the root is not a NestedScrollView, and that check comes only after
      // every lookup has passed.
      return new DialogEqualizerBinding((NestedScrollView) rootView, btnSelectIrFile, eqBand1,
          eqBand2, eqBand3, eqBand4, eqBand5, eqValue1, eqValue2, eqValue3, eqValue4, eqValue5,
          presetAcoustic, presetBass, presetClassical, presetCustom, presetDance, presetElectronic,
          presetFlat, presetJazz, presetLive, presetParty, presetPop, presetRnb, presetRock,
          presetSmallSpeaker, presetTreble, presetVocal, reverbIrFileName,
          switchAudioNormalization, switchEnableEqualizer, switchEnableReverb, switchSurroundSound);
    }
    // Converts the numeric id into its full resource name so the message is readable.
    // getResourceName throws Resources.NotFoundException if the id cannot be resolved.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException instead of a partial binding, so callers
    // never receive a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
