/*
 * Holds raw color ramps for the brand, neutral and status hues, followed by semantic roles. Most
 * of the semantic roles alias ramp entries rather than defining new colors. The status hues
 * provide only the 50–200 and 600–800 steps. Object properties initialize in declaration order, so
 * each alias must stay below the value it names. Colors are 0xAARRGGBB values, so the leading byte
 * is alpha.
 */
package uz.vizzano.tikuvchi.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Color palette.
 */
object Palette {
    // === PRIMARY BRAND ===
    val primary50  = Color(0xFFF5F3FF)
    val primary100 = Color(0xFFEDE9FE)
    val primary200 = Color(0xFFDDD6FE)
    val primary300 = Color(0xFFC4B5FD)
    val primary400 = Color(0xFFA78BFA)
    val primary500 = Color(0xFF8B5CF6)
    val primary600 = Color(0xFF7C3AED)
    val primary700 = Color(0xFF6D28D9)
    val primary800 = Color(0xFF5B21B6)
    val primary900 = Color(0xFF4C1D95)

    // === NEUTRAL — slate-tinted gray ===
    val neutral0   = Color(0xFFFFFFFF)
    val neutral25  = Color(0xFFFCFCFD)
    val neutral50  = Color(0xFFF7F8FA)
    val neutral100 = Color(0xFFF0F2F5)
    val neutral200 = Color(0xFFE3E6EC)
    val neutral300 = Color(0xFFD5D9E2)
    val neutral400 = Color(0xFFC4CAD6)
    val neutral500 = Color(0xFF82899C)
    val neutral600 = Color(0xFF666E80)
    val neutral700 = Color(0xFF5A6274)
    val neutral800 = Color(0xFF3D4453)
    val neutral900 = Color(0xFF232935)
    val neutral950 = Color(0xFF0F1117)

    // === SUCCESS (green) ===
    val success50  = Color(0xFFECFDF5)
    val success100 = Color(0xFFD1FAE5)
    val success200 = Color(0xFFA7F3D0)
    val success600 = Color(0xFF0A7C55)
    val success700 = Color(0xFF086947)
    val success800 = Color(0xFF065F46)

    // === WARNING (amber) ===
    val warning50  = Color(0xFFFFFBEB)
    val warning100 = Color(0xFFFEF3C7)
    val warning200 = Color(0xFFFDE68A)
    val warning600 = Color(0xFFB45309)
    val warning700 = Color(0xFF96450A)
    val warning800 = Color(0xFF92400E)

    // === ERROR (red) ===
    val error50  = Color(0xFFFEF2F2)
    val error100 = Color(0xFFFEE2E2)
    val error200 = Color(0xFFFECACA)
    val error600 = Color(0xFFDC2626)
    val error700 = Color(0xFFB91C1C)
    val error800 = Color(0xFF991B1B)
    val errorTextOnWhite = Color(0xFFB42318)

    // === INFO (sky) ===
    val info50  = Color(0xFFF0F9FF)
    val info100 = Color(0xFFE0F2FE)
    val info200 = Color(0xFFBAE6FD)
    val info600 = Color(0xFF0369A1)
    val info700 = Color(0xFF075985)
    val info800 = Color(0xFF0C4A6E)

    // === SEMANTIC TEXT ===
    val textStrong      = neutral950
    val textPrimary     = neutral800
    val textSecondary   = neutral700
    val textMuted       = neutral600
    /**
     * textPlaceholder and textDisabled are standalone values, not aliases of the neutral ramp.
     */
    val textPlaceholder = Color(0xFF858DA0)
    val textDisabled    = Color(0xFF8A93A6)
    val textOnColor     = neutral0

    // === SEMANTIC SURFACES ===
    val surfaceApp     = neutral50
    /**
     * surfaceCard chains through textOnColor to neutral0, so changing textOnColor also changes the
     * card surface.
     */
    val surfaceCard    = textOnColor
    val surfaceSunken  = neutral100
    /**
     * surfaceHover equals surfaceApp and surfaceActive equals surfaceSunken, so hover and active
     * states reuse existing surfaces instead of adding tints.
     */
    val surfaceHover   = surfaceApp
    val surfaceActive  = surfaceSunken
    /**
     * The alpha byte 0x7A is below 0xFF, so the overlay is translucent. Its color bytes match
     * neutral950.
     */
    val overlay        = Color(0x7A0F1117)

    // === SEMANTIC BORDERS ===
    val borderSubtle      = neutral200
    val borderDefault     = neutral300
    val borderStrong      = neutral400
    val borderInteractive = neutral500
    val borderFocus       = primary600

    // === FOCUS RING ===
    val focusRing      = Color(0x387C3AED)
    /**
     * This value and focusRing reuse the color bytes of error600 and primary600 under a low alpha
     * byte, so they tint rather than cover.
     */
    val focusRingError = Color(0x33DC2626)
}
