/*
 * Stand-in: MicroEmulator 2.0.4 has no JSR-135 VideoControl. This is the interface with only the
 * members CameraScreen calls, so that the program compiles and runs on the emulator.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {

	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object arg);

	void setDisplayLocation(int x, int y);

	int getDisplayX();

	int getDisplayY();

	void setVisible(boolean visible);

	byte[] getSnapshot(String imageType) throws MediaException;
}
