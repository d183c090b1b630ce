package com.norlerex.app

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.abs

@RunWith(AndroidJUnit4::class)
class TransactionsTest {
    @get:Rule val app = TestApp()

    /**
     * With sub=true the match is a substring, so count("INV-L-", true) tallies every node whose
     * text contains an invoice prefix.
     */
    private fun count(text: String, sub: Boolean = false) =
        app.compose.onAllNodes(hasText(text, sub)).fetchSemanticsNodes().size
    /**
     * onNode needs exactly one match, so this assumes the transaction list is the only node with a
     * scroll-to-index action.
     */
    private fun list() = app.compose.onNode(hasScrollToIndexAction())
    /**
     * performScrollToNode throws while the target is not yet in the list (e.g. a page still
     * loading), so the attempt repeats until it succeeds or 10 s pass.
     */
    private fun scrollTo(text: String) =
        app.compose.waitUntil(10_000) { runCatching { list().performScrollToNode(hasText(text)) }.isSuccess }
    /**
     * The wait for "Masuk saldo" marks the detail screen as loaded, since that row belongs to it.
     */
    private fun open(invoice: String, filter: String = "Semua") {
        app.click("Transaksi")
        app.click(filter)
        scrollTo(invoice)
        app.click(invoice)
        app.waitFor("Masuk saldo")
    }
    /**
     * Takes the y centre of the first label node and requires some value node within 2 px of it,
     * so a value on another row fails even if present.
     */
    private fun row(label: String, value: String) {
        val y = app.compose.onAllNodes(hasText(label)).fetchSemanticsNodes()[0].boundsInRoot.center.y
        assertTrue("$label $value", app.compose.onAllNodes(hasText(value)).fetchSemanticsNodes()
            .any { abs(it.boundsInRoot.center.y - y) < 2f })
    }

    @Test
    fun listPagesAndFilters() {
        app.click("Transaksi")
        app.waitFor("INV-L-0013")
        // The first page reaches INV-L-0013 but not INV-L-0003, which shows the list is paged.
        assertEquals(0, count("INV-L-0003"))
        scrollTo("Muat lebih banyak")
        app.click("Muat lebih banyak")
        scrollTo("INV-L-0001")
        // After the last page loads, the load-more button is gone.
        assertEquals(0, count("Muat lebih banyak"))
        list().performScrollToIndex(0)
        // Exactly one INV-L-0013 after returning to the top shows the appended page added no
        // duplicates.
        assertEquals(1, count("INV-L-0013"))

        app.click("Menunggu")
        // The filter applies asynchronously: wait for a non-pending row to vanish, then expect
        // 0013 and 0012 and two invoice rows in all.
        app.compose.waitUntil(10_000) { count("INV-L-0011") == 0 }
        assertEquals(listOf(1, 1, 2), listOf(count("INV-L-0013"), count("INV-L-0012"), count("INV-L-", true)))

        app.click("Test")
        app.click("Dibatalkan")
        // The Test mode with the Dibatalkan filter has no rows, so the empty-list text shows.
        app.waitFor("Belum ada transaksi pada mode ini.")
    }

    @Test
    fun filterChangeDropsThePageStillLoading() {
        val nextPage = CountDownLatch(1)
        val pending = CountDownLatch(1)
        // Page 2 and the PENDING query each block in beforeReply until their latch opens or 10 s
        // pass, letting the filter change while page 2 is still in flight.
        app.server.beforeReply = { _, q ->
            if (q["page"] == "2") nextPage.await(10, TimeUnit.SECONDS)
            if (q["status"] == "PENDING") pending.await(10, TimeUnit.SECONDS)
        }
        app.click("Transaksi")
        scrollTo("Muat lebih banyak")
        app.click("Muat lebih banyak")
        app.waitFor("Memuat…")
        app.click("Menunggu")
        nextPage.countDown()
        // The old filter's page 2 must neither join the list nor end the new filter's load.
        runCatching { app.compose.waitUntil(3_000) { count("INV-L-0003") + count("Muat lebih banyak") > 0 } }
        // Still one "Memuat…": the PENDING reply is held, and the old page 2 must not have cleared
        // the new filter's loading state.
        assertEquals(listOf(0, 0, 1), listOf(count("INV-L-0003"), count("Muat lebih banyak"), count("Memuat…")))
        pending.countDown()
        app.compose.waitUntil(10_000) { count("INV-L-", true) == 2 }
        assertEquals(listOf(1, 1), listOf(count("INV-L-0013"), count("INV-L-0012")))
    }

    @Test
    fun breakdownFollowsFeeBearerAndUniqueCode() {
        // INV-L-0002: the seller bears the 1,500 fee and a 123 unique code is added, so the buyer
        // pays 75,000 + 123 = 75,123 and the balance gets 75,123 − 1,500 = 73,623.
        open("INV-L-0002", "Dibayar")
        row("Harga produk", "Rp75.000")
        row("Biaya layanan", "−Rp1.500 (penjual)")
        row("Kode unik", "+Rp123")
        row("Pembeli bayar", "Rp75.123")
        row("Masuk saldo", "Rp73.623")
        app.activity.runOnUiThread { app.activity.onBackPressedDispatcher.onBackPressed() }
        open("INV-L-0013")
        // Here the buyer bears the 2,000 fee and there is no unique code, so the whole 100,000
        // reaches the balance and no Kode unik row shows.
        row("Biaya layanan", "+Rp2.000 (pembeli)")
        row("Masuk saldo", "Rp100.000")
        assertEquals(0, count("Kode unik"))
    }

    @Test
    fun payLinkSharesCopiesOpensAndBackReturns() {
        open("INV-L-0013")
        // The expected link is the server URL, /pay/ and this transaction's id.
        val link = app.server.url + "/pay/tx_live_13"
        app.click("Bagikan link bayar")
        val chooser = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text must hold the buyer's total (100,000 + 2,000 fee) and the link.
        assertTrue(text, "Rp102.000" in text && link in text)

        app.click("Salin link")
        app.waitFor("Tersalin")
        // The clipboard is read directly, since the Tersalin message alone does not prove what was
        // copied.
        val clip = (app.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(link, clip.getItemAt(0).text.toString())

        app.click("Buka")
        val view = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse(link), view.data)

        app.activity.runOnUiThread { app.activity.onBackPressedDispatcher.onBackPressed() }
        app.waitFor("Semua")
        // Back returns to the list (the Semua chip) and the detail's share button is gone.
        assertEquals(0, count("Bagikan link bayar"))
    }

    @Test
    fun unknownTransactionShowsTheServersMessage() {
        // The notification points at a transaction id the server does not know, so opening it must
        // show the server's error text.
        app.server.addNotification("payment.paid", "Pembayaran masuk", "INV-L-0099 dibayar", refId = "tx_nope")
        app.click("Notifikasi")
        app.click("INV-L-0099 dibayar")
        app.waitFor("Transaksi tidak ditemukan.")
    }
}
