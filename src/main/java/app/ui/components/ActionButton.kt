/*
 * Compose buttons with theme colours: PrimaryButton, SecondaryButton and IconTypedButton all
 * delegate to LabeledButton, changing only shape, font size and padding, while backgroundColor and
 * contentColor map a ButtonsType to MaterialTheme colours. Sizes throughout switch to larger
 * values when isTablet() returns true. AnimatedProgressButton stays disabled and dimmed while an
 * arc fills over durationMillis, pausing and resuming as running toggles, and unlocks for good
 * once the arc completes. SubcomposeMeasure measures one composable first so that its width can be
 * handed to another.
 */
package app.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Date

@Composable
fun LabeledButton(
    modifier: Modifier,
    onClick: () -> Unit,
    text: String,
    backgroundColor: Color,
    contentColor: Color,
    rounded: Boolean = false,
    fontSize: TextUnit? = null,
    padding: Dp = 10.dp,
    count: Int? = null
) {
    // Read once here, outside the Button content lambda, and reused for both the icon size and the
    // default font size.
    val isTablet = isTablet()

    CompositionLocalProvider {
        Button(
            modifier = modifier,
            colors = ButtonDefaults.buttonColors(
                backgroundColor = backgroundColor
            ),
            shape = if (rounded) RoundedCornerShape(percent = 100) else RoundedCornerShape(6.dp),
            onClick = onClick
        ) {
            Row(
                modifier = Modifier.padding(padding),
                horizontalArrangement = Arrangement.Center
            ) {
                val iconSize = if (isTablet) 20.dp else 16.dp
                // An explicit fontSize wins over both defaults; for example, null on a phone gives
                // 17.sp, and 22.sp passed in stays 22.sp.
                val fSize = fontSize ?: if (isTablet) 20.sp else 17.sp
                // The prefix test ignores case, so "Play", "PLAY ALL" and "playlist" all get the
                // leading play icon.
                if (text.startsWith("play", true)) {
                    Icon(
                        modifier = Modifier.align(Alignment.CenterVertically).size(iconSize),
                        imageVector = Icons.Outlined.PlayArrow,
                        tint = contentColor,
                        contentDescription = "play"
                    )
                }
                // The start gap narrows to 1.dp when a count follows, so the label and the "(n)"
                // suffix sit closer together.
                Text(modifier = Modifier.align(Alignment.CenterVertically).padding(start = if (count != null) 1.dp else 4.dp),
                    text = text, color = contentColor, style = MaterialTheme.typography.caption.copy(fontSize = fSize))
                // Only null hides the suffix; a count of 0 still shows "(0)".
                if (count != null) {
                    Text(modifier = Modifier.align(Alignment.CenterVertically).padding(start = 2.dp),
                        text = "($count)", color = contentColor, style = MaterialTheme.typography.caption.copy(fontSize = fSize))
                }
            }
        }
    }
}

/**
 * Measures viewToMeasure with unbounded Constraints() to get its natural width, converts that to
 * Dp and passes it to content, which is measured with the parent's constraints, sizes the layout
 * and is the only child placed at the origin. viewToMeasure is never placed, so it is not drawn.
 * Each slot must emit at least one layout node, because only index 0 of each subcomposition is
 * read.
 */
@Composable
fun SubcomposeMeasure(viewToMeasure: @Composable () -> Unit, content: @Composable (Dp) -> Unit) {
    SubcomposeLayout { constraints ->
        val measurableView = subcompose("viewToMeasure", viewToMeasure)[0]
        val width = measurableView.measure(Constraints()).width.toDp()

        val mainMeasurable = subcompose("content") {
            content(width)
        }[0]

        val mainPlaceable = mainMeasurable.measure(constraints)

        layout(mainPlaceable.width, mainPlaceable.height) {
            mainPlaceable.place(0, 0)
        }
    }
}

@Composable
fun PrimaryButton(modifier: Modifier = Modifier, onClick: () -> Unit, text: String,
                  type: ButtonsType) {
    // The trailing positional arguments fill rounded = true, which gives a fully round pill shape,
    // then fontSize, then padding = 2.dp.
    LabeledButton(modifier = modifier,
        onClick = onClick,
        text = text,
        backgroundColor = backgroundColor(type),
        contentColor = contentColor(type), true, if (isTablet()) 30.sp else 22.sp, 2.dp)
}

@Composable
fun SecondaryButton(modifier: Modifier = Modifier, onClick: () -> Unit, text: String,
                    type: ButtonsType) {
    // Leaves rounded at false, so the corners are 6.dp, and removes the inner row padding.
    LabeledButton(modifier = modifier,
        onClick = onClick,
        text = text,
        backgroundColor = backgroundColor(type),
        contentColor = contentColor(type),
        fontSize = if (isTablet()) 26.sp else 20.sp, padding = 0.dp)
}

@Composable
fun IconTypedButton(modifier: Modifier = Modifier, onClick: () -> Unit, text: String,
                    type: ButtonsType, count: Int? = null) {
    // Keeps LabeledButton's default 10.dp padding and its 17.sp or 20.sp font, and adds the
    // optional count suffix.
    LabeledButton(modifier = modifier,
        onClick = onClick,
        text = text,
        backgroundColor = backgroundColor(type),
        contentColor = contentColor(type), count = count)
}

