package app;

/**
 * Marker type for listeners; declares no methods.
 */
public interface BaseListener {
}
