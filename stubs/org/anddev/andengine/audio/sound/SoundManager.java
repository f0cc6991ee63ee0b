/* Stand-in for AndEngine's SoundManager (GLES1 API): sound is a device, and this one has none. */
package org.anddev.andengine.audio.sound;

public class SoundManager {
}
