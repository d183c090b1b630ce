/*
 * Picks one of two fixed palettes from the system's dark-mode setting, publishes it through a
 * composition local that Sp.colors reads, and builds a Material colour scheme from the same
 * palette so Material components and custom drawing agree. Composables outside NorleRexTheme get
 * the light palette and do not follow dark mode.
 */
package com.norlerex.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/** The app's palette: surfaces, text tones, lines, the accent and the status tones. */
data class StreadColors(
    val bg: Color,
    val bgAlt: Color,
    val text: Color,
    val mute: Color,
    val dim: Color,
    val line: Color,
    val lineSoft: Color,
    val accent: Color,
    val onAccent: Color,
    val ok: Color,
    val warn: Color,
    val bad: Color,
    val field: Color,
    val danger: Color,
    val dangerText: Color,
    val dark: Boolean,
)

private val Light = StreadColors(
    bg = Color(0xFFFFFFFF), bgAlt = Color(0xFFF4F4F1), text = Color(0xFF111111), mute = Color(0xFF5C5C5C),
    dim = Color(0xFF8A8A8A), line = Color(0xFFD9D9D4), lineSoft = Color(0xFFEAEAE5), accent = Color(0xFFE4FF54),
    onAccent = Color(0xFF111111), ok = Color(0xFF1F8A4C), warn = Color(0xFFB86E00), bad = Color(0xFFD03A2F),
    field = Color(0xFFFAFAF8), danger = Color(0xFFFCE3E1), dangerText = Color(0xFF9E2A21), dark = false,
)

/**
 * Accent and onAccent are the same as in the light palette, so accent-filled elements look alike
 * in both modes.
 */
private val Dark = StreadColors(
    bg = Color(0xFF161616), bgAlt = Color(0xFF0C0C0C), text = Color(0xFFF2F2F2), mute = Color(0xFFA8A8A8),
    dim = Color(0xFF7A7A7A), line = Color(0xFF333333), lineSoft = Color(0xFF262626), accent = Color(0xFFE4FF54),
    onAccent = Color(0xFF111111), ok = Color(0xFF4CC47F), warn = Color(0xFFF0A43A), bad = Color(0xFFFF6B60),
    field = Color(0xFF1E1E1E), danger = Color(0xFF4A1D1A), dangerText = Color(0xFFFFB4AD), dark = true,
)

/**
 * Static local: reads are cheap, but providing a different palette recomposes everything under the
 * provider. Light is the fallback when no NorleRexTheme is above the reader.
 */
private val LocalSpColors = staticCompositionLocalOf { Light }

/** Access to the current palette: `Sp.colors`. */
object Sp {
    val colors: StreadColors
        /**
         * A read-only composable getter adds no group of its own to the composition.
         */
        @Composable @ReadOnlyComposable get() = LocalSpColors.current
}

/** The app's theme: the palette for the system's light or dark mode, and Material colours to match. */
@Composable
fun NorleRexTheme(content: @Composable () -> Unit) {
    val c = if (isSystemInDarkTheme()) Dark else Light
    // Branches on the palette's own dark flag, so the Material scheme always matches the chosen
    // palette. Only primary, background, surface and error are mapped; other Material roles keep
    // the library defaults.
    val scheme = if (c.dark) darkColorScheme(primary = c.text, background = c.bgAlt, surface = c.bg, error = c.bad)
    else lightColorScheme(primary = c.text, background = c.bgAlt, surface = c.bg, error = c.bad)
    CompositionLocalProvider(LocalSpColors provides c) {
        MaterialTheme(colorScheme = scheme, content = content)
    }
}
