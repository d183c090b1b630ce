/*
 * Shows a fixed string in the theme's dim color, styled by textStyle when one is given.
 */
package com.norlerex.app.ui.components

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import com.norlerex.app.ui.theme.StreadColors

private class SpTextFieldContent(
    private val textStyle: TextStyle?,
    private val colors: StreadColors,
    private val text: String,
) {
    /**
     * A null textStyle falls back to the text style the surrounding composition provides.
     */
    @Composable operator fun invoke() {
                    Text(text = text, color = colors.dim,
                        style = (textStyle ?: LocalTextStyle.current))
                }
}
