/*
 * Adds no members of its own to Screen.
 */
package app.archive;

public interface Handler extends Screen {
}