@Composable
fun IconOnlyButton(modifier: Modifier? = Modifier, onClick: () -> Unit, iconRes: Int) {
    // A null modifier falls back to an empty Modifier before the tablet or phone size is applied.
    val iconSize = if (isTablet()) 60.dp else 40.dp

    IconButton(
        onClick = onClick,
        modifier = (modifier ?: Modifier).size(iconSize)
    ) {
        Image(
            painter = painterResource(iconRes),
            contentDescription = null,
            Modifier.fillMaxSize().padding(2.dp),
            contentScale = ContentScale.FillBounds
        )
    }
}

/**
 * The enable state depends on progress reaching 1, so the button cannot be clicked until the full
 * duration has run, minus any time already spent running before a pause.
 */
@Composable
fun AnimatedProgressButton(
    modifier: Modifier = Modifier,
    iconRes: Int,
    durationMillis: Int,
    delayMillis: Int = 0,
    running: Boolean = true,
    onClick: () -> Unit
) {
    var isEnabled by remember { mutableStateOf(false) }
    // Wall-clock milliseconds of the latest resume; 0 means it never started, so a pause before
    // the first run adds nothing.
    val time = remember { mutableStateOf(0L) }
    // Milliseconds already spent running across earlier pauses, used to shorten the next
    // animation.
    val runBeforeTime = remember { mutableStateOf(0) }

    val progress = remember { mutableStateOf(0f) }
    // Restarted from the last reached progress whenever running toggles
    val progressAnimation = remember(running) { Animatable(progress.value) }
    // Keyed on running, so each toggle cancels the previous coroutine and its in-flight animation
    // before this block runs again.
    LaunchedEffect(running) {
        if (running) {
            time.value = Date().time
            // For example, with durationMillis 5000 and a pause after 2000 ms, the resume animates
            // from the stored progress to 1 over 3000 ms. When the accumulated time reaches or
            // passes the duration, the length is 0 and the arc jumps to full. delayMillis is
            // applied again on every resume.
            val animationDuration =
                if (durationMillis > runBeforeTime.value) durationMillis - runBeforeTime.value else 0
            progressAnimation.animateTo(
                1f,
                animationSpec = tween(animationDuration, delayMillis, easing = LinearEasing),
                block = { progress.value = value }
            )
        } else if (time.value != 0L) {
            // Accumulate the time already spent running before the pause
            runBeforeTime.value += (Date().time - time.value).toInt()
        }
    }

    // isEnabled is never set back to false. Once progress reaches 1, the button stays enabled even
    // if running later toggles.
    if (progress.value >= 1f)
        isEnabled = true

    val isTab = isTablet()
    val iconSize = if (isTab) 60.dp else 38.dp
    val arcWidth = if (isTab) 4.dp else 2.dp
    val iconPadding = if (isTab) 5.dp else 3.dp

    // The Box's clickable uses the same isEnabled flag as the inner IconButton, so taps on the
    // padded margin also trigger onClick once the button is enabled.
    Box(
        modifier = modifier.size(iconSize)
            .clickable(enabled = isEnabled, onClick = { onClick() })
    ) {
        // The icon stays at 30% opacity while locked and becomes fully opaque when enabled.
        val alpha = if (isEnabled) 1f else 0.3f
        IconButton(
            onClick = { onClick() },
            modifier = Modifier.fillMaxSize().padding(iconPadding).alpha(alpha),
            enabled = isEnabled
        ) {
            Image(
                painter = painterResource(iconRes),
                contentDescription = null,
                Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds
            )
        }

        // The progress ring shows only while the button is not yet enabled.
        AnimatedPanel(!isEnabled) {
            val arcColor = MaterialTheme.colors.onSurface
            // The arc size and stroke width are converted from Dp to pixels with the current
            // density, because drawArc works in pixels.
            val arcSize = LocalDensity.current.run { (iconSize - iconPadding).toPx() }
            val strokeWidth = LocalDensity.current.run { arcWidth.toPx() }
            // The sweep starts at -90 degrees, the top of the ring, and grows clockwise to 360 *
            // value, so a value of 0.5 draws a half ring.
            Canvas(
                modifier = Modifier.padding(iconPadding).fillMaxSize(),
                onDraw = {
                    drawArc(
                        color = arcColor,
                        -90f,
                        360f * progressAnimation.value,
                        useCenter = false,
                        size = Size(arcSize, arcSize),
                        style = Stroke(strokeWidth, cap = StrokeCap.Round)
                    )
                }
            )
        }
    }
}

@Composable
fun backgroundColor(type: ButtonsType): Color {
    // The when has no else branch, so adding a ButtonsType value needs a branch here and another
    // in contentColor.
    return when(type) {
        ButtonsType.PRIMARY -> MaterialTheme.colors.primary
        ButtonsType.SECONDARY -> MaterialTheme.colors.secondary
    }
}

@Composable
fun contentColor(type: ButtonsType): Color {
    // Each onX colour pairs with the background chosen for the same type in backgroundColor, so
    // the text and icons stay readable against it.
    return when(type) {
        ButtonsType.PRIMARY -> MaterialTheme.colors.onPrimary
        ButtonsType.SECONDARY -> MaterialTheme.colors.onSecondary
    }
}
