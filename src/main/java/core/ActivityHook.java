package core;

/**
 * Marks the SDK storage as the activity hook; it declares nothing yet.
 */
public interface ActivityHook {}
