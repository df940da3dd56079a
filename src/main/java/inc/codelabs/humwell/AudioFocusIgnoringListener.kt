/*
 * Audio-focus listener whose callback does nothing, so every focus change is ignored.
 */
package inc.codelabs.humwell

import android.media.AudioManager

object AudioFocusIgnoringListener : AudioManager.OnAudioFocusChangeListener {
    override fun onAudioFocusChange(focusChange: Int) {}
}
