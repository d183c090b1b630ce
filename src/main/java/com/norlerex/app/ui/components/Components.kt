/*
 * Shared Compose building blocks that each read the current palette from Sp.colors at composition
 * and draw with it, so a theme switch restyles them all. StatusBadge maps a status string to a
 * palette tone and hands it to Pill. PaymentBanner combines Logo and SlantAmount inside an
 * animated row. The buttons, text field, chip and note wrap Material 3 or plain Text and set their
 * colors from the palette. No component holds state of its own: values come in as parameters and
 * user actions go back out through the callbacks.
 */
package com.norlerex.app.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norlerex.app.R
import com.norlerex.app.ui.rp
import com.norlerex.app.ui.statusLabel
import com.norlerex.app.ui.theme.Sp

@Composable
fun Logo(size: Dp, modifier: Modifier = Modifier) {
    val sp = Sp.colors
    // The corner radius scales with the tile: at size 38.dp it is about 9.12dp, and the glyph
    // below is about 23.56dp wide (62%).
    val r = size * 0.24f
    // The clip comes before the background, so the black fill stays inside the rounded shape. The
    // line-colored border is added only in dark theme; in light theme the empty Modifier adds
    // nothing.
    val mark = modifier.size(size)
        .clip(RoundedCornerShape(r))
        .background(Color.Black)
        .then(if (sp.dark) Modifier.border(1.dp, sp.line, RoundedCornerShape(r)) else Modifier)
    Box(mark, contentAlignment = Alignment.Center) {
        // The tint forces the glyph to white whatever colors the drawable has. A null
        // contentDescription keeps it out of accessibility output, and its height follows the
        // painter's aspect ratio.
        Image(
            painterResource(R.drawable.ic_glyph),
            contentDescription = null,
            modifier = Modifier.width(size * 0.62f),
            colorFilter = ColorFilter.tint(Color.White),
        )
    }
}

/** Angka dengan jalur slanted (parallelogram) di belakangnya.
 *  Warnanya mengikuti tema. */
@Composable
fun SlantAmount(text: String, style: TextStyle, modifier: Modifier = Modifier) {
    val sp = Sp.colors
    // The text color is always replaced with onAccent and the weight with ExtraBold, overriding
    // whatever the caller's style sets.
    Text(
        text, maxLines = 1,
        style = style.copy(color = sp.onAccent, fontWeight = FontWeight.ExtraBold),
        modifier = modifier
            .drawBehind {
                // The slant offset is one eighth of the height. For example, at height 24px s is
                // 3, so the top edge runs from 3 to width+3 and the bottom from -3 to width-3: a
                // right-leaning band that pokes s past the bounds at opposite corners.
                val s = size.height * 0.125f
                val path = Path().apply {
                    moveTo(s, 0f); lineTo(size.width + s, 0f)
                    lineTo(size.width - s, size.height); lineTo(-s, size.height)
                    close()
                }
                drawPath(path, sp.accent)
            }
            .padding(horizontal = 10.dp),
    )
}

@Composable
fun StatusBadge(status: String) {
    val sp = Sp.colors
    // Matching is exact and case-sensitive. Any other string gives null, which falls back to mute
    // text on lineSoft. A known tone instead pairs its full color for the text with the same color
    // at 14% alpha for the background.
    val c = when (status) {
        "SUCCESS", "PAID" -> sp.ok
        "PENDING", "PROCESSING", "REQUESTED" -> sp.warn
        "FAILED", "REJECTED" -> sp.bad
        else -> null
    }
    Pill(statusLabel(status), c ?: sp.mute, c?.copy(alpha = 0.14f) ?: sp.lineSoft)
}

@Composable
fun Pill(text: String, color: Color, bg: Color) {
    Text(
        text,
        color = color,
        fontSize = 11.5.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        modifier = Modifier
            .clip(CircleShape)
            .background(bg)
            .padding(horizontal = 10.dp, vertical = 3.dp),
    )
}

/** Toggle Test/Live */
@Composable
fun EnvSwitch(env: String, onChange: (String) -> Unit) {
    val sp = Sp.colors
    Row(
        modifier = Modifier
            .clip(CircleShape)
            .border(1.dp, sp.line, CircleShape)
            .background(sp.bg)
            .padding(3.dp),
    ) {
        // The keys are fixed. If env matches neither "test" nor "live", both options render as
        // inactive.
        listOf("test" to "Test", "live" to "Live").forEach { (key, label) ->
            val active = env == key
            Text(
                label,
                color = if (active) sp.onAccent else sp.mute,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .clip(CircleShape)
                    .background(if (active) sp.accent else Color.Transparent)
                    .clickable { onChange(key) }
                    .padding(horizontal = 14.dp, vertical = 6.dp),
            )
        }
    }
}

/** Kartu bordered bg. */
@Composable
fun SpCard(modifier: Modifier = Modifier, padding: PaddingValues = PaddingValues(18.dp), content: @Composable ColumnScope.() -> Unit) {
    val sp = Sp.colors
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(sp.bg)
            .border(1.dp, sp.lineSoft, RoundedCornerShape(18.dp))
            .padding(padding),
        content = content,
    )
}

