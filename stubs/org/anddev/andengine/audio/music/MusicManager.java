/* Stand-in for AndEngine's MusicManager (GLES1 API): music is a device, and this one has none. */
package org.anddev.andengine.audio.music;

public class MusicManager {
}
