/*
 * UI tests of the notification inbox that start signed out. They cover ordering and read marking,
 * paging of older notices, and a payment arriving while the app is open. The unread count is read
 * straight from AppViewModel, and Robolectric's main looper is advanced by hand so that delayed
 * work runs.
 */
package com.norlerex.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.norlerex.app.ui.AppViewModel
import com.norlerex.stub.PaymentsServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(AndroidJUnit4::class)
class NotificationsTest {
    @get:Rule val app = TestApp(signedIn = false)

    /**
     * Signs in through the form and waits for a figure from the home summary.
     */
    private fun signIn() {
        app.compose.onAllNodes(hasSetTextAction())[0].performTextReplacement(PaymentsServer.EMAIL)
        app.compose.onAllNodes(hasSetTextAction())[1].performTextReplacement(PaymentsServer.PASSWORD)
        app.click("Masuk")
        app.waitFor("Rp175.000")
    }

    private fun shown(text: String) = app.compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    // The tab's badge shows vm.unread; the bar item clears its icon's semantics, so it is read here.
    private fun badge(n: Int) = ViewModelProvider(app.activity)[AppViewModel::class.java].unread == n
    private fun top(text: String) = app.compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun openingListsNewestFirstMarksReadAndOpensThePayment() {
        signIn()
        // The three seeded notices start out unread.
        app.compose.waitUntil(10_000) { badge(3) }
        app.click("Notifikasi")
        app.waitFor("Pembayaran masuk")
        // The list is newest first, and the payment notice is the oldest of the three.
        assertTrue(top("Penarikan berhasil") < top("Rekening terverifikasi"))
        assertTrue(top("Rekening terverifikasi") < top("Pembayaran masuk"))
        // Opening the tab marks everything read on the server as well as clearing the badge.
        app.compose.waitUntil(10_000) { app.server.unreadCount() == 0 && !badge(3) }
        app.click("Pembayaran masuk")
        app.waitFor("INV-L-0011")
    }

    @Test
    fun moreThanAPageLoadsOlderOnesOnce() {
        // Thirty-two extra notices plus the three seeded ones make 35. The first page shows Info
        // 31 down to Info 2.
        repeat(32) { app.server.addNotification("info", "Info $it", "Isi $it") }
        signIn()
        app.click("Notifikasi")
        app.waitFor("Info 31")
        val list = app.compose.onNode(hasScrollToIndexAction())
        list.performScrollToNode(hasText("Muat lebih lama"))
        assertTrue(shown("Info 2") && !shown("Info 1"))
        app.click("Muat lebih lama")
        app.waitFor("Info 1")
        // Exactly the 35 rows, the oldest last.
        list.performScrollToIndex(34)
        app.compose.onNodeWithText("Pembayaran masuk").assertIsDisplayed()
        // Index 35 is past the end, and the load-more row is gone because nothing older remains.
        assertTrue(runCatching { list.performScrollToIndex(35) }.isFailure)
        assertTrue(!shown("Muat lebih lama"))
    }

    @Test
    fun aPaymentWhileOpenReachesBannerBadgeAndBalance() {
        signIn()
        app.compose.waitUntil(10_000) { badge(3) }
        app.server.pay("tx_live_13")
        // Advancing the main looper's clock lets delayed work run, and that work picks up the
        // payment.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS)
        app.waitFor("+Rp100.000")
        assertTrue(shown("Pembayaran masuk"))
        app.compose.waitUntil(10_000) { badge(4) && shown("Rp275.000") }
        // After another 4.5 seconds the banner must hide by itself. The banner marks nothing read,
        // so the server still counts four unread.
        ShadowLooper.idleMainLooper(4500, TimeUnit.MILLISECONDS)
        app.compose.waitUntil(10_000) { !shown("+Rp100.000") }
        assertEquals(4, app.server.unreadCount())
    }
}
