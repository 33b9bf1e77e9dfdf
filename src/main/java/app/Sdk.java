/*
 * Joins four interfaces into the single Sdk type and declares no members of its own.
 */
package app;

public interface Sdk
    extends app.storage.EventStorage,
        app.storage.Transport,
        core.ActivityHook,
        app.core.ContentSource {}
