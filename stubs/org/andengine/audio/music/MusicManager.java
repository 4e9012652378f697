// Stand-in for AndEngine (audio): keeps volume, looping and playing state, plays no files. See README.
package org.andengine.audio.music;

/** Empty holder. */
public class MusicManager {
}
