/*
 * UI tests of sign-in and sign-out that start signed out. Results are checked against both the
 * stub server's tokens and what Session stores. They cover validation and server messages,
 * switching environments, and the forced sign-out on a 401.
 */
package com.norlerex.app

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.norlerex.stub.PaymentsServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SignInTest {
    @get:Rule val app = TestApp(signedIn = false)

    private fun field(i: Int) = app.compose.onAllNodes(hasSetTextAction())[i]

    private fun signInAsMerchant() {
        field(0).performTextInput(PaymentsServer.EMAIL)
        field(1).performTextInput(PaymentsServer.PASSWORD)
        app.click("Masuk")
        // The live available balance on home marks a finished sign-in.
        app.waitFor("Rp1.015.080")
    }

    /**
     * This text is on the sign-in screen, so waiting for it means the app is signed out.
     */
    private fun waitForLogin() = app.waitFor("Daftar di website")

    @Test
    fun signInLandsOnHomeWithTheLiveBalance() {
        signInAsMerchant()
        app.waitFor("Saldo tersedia")
        val token = app.session.token!!
        assertTrue(app.server.tokenValid(token))
        assertEquals("Toko Contoh", app.session.userName)
    }

    @Test
    fun blankFieldAndWrongPasswordShowTheirMessages() {
        field(0).performTextInput(PaymentsServer.EMAIL)
        app.click("Masuk")
        app.waitFor("Isi email dan password.")

        field(1).performTextInput("salah")
        app.click("Masuk")
        app.waitFor("Email atau password salah.")
        // The server's message replaces the local one, and no token is stored.
        assertTrue(app.compose.onAllNodes(hasText("Isi email dan password.")).fetchSemanticsNodes().isEmpty())
        assertNull(app.session.token)
    }

    @Test
    fun signOutFromAccountEndsTheServerToken() {
        signInAsMerchant()
        val token = app.session.token!!
        app.click("Akun")
        app.click("Keluar")
        app.compose.onNode(hasText("Keluar") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        waitForLogin()
        assertNull(app.session.token)
        assertNull(app.session.userName)
        // Sign-out ends the token on the server as well as clearing it from Session.
        assertFalse(app.server.tokenValid(token))
    }

    @Test
    fun switchingEnvStoresItAndShowsThatEnvsFigures() {
        signInAsMerchant()
        // Switching env reloads the summary for that env, and the choice is stored in Session.
        app.click("Test")
        app.waitFor("Rp80.000")
        assertEquals("test", app.session.env)
        assertTrue(app.compose.onAllNodes(hasText("Rp1.015.080")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun a401SignsOutWithTheServersMessage() {
        signInAsMerchant()
        // With every token revoked, the request made after switching env gets a 401. That signs
        // the app out and shows the server's message.
        app.server.revokeAll()
        app.click("Test")
        waitForLogin()
        app.waitFor("Sesi berakhir. Silakan masuk lagi.")
        assertNull(app.session.token)
    }
}
