/*
 * Defines a fixed typography scale as TextStyle values in one singleton, grouped into headings,
 * body, UI text and data-dense text. Each base style sets size, line height, weight and letter
 * spacing explicitly. The mobile variants are built with copy from their base styles, so they
 * change only size and line height. Object properties initialize top to bottom, so each base style
 * must stay declared above the variant that copies it.
 */
package uz.vizzano.tikuvchi.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Typography scale as named TextStyles that composables can use directly.
 */
object AppType {
    // --- Display & Headings ---

    val display: TextStyle = TextStyle(
        fontSize = 36.sp,
        lineHeight = 44.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = (-0.72).sp,
    )

    /**
     * Heading tracking is negative. display uses -0.72sp at 36sp, which is -0.02em, while h1 uses
     * -0.5sp at 28sp, about -0.018em.
     */
    val h1: TextStyle = TextStyle(
        fontSize = 28.sp,
        lineHeight = 36.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = (-0.5).sp,
    )

    val h2: TextStyle = TextStyle(
        fontSize = 22.sp,
        lineHeight = 30.sp,
        fontWeight = FontWeight.SemiBold,
        letterSpacing = (-0.31).sp,
    )

    /**
     * h3 tracks at -0.18sp over 18sp, exactly -0.01em, the lightest negative spacing among the
     * four headings.
     */
    val h3: TextStyle = TextStyle(
        fontSize = 18.sp,
        lineHeight = 26.sp,
        fontWeight = FontWeight.SemiBold,
        letterSpacing = (-0.18).sp,
    )

    // --- Body ---

    val bodyLarge: TextStyle = TextStyle(
        fontSize = 16.sp,
        lineHeight = 26.sp,
        fontWeight = FontWeight.Normal,
        letterSpacing = (-0.03).sp,
    )

    val body: TextStyle = TextStyle(
        fontSize = 14.sp,
        lineHeight = 22.sp,
        fontWeight = FontWeight.Normal,
        letterSpacing = 0.sp,
    )

    val bodySmall: TextStyle = TextStyle(
        fontSize = 13.sp,
        lineHeight = 20.sp,
        fontWeight = FontWeight.Normal,
        letterSpacing = 0.03.sp,
    )

    val caption: TextStyle = TextStyle(
        fontSize = 12.sp,
        lineHeight = 16.sp,
        fontWeight = FontWeight.Normal,
        letterSpacing = 0.05.sp,
    )

    // --- UI text ---

    val label: TextStyle = TextStyle(
        fontSize = 13.sp,
        lineHeight = 18.sp,
        fontWeight = FontWeight.Medium,
        letterSpacing = 0.03.sp,
    )

    /**
     * This is the smallest style at 11sp but has the widest tracking, 0.66sp, which is 0.06em.
     */
    val overline: TextStyle = TextStyle(
        fontSize = 11.sp,
        lineHeight = 16.sp,
        fontWeight = FontWeight.SemiBold,
        letterSpacing = 0.66.sp,
    )

    val button: TextStyle = TextStyle(
        fontSize = 14.sp,
        lineHeight = 20.sp,
        fontWeight = FontWeight.Medium,
        letterSpacing = 0.03.sp,
    )

    // --- Data-dense ---

    val kpi: TextStyle = TextStyle(
        fontSize = 32.sp,
        lineHeight = 40.sp,
        fontWeight = FontWeight.SemiBold,
        letterSpacing = (-0.64).sp,
    )

    /**
     * Matches body in size, line height and tracking, and differs only by its Medium weight.
     */
    val numeric: TextStyle = TextStyle(
        fontSize = 14.sp,
        lineHeight = 22.sp,
        fontWeight = FontWeight.Medium,
        letterSpacing = 0.sp,
    )

    // --- Mobile tweaks (slightly smaller sizes) ---

    val displayMobile: TextStyle = display.copy(
        fontSize = 28.sp,
        lineHeight = 36.sp,
    )

    /**
     * Because copy keeps the other fields, h1Mobile stays Bold with -0.5sp tracking even at 24sp.
     * displayMobile likewise keeps -0.72sp at 28sp.
     */
    val h1Mobile: TextStyle = h1.copy(
        fontSize = 24.sp,
        lineHeight = 32.sp,
    )

    val h2Mobile: TextStyle = h2.copy(
        fontSize = 20.sp,
        lineHeight = 28.sp,
    )

    val h3Mobile: TextStyle = h3.copy(
        fontSize = 17.sp,
        lineHeight = 24.sp,
    )

    val kpiMobile: TextStyle = kpi.copy(
        fontSize = 26.sp,
        lineHeight = 34.sp,
    )
}
