/*
 * Mutable holder for a camera view's position, size and visibility, with no checks on any value.
 */
package app.archive;

/**
 * Holds a position, a size, a visibility flag and a config.
 */
public final class CameraState {

	private int posY;

	public final int getPosY() {
		return posY;
	}

	public final void setPosY(int y) {
		posY = y;
	}

	private int posX;

	public final int getPosX() {
		return posX;
	}

	public final void setPosX(int x) {
		posX = x;
	}

	private int height;

	public final int getHeight() {
		return height;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	private int width;

	public final int getWidth() {
		return width;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	private boolean visible;

	public final boolean isVisible() {
		return visible;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Created once per instance; the getter always returns this same object, so callers change it
	 * in place.
	 */
	private CameraConfig config = new CameraConfig();

	public final CameraConfig getConfig() {
		return config;
	}

}
