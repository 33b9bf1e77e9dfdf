/*
 * Compose UI for an app promotion shown over an ad: a compact install row with an optional icon,
 * and a full-screen prompt with an icon, a message, a get button and a close control. Both draw
 * the app icon from a Coil AsyncImagePainter through RoundedImage. Sizes, padding and spacing
 * switch between a phone and a tablet layout based on isTablet().
 */
package app.player

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImagePainter
import app.ui.components.ButtonsType as ButtonStyle
import app.ui.components.PrimaryButton
import app.ui.components.SecondaryButton
import app.ui.components.AnimatedProgressButton
import app.ui.components.adaptiveLetterSpacing
import app.ui.components.scaleTextSize
import app.ui.components.isTablet
import io.tormera.sdk.R

/**
 * The install button and the prompt screen shown over the ad.
 */
object AppPromoComposables {

/**
 * Both the row and the SecondaryButton call the same onClick, so a tap on the icon or the button
 * leads to the same action. A null painter gives a null state, which falls to the empty branch, so
 * no icon is drawn.
 */
@Composable
fun InstallButton(modifier: Modifier, painter: AsyncImagePainter?, onClick: () -> Unit) {
    val isTablet = isTablet()
    Row(
        modifier = modifier
            .height(if (isTablet) 70.dp else 55.dp)
            .wrapContentWidth()
            .clickable { onClick.invoke() },
        horizontalArrangement = Arrangement.spacedBy(if (isTablet) 20.dp else 10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The icon is left out while it is loading or after loading failed
        when (painter?.state) {
            is AsyncImagePainter.State.Empty, is AsyncImagePainter.State.Success -> {
                // This branch is reached only when painter is non-null, because a null painter
                // gives a null state and falls to else.
                RoundedImage(
                    modifier = Modifier
                        .fillMaxHeight()
                        .align(Alignment.CenterVertically),
                    painter = painter
                )
            }
            else -> {}
        }

        // fillMaxHeight makes the button as tall as the row: 55dp on a phone, 70dp on a tablet.
        SecondaryButton(
            Modifier
                .fillMaxHeight()
                .align(Alignment.CenterVertically),
            onClick,
            LocalContext.current.resources.getString(R.string.install),
            ButtonStyle.PRIMARY
        )
    }
}

/**
 * The Box stacks a centred content column and a close control pinned to the top end corner. isBusy
 * controls only whether that close control is running.
 */
@Composable
fun PromptScreen(
    painter: AsyncImagePainter?,
    text: String,
    isBusy: Boolean,
    onClose: () -> Unit,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colors.background)
    ) {
        val isTablet = isTablet()
        // spacedBy with CenterVertically puts fixed gaps between the icon, text and button (50dp,
        // or 80dp on a tablet) and centres the whole group vertically.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(if (isTablet) 40.dp else 20.dp),
            verticalArrangement = Arrangement.spacedBy(
                if (isTablet) 80.dp else 50.dp,
                Alignment.CenterVertically
            ),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Unlike InstallButton, this shows the icon for any non-null painter, whatever its
            // load state.
            if (painter != null) {
                RoundedImage(
                    modifier = Modifier
                        .size(if (isTablet) 180.dp else 100.dp),
                    painter = painter
                )
            }
            // The line height stays 6sp above the font size before scaling: 26 to 32 on a phone,
            // 34 to 40 on a tablet.
            Text(
                text = text,
                color = MaterialTheme.colors.onSecondary,
                fontSize = scaleTextSize(if (isTablet) 34.sp else 26.sp),
                fontWeight = FontWeight.Bold,
                letterSpacing = adaptiveLetterSpacing(),
                textAlign = TextAlign.Center,
                lineHeight = scaleTextSize(if (isTablet) 40.sp else 32.sp)
            )
            PrimaryButton(
                Modifier,
                onClick,
                LocalContext.current.resources.getString(R.string.get),
                ButtonStyle.PRIMARY
            )
        }
        // It is declared after the Column, so it is drawn on top of it. running is false while
        // isBusy is true.
        AnimatedProgressButton(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(if (isTablet) 40.dp else 20.dp),
            iconRes = R.drawable.close,
            durationMillis = 5000,
            delayMillis = 400,
            running = !isBusy,
            onClick = onClose
        )
    }
}
}

/**
 * The caller's modifier sets the size. The null contentDescription means accessibility services
 * treat the image as decorative.
 */
@Composable
fun RoundedImage(modifier: Modifier, painter: AsyncImagePainter) {
    Image(
        painter = painter,
        contentDescription = null,
        modifier = modifier.clip(RoundedCornerShape(6.dp)),
    )
}
