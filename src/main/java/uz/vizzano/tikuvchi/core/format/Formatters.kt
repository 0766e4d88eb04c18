package uz.vizzano.tikuvchi.core.format

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

/**
 * Raqamlar minglik guruhlari bo'sh joy bilan ajratiladi ("1 250 000"), kasr qismi vergul bilan;
 * valyuta so'zini chaqiruvchi o'zi qo'shadi.
 */
private val Symbols = DecimalFormatSymbols().apply {
    groupingSeparator = ' '
    decimalSeparator = ','
}

/** Butun so'm: 125000.4 → "125 000". */
fun formatSom(amount: Double): String = DecimalFormat("#,##0", Symbols).format(amount)

/** Kasri bo'lsa ikki xonagacha: 1500.5 → "1 500,5", 1500.0 → "1 500". */
fun formatSomDecimal(amount: Double): String = DecimalFormat("#,##0.##", Symbols).format(amount)

/** Dona soni: 12500 → "12 500". */
fun formatQuantity(quantity: Int): String = DecimalFormat("#,##0", Symbols).format(quantity)

/**
 * To'liq ismning ko'rinadigan qisqa shakli: familiya va ism, otasining ismisiz
 * ("Karimova Aziza Rustamovna" → "Karimova Aziza"). Ortiqcha bo'sh joylar olib tashlanadi.
 */
fun String.formatPersonName(): String = trim().split(Regex("\\s+")).take(2).joinToString(" ")
