// Stand-in for AndEngine (audio): keeps volume, looping and playing state, plays no files. See README.
package org.andengine.audio.music;

import org.andengine.audio.BaseAudioEntity;

public class Music extends BaseAudioEntity {
}
