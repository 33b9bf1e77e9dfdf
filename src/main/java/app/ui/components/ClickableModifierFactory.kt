/*
 * Builds a clickable modifier that shows no press indication and routes clicks through
 * ClickAction. Invoke must run during composition because it remembers its interaction source.
 */
package app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

class ClickableModifierFactory(private val onClick: () -> Unit) {
    @Composable
    operator fun invoke(m: Modifier): Modifier {
        // Kept across recompositions so the same source backs the clickable.
        val interactionSource = remember { MutableInteractionSource() }
        return m.clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = ClickAction(onClick),
        )
    }
}
