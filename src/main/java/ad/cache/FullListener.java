/*
 * Extends LoadListener with onClose, adding a close notification to the load and display
 * callbacks.
 */
package ad.cache;

public interface FullListener extends LoadListener {
    void onClose();
}
