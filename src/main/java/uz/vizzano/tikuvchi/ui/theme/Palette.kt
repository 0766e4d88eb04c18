package uz.vizzano.tikuvchi.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Color palette.
 */
object Palette {
    // === PRIMARY BRAND ===
    val Primary50  = Color(0xFFF5F3FF)
    val Primary100 = Color(0xFFEDE9FE)
    val Primary200 = Color(0xFFDDD6FE)
    val Primary300 = Color(0xFFC4B5FD)
    val Primary400 = Color(0xFFA78BFA)
    val Primary500 = Color(0xFF8B5CF6)
    val Primary600 = Color(0xFF7C3AED)
    val Primary700 = Color(0xFF6D28D9)
    val Primary800 = Color(0xFF5B21B6)
    val Primary900 = Color(0xFF4C1D95)

    // === NEUTRAL — slate-tinted gray ===
    val Neutral0   = Color(0xFFFFFFFF)
    val Neutral25  = Color(0xFFFCFCFD)
    val Neutral50  = Color(0xFFF7F8FA)
    val Neutral100 = Color(0xFFF0F2F5)
    val Neutral200 = Color(0xFFE3E6EC)
    val Neutral300 = Color(0xFFD5D9E2)
    val Neutral400 = Color(0xFFC4CAD6)
    val Neutral500 = Color(0xFF82899C)
    val Neutral600 = Color(0xFF666E80)
    val Neutral700 = Color(0xFF5A6274)
    val Neutral800 = Color(0xFF3D4453)
    val Neutral900 = Color(0xFF232935)
    val Neutral950 = Color(0xFF0F1117)

    // === SUCCESS (green) ===
    val Success50  = Color(0xFFECFDF5)
    val Success100 = Color(0xFFD1FAE5)
    val Success200 = Color(0xFFA7F3D0)
    val Success600 = Color(0xFF0A7C55)
    val Success700 = Color(0xFF086947)
    val Success800 = Color(0xFF065F46)

    // === WARNING (amber) ===
    val Warning50  = Color(0xFFFFFBEB)
    val Warning100 = Color(0xFFFEF3C7)
    val Warning200 = Color(0xFFFDE68A)
    val Warning600 = Color(0xFFB45309)
    val Warning700 = Color(0xFF96450A)
    val Warning800 = Color(0xFF92400E)

    // === ERROR (red) ===
    val Error50  = Color(0xFFFEF2F2)
    val Error100 = Color(0xFFFEE2E2)
    val Error200 = Color(0xFFFECACA)
    val Error600 = Color(0xFFDC2626)
    val Error700 = Color(0xFFB91C1C)
    val Error800 = Color(0xFF991B1B)
    val ErrorTextOnWhite = Color(0xFFB42318)

    // === INFO (sky) ===
    val Info50  = Color(0xFFF0F9FF)
    val Info100 = Color(0xFFE0F2FE)
    val Info200 = Color(0xFFBAE6FD)
    val Info600 = Color(0xFF0369A1)
    val Info700 = Color(0xFF075985)
    val Info800 = Color(0xFF0C4A6E)

    // === SEMANTIC TEXT ===
    val TextStrong      = Neutral950
    val TextPrimary     = Neutral800
    val TextSecondary   = Neutral700
    val TextMuted       = Neutral600
    /**
     * Placeholder and disabled text use literal colors outside the Neutral scale, so edits to the
     * scale don't reach them.
     */
    val TextPlaceholder = Color(0xFF858DA0)
    val TextDisabled    = Color(0xFF8A93A6)
    val TextOnColor     = Neutral0

    // === SEMANTIC SURFACES ===
    val SurfaceApp     = Neutral50
    /**
     * The card surface aliases TextOnColor, so recoloring TextOnColor also recolors cards.
     */
    val SurfaceCard    = TextOnColor
    val SurfaceSunken  = Neutral100
    /**
     * Hover and active are aliases: hover matches the app background and active matches the sunken
     * surface.
     */
    val SurfaceHover   = SurfaceApp
    val SurfaceActive  = SurfaceSunken
    /**
     * Hex is ARGB. Alpha 0x7A is 122/255, about 48% of Neutral950.
     */
    val Overlay        = Color(0x7A0F1117)

    // === SEMANTIC BORDERS ===
    val BorderSubtle      = Neutral200
    val BorderDefault     = Neutral300
    val BorderStrong      = Neutral400
    val BorderInteractive = Neutral500
    val BorderFocus       = Primary600

    // === FOCUS RING ===
    val FocusRing      = Color(0x387C3AED)
    val FocusRingError = Color(0x33DC2626)
}
