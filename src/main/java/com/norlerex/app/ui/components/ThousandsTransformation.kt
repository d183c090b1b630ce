package com.norlerex.app.ui.components

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

/**
 * Solo visual: muestra "15.000" mientras el texto interno sigue siendo el número crudo "15000".
 */
class ThousandsTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val raw = text.text
        // Un punto después de cada bloque de 3 dígitos contados desde la derecha ("1.000.000").
        fun needsDotBefore(index: Int) = index > 0 && (raw.length - index) % 3 == 0

        val sb = StringBuilder()
        // For "15000", a dot goes before index 2 only, since 5 - 2 = 3, giving "15.000".
        for (i in raw.indices) {
            if (needsDotBefore(i)) sb.append('.')
            sb.append(raw[i])
        }
        val transformed = sb.toString()

        val mapping = object : OffsetMapping {
            // The range stops before offset, so a cursor right before a dot stays before it. For
            // example, in "15000" offset 3 maps to 4 and offset 2 stays 2.
            override fun originalToTransformed(offset: Int): Int {
                // Por cada punto insertado, el offset transformado crece.
                return offset + (1 until offset.coerceAtMost(raw.length)).count { needsDotBefore(it) }
            }

            // For example, transformed offset 3, just after the dot in "15.000", maps to original
            // 3. Offsets past the end return raw.length.
            override fun transformedToOriginal(offset: Int): Int {
                // Inverso de originalToTransformed: el mínimo original cuya imagen transformada
                // cruza o iguala el offset dado.
                return (0..raw.length).firstOrNull { originalToTransformed(it) >= offset } ?: raw.length
            }
        }
        return TransformedText(AnnotatedString(transformed), mapping)
    }
}
