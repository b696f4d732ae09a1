/*
 * Audio focus behaviours a SoundRequest asks SoundPlayer.updateAudioFocus to apply.
 */
package app.training;

public enum AudioFocusMode {
    unknown,
    stopOthers,
    duckOthers,
    mixOthers,
    intro;
}
