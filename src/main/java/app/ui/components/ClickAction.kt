/*
 * Wraps a callback in a function object whose invoke just calls it.
 */
package app.ui.components

class ClickAction(private val onClick: () -> Unit) : () -> Unit {
    override fun invoke() = onClick()
}
