// Stand-in for AndEngine (audio): keeps volume, looping and playing state, plays no files. See README.
package org.andengine.audio.sound;

import org.andengine.audio.BaseAudioEntity;

/** A sound effect. It has no length, so once played it counts as playing until paused. */
public class Sound extends BaseAudioEntity {
}
