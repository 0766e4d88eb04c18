/*
 * Shows one defect photo full screen in a dialog, with a zoomable image and a header holding a
 * close button and the order name. Both the back press, through onDismissRequest, and the close
 * button call onDismiss; the caller decides whether the viewer stays shown. The header is stacked
 * over the image inside one Box.
 */
package uz.vizzano.tikuvchi.feature.defects

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.X

import uz.vizzano.tikuvchi.core.ui.components.ZoomableImage
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Sizing
import uz.vizzano.tikuvchi.ui.theme.Spacing

/**
 * Opaque black fills the areas the photo leaves uncovered at its aspect ratio.
 */
private val ViewerBackground = Color(0xFF000000)
/**
 * Semi-transparent black, so the close button stays visible over both light and dark photos.
 */
private val ViewerScrim = Color(0x99000000)

/**
 * Brak surati — to'liq ekran, pinch/double-tap bilan kattalashtiriladi.
 *
 * Orqaga tugmasi yoki ✕ [onDismiss] ni chaqiradi.
 */
@Composable
fun DefectImageViewer(
    imageUrl: String,
    orderName: String,
    onDismiss: () -> Unit,
) {
    // usePlatformDefaultWidth = false lets the dialog cover the whole screen.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // The Box stacks its children in order, so later children draw on top.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(ViewerBackground),
        ) {
            // The image fills the whole dialog, so pinch and double-tap work anywhere on screen.
            // The content description names the order for screen readers.
            ZoomableImage(
                model = imageUrl,
                contentDescription = "Brak surati — $orderName",
                modifier = Modifier.fillMaxSize(),
            )
            // Drawn after the image, so the header is neither scaled nor panned with it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(Spacing.s3),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // clip comes before background and clickable, so both the scrim and the tap ripple
                // are circular. Sizing.controlMdTouch sets the size of the tap area.
                Box(
                    modifier = Modifier
                        .size(Sizing.controlMdTouch)
                        .clip(CircleShape)
                        .background(ViewerScrim)
                        .clickable { onDismiss() },
                    contentAlignment = Alignment.Center,
                ) {
                    // textOnColor is used as the tint so the icon contrasts with the dark scrim.
                    Icon(Lucide.X, contentDescription = "Yopish", tint = Palette.textOnColor, modifier = Modifier.size(Sizing.iconMd))
                }
                Spacer(Modifier.width(Spacing.s3))
                // A single line with an ellipsis keeps a long order name from wrapping the header
                // into two rows.
                Text(
                    text = orderName,
                    color = Palette.textOnColor,
                    style = AppType.h3Mobile,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