/** Tombol utama dengan status loading. */
@Composable
fun PrimaryButton(label: String, onClick: () -> Unit, modifier: Modifier = Modifier, loading: Boolean = false, enabled: Boolean = true) {
    val sp = Sp.colors
    Button(
        onClick = onClick,
        modifier = modifier.height(50.dp),
        enabled = enabled && !loading,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = sp.accent,
            contentColor = sp.onAccent,
            disabledContainerColor = sp.accent.copy(alpha = 0.5f),
            disabledContentColor = sp.onAccent,
        ),
    ) {
        // The spinner replaces the label instead of sitting beside it, and the fixed 50dp height
        // stops the button from changing size.
        if (loading) CircularProgressIndicator(Modifier.size(20.dp), color = sp.onAccent, strokeWidth = 2.dp)
        else Text(label, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}

/** Tombol sekunder — outlined netral. */
@Composable
fun GhostButton(label: String, onClick: () -> Unit, modifier: Modifier = Modifier, danger: Boolean = false) {
    val sp = Sp.colors
    // danger turns both the text and the border (at half alpha) to the bad tone. Otherwise the
    // text is normal and the border is the plain line color.
    val c = if (danger) sp.bad else sp.text
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.height(48.dp),
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.outlinedButtonColors(containerColor = sp.bg, contentColor = c),
        border = BorderStroke(1.dp, if (danger) sp.bad.copy(alpha = 0.5f) else sp.line),
    ) {
        Text(label, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}

/** Field teks bergaya spesifikasi — tanpa fokus ungu. */
@Composable
fun SpTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    password: Boolean = false,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    isError: Boolean = false,
    visualTransformation: VisualTransformation? = null,
    placeholder: String? = null,
    singleLine: Boolean = true,
    // Gaya teks field; null berarti memakai LocalTextStyle.
    textStyle: TextStyle? = null,
    prefix: String? = null,
    minLines: Int = 1,
) {
    val sp = Sp.colors
    Column(modifier) {
        // An empty label drops both the label text and its 6dp spacer, so the field sits at the
        // top of the column.
        if (label.isNotEmpty()) {
            Text(label, color = sp.text, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(6.dp))
        }
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            placeholder = placeholder?.let { { Text(it, color = sp.dim, style = textStyle ?: LocalTextStyle.current) } },
            prefix = prefix?.let { { Text(it, color = sp.text, style = textStyle ?: LocalTextStyle.current) } },
            singleLine = singleLine,
            minLines = minLines,
            isError = isError,
            keyboardOptions = keyboardOptions,
            visualTransformation = visualTransformation
                ?: (if (password) PasswordVisualTransformation() else VisualTransformation.None),
            shape = RoundedCornerShape(12.dp),
            textStyle = textStyle ?: LocalTextStyle.current,
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = sp.field,
                unfocusedContainerColor = sp.field,
                focusedBorderColor = sp.text,
                unfocusedBorderColor = sp.line,
                cursorColor = sp.text,
                errorBorderColor = sp.bad,
            ),
        )
    }
}

/** Chip pilihan. */
@Composable
fun ChoiceChip(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, selected: Boolean = false) {
    val sp = Sp.colors
    Text(
        text,
        color = if (selected) sp.onAccent else sp.text,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        maxLines = 1,
        modifier = modifier
            .clip(CircleShape)
            .background(if (selected) sp.accent else sp.bgAlt)
            .border(1.dp, if (selected) sp.accent else sp.lineSoft, CircleShape)
            .clickable(onClick = onClick)
            .padding(horizontal = 4.dp, vertical = 9.dp),
    )
}

/** Banner ringan untuk catatan / peringatan. */
@Composable
fun Note(text: String, bad: Boolean = false, modifier: Modifier = Modifier) {
    val sp = Sp.colors
    // There are only two tones: bad, or warn by default. The same tone gives the text, a 10%
    // background and a 30% border.
    val tone = if (bad) sp.bad else sp.warn
    Text(
        text,
        color = tone,
        fontSize = 14.sp,
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(tone.copy(alpha = 0.10f))
            .border(1.dp, tone.copy(alpha = 0.3f), RoundedCornerShape(12.dp))
            .padding(12.dp),
    )
}

/** Banner pemberitahuan pembayaran masuk — slide turun dari atas saat false→true. */
@Composable
fun PaymentBanner(visible: Boolean, title: String, amount: Long?, body: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val sp = Sp.colors
    // `-it` is the content's full height, so the banner enters from just above its slot, exits
    // back upward, and fades while it moves. Content is composed only while it is visible or
    // animating.
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = slideInVertically { -it } + fadeIn(),
        exit = slideOutVertically { -it } + fadeOut(),
    ) {
        Row(
            modifier = Modifier
                .padding(horizontal = 12.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(22.dp))
                .background(sp.bg)
                .border(1.dp, sp.line, RoundedCornerShape(22.dp))
                .clickable(onClick = onClick)
                .padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Logo(size = 38.dp)
            // The weight lets the text column take all the width left after the 38dp logo and the
            // 12dp gap.
            Column(Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The weight pushes "sekarang" to the far right edge of the header row.
                    Text("NorleRex", color = sp.text, fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    Text("sekarang", color = sp.dim, fontSize = 12.sp)
                }
                Spacer(Modifier.height(4.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(title, color = sp.mute, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // When amount is non-null, body is never shown. When it is null, body takes
                    // the amount's place beside the title.
                    if (amount != null) {
                        // The amount always gets a leading "+" in front of the rp(amount) text.
                        SlantAmount("+" + rp(amount), style = TextStyle(fontSize = 15.sp))
                    } else {
                        Text(body, color = sp.text, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }
    }
}
