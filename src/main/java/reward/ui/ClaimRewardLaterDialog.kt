/*
 * Builds a full-height reward screen with a centred title, a reward image on a rounded surface
 * card, and one button at the bottom that reports the amount and calls onClose. The tablet and
 * landscape flags are read once at the start and drive both the text and image sizes and the
 * button width. The outer column gives its leftover height to a weighted box, so the title and
 * image centre in that space and the button stays pinned below them.
 */
package reward.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.components.ButtonsType as ButtonStyle
import app.ui.components.IconTypedButton
import app.ui.components.adaptiveLetterSpacing
import app.ui.components.isLandscape
import app.ui.components.isTablet
import app.ui.components.scaleTextSize
import io.tormera.sdk.R

/**
 * The amount goes only to the button, and onClose is its only way out, since the screen has no
 * other dismiss control.
 */
@Composable
internal fun claimRewardLaterDialog(
    amount: Int,
    onClose: () -> Unit) {

    // Reading the flags once per composition keeps the title, the image card and the button sized
    // from the same values.
    val tablet = isTablet()
    val landscape = isLandscape()

    Column(
        modifier = Modifier
            .padding(20.dp)
            .fillMaxHeight(),
        verticalArrangement = Arrangement.spacedBy(20.dp)) {

        // Weighted box takes the remaining height above the button
        Box(modifier = Modifier.weight(1f)) {

            Column(
                modifier = Modifier.align(Alignment.Center),
                verticalArrangement = Arrangement.spacedBy(20.dp)
            ) {

                // Text sizes pass through scaleTextSize, so tablets start from 28sp on a 35sp line
                // height and other devices from 22sp on 30sp.
                Text(
                    stringResource(R.string.claim_reward_later_online_title),
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.White,
                    fontSize = scaleTextSize(if (tablet) 28.sp else 22.sp),
                    fontWeight = FontWeight.Bold,
                    letterSpacing = adaptiveLetterSpacing(),
                    textAlign = TextAlign.Center,
                    lineHeight = scaleTextSize(if (tablet) 35.sp else 30.sp)
                )

                Box (modifier = Modifier
                    .align(Alignment.CenterHorizontally)) {

                    // Modifier order matters here: the 40dp padding sits outside the clip and
                    // stays transparent, the surface colour fills the rounded shape, and the inner
                    // 20dp padding frames the image inside that colour.
                    Box(modifier = Modifier
                        .padding(40.dp)
                        .clip(RoundedCornerShape(CornerSize(20.dp)))
                        .background(MaterialTheme.colors.surface)
                        .padding(20.dp)
                        .then(
                            if (landscape) {
                                // Landscape leaves little height, so the card is a fixed square:
                                // 250dp on tablets and 80dp on phones.
                                Modifier.size(if (tablet) 250.dp else 80.dp)
                            } else {
                                if (tablet) {
                                    Modifier.size(400.dp)
                                } else {
                                    // On portrait phones the card takes the full width, and its
                                    // height follows the image.
                                    Modifier.fillMaxWidth()
                                }
                            }
                        )
                    ) {
                        Image(
                            painterResource(R.drawable.reward),
                            contentDescription = "",
                            modifier = Modifier.align(Alignment.Center)
                        )
                    }
                }
            }
        }

        // The tablet check comes before the landscape check, so a tablet in landscape gets the
        // 390dp width rather than 340dp. Vertical padding drops to 0dp in landscape to save
        // height.
        IconTypedButton(
            Modifier
                .padding(
                    horizontal = 20.dp,
                    vertical = if (landscape) { 0.dp } else { 10.dp }
                )
                .align(Alignment.CenterHorizontally)
                .then(
                    if (tablet) {
                        Modifier.width(390.dp)
                    } else if (landscape) {
                        Modifier.width(340.dp)
                    } else {
                        Modifier.fillMaxWidth()
                    }
                ),
            onClick = onClose,
            stringResource(R.string.claim_reward_later_online),
            ButtonStyle.PRIMARY,
            amount
        )
    }
}
