/*
 * Placement block that puts one measured Placeable at the parent's origin (0, 0), using place,
 * which does not mirror for right-to-left layouts.
 */
package app.ui.components

import androidx.compose.ui.layout.Placeable

internal class PlaceLayoutLambda(private val placeable: Placeable) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(scope: Placeable.PlacementScope) { with(scope) { placeable.place(0, 0) } }
}
