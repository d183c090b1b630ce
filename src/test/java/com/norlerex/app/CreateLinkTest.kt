/*
 * Drives the create-payment-link form through TestApp's UI and stub server. It covers amount
 * filtering and formatting, validation messages, and the detail screen shown after creation,
 * checked against the stub's list of pending ids.
 */
package com.norlerex.app

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CreateLinkTest {
    @get:Rule val app = TestApp()

    /**
     * Editable fields in composition order: 0 is the amount, 1 is the description.
     */
    private fun field(i: Int) = app.compose.onAllNodes(hasSetTextAction())[i]
    private fun shows(text: String) = app.compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Before fun openCreateLink() {
        app.click("Buat link")
        app.waitFor("Buat link pembayaran")
    }

    @Test
    fun submitCreatesThePaymentAndOpensItsDetail() {
        field(0).performTextInput("15000")
        // Digits are grouped with dots as they are typed.
        field(0).assert(hasText("15.000"))
        field(1).performTextInput("Kaos hitam")
        app.click("Buat link")
        app.waitFor("Masuk saldo")
        // A 15.000 price plus a 1.000 buyer fee shows as Rp16.000. The new link becomes tx_live_14
        // at the head of the pending list.
        listOf("INV-L-0014", "Rp16.000", "+Rp1.000 (pembeli)", "Kaos hitam", "Bagikan link bayar")
            .forEach { assertTrue(it, shows(it)) }
        assertEquals(listOf("tx_live_14", "tx_live_13", "tx_live_12"), app.server.pendingIds("live"))
    }

    @Test
    fun badAmountGivesAMessageAndCreatesNothing() {
        app.click("Buat link")
        app.waitFor("Isi harga produk.")
        field(0).performTextInput("500")
        app.click("Buat link")
        app.waitFor("Nominal minimal Rp1.000.")
        assertTrue(shows("Buat link pembayaran"))
        // Neither failed submit reached the server, so the pending ids are unchanged.
        assertEquals(listOf("tx_live_13", "tx_live_12"), app.server.pendingIds("live"))
    }

    @Test
    fun amountKeepsDigitsOnlyAndPresetsFillIt() {
        // Letters, dots and spaces are dropped, which leaves 15000.
        field(0).performTextInput("1a5.0 00")
        field(0).assert(hasText("15.000"))
        app.click("25.000")
        field(0).assert(hasText("25.000"))
    }
}
