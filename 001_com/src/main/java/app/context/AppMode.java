package app.context;

/**
 * The mode the application runs in; AppContext starts in DEFAULT.
 */
public enum AppMode {
    DEFAULT
}
