package app.archive;

/**
 * The config a CameraState holds.
 */
public final class CameraConfig {
}
