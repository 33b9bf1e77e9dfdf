package app;

/**
 * Aggregates the storage, transport, activity hook and content source contracts into one type.
 */
public interface Sdk
    extends core.EventStorage,
        core.Transport,
        core.ActivityHook,
        core.ContentSource {}
