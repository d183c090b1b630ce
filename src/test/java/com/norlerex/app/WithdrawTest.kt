package com.norlerex.app

import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class WithdrawTest {
    @get:Rule val app = TestApp()

    private fun field(i: Int) = app.compose.onAllNodes(hasSetTextAction())[i].apply { performScrollTo() }

    private fun submit() {
        app.compose.onAllNodes(hasText("Cairkan", substring = true) and hasClickAction())[0].performScrollTo().performClick()
        app.compose.waitForIdle()
    }

    private fun open() {
        app.waitFor("Rp1.015.080")
        app.click("Cairkan")
        app.waitFor("Minimal Rp50.000 · biaya Rp6.500")
    }

    private fun gone(text: String) = app.compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()

    @Test
    fun withdrawalFiledEndToEnd() {
        open()
        app.waitFor("Rp1.015.080")
        app.waitFor("1 rekening lain masih diperiksa admin.")
        // One account is still under review and its number is not offered as a target.
        assertTrue(gone("BNI 9876543210"))
        app.click("BCA 1234567890")
        app.click("25%")
        // 25% of 1,015,080 is 253,770; less the 6,500 fee, 247,270 is what gets transferred.
        field(0).assertTextContains("253.770")
        app.waitFor("Rp247.270")
        field(1).performTextReplacement("rahasia123")
        submit()
        app.waitFor("Pencairan diajukan")
        app.waitFor("Rp247.270 akan ditransfer ke BCA 1234567890", substring = true)
        app.waitFor("Riwayat pencairan")
        app.waitFor("Rp253.770")
        app.click("Selesai")
        // The balance drops by the full requested amount: 1,015,080 − 253,770 = 761,310.
        app.waitFor("Rp761.310")
    }

    @Test
    fun checksComeFirstThenTheServerRefusalShows() {
        open()
        // The form checks show one at a time in order: target account, the 50,000 minimum, then
        // password. Only a submission passing all of them gets the server's "Password salah."
        // refusal.
        submit()
        app.waitFor("Pilih rekening tujuan.")
        app.click("BCA 1234567890")
        field(0).performTextReplacement("20000")
        submit()
        app.waitFor("Nominal di bawah minimal penarikan.")
        field(0).performTextReplacement("60000")
        submit()
        app.waitFor("Masukkan kata sandi.")
        field(1).performTextReplacement("salah")
        submit()
        app.waitFor("Password salah.")
        // A refused request files nothing, so neither the history nor the confirmation appears.
        assertTrue(gone("Riwayat pencairan") && gone("Pencairan diajukan"))
    }
}
