/*
 * UI tests of the home screen over TestApp and its stub server. They cover the summary figures and
 * recent rows, pull-to-refresh, links to other screens, the server's message when the summary
 * fails, the update card and the notification-permission card.
 */
package com.norlerex.app

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class HomeTest {
    private val name = TestName()
    // The update test gets a newer version than the installed 9; the others get 9 itself.
    val app = TestApp {
        latestApp = buildJsonObject {
            put("version_code", if (name.methodName.startsWith("update")) 10 else 9)
            put("version_name", "1.3.0")
            put("url", "https://example.test/app.apk")
            putJsonArray("notes") { add("Lebih cepat") }
        }
    }
    /**
     * TestName is the outer rule, so the method name is already set when the app rule starts; the
     * version choice above reads that name.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(name).around(app)

    private fun shows(text: String) = app.compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    /**
     * Vertical position of the first node with this text, used to check the order of rows on
     * screen.
     */
    private fun top(text: String) = app.compose.onAllNodes(hasText(text)).fetchSemanticsNodes()[0].positionInRoot.y
    private fun list() = app.compose.onNode(hasScrollToIndexAction())
    /**
     * Retries for up to ten seconds, because scrolling throws until a matching row has been loaded
     * into the list.
     */
    private fun scrollTo(text: String) =
        app.compose.waitUntil(10_000) { runCatching { list().performScrollToNode(hasText(text)) }.isSuccess }
    /**
     * Pull-to-refresh: scroll back to the top, then swipe down on the list.
     */
    private fun pull() = list().performScrollToIndex(0).performTouchInput { swipeDown() }
    private fun back() {
        // Back is dispatched on the UI thread, and then the test waits for Compose to settle.
        app.activity.runOnUiThread { app.activity.onBackPressedDispatcher.onBackPressed() }
        app.compose.waitForIdle()
    }

    @Test
    fun figuresAndRecentRowsFollowTheServerAndPullRefreshes() {
        app.waitFor("Rp1.015.080")
        listOf("Rp175.000", "Rp0", "Rp1.214.480", "9", " / 13").forEach { assertTrue(it, shows(it)) }
        // The server's latest version equals the installed one here, so no update card appears.
        assertFalse(shows("Versi baru 1.3.0 tersedia"))
        scrollTo("INV-L-0013")
        // Rows INV-L-0013 down to INV-L-0009 must appear top to bottom in that order, and
        // INV-L-0008 must not appear, so home lists five recent rows.
        val rows = (13 downTo 9).map { "INV-L-%04d".format(it) }
        assertEquals(rows.map(::top), rows.map(::top).sorted())
        assertFalse(shows("INV-L-0008"))

        // A payment made on the server shows up only after a pull fetches fresh figures.
        app.server.pay("tx_live_13")
        pull()
        app.waitFor("Rp275.000")
        listOf("Rp1.316.480", "10").forEach { assertTrue(it, shows(it)) }
    }

    @Test
    fun homeLinksOpenTheirScreens() {
        scrollTo("INV-L-0012")
        app.click("INV-L-0012")
        app.waitFor("Harga produk")
        assertTrue(shows("Rp35.000"))
        back()
        app.click("Buat link")
        app.waitFor("Buat link pembayaran")
        back()
        app.click("Cairkan")
        app.waitFor("Cairkan saldo")
        back()
        scrollTo("Lihat semua")
        app.click("Lihat semua")
        app.waitFor("Kedaluwarsa")
        // Lihat semua leaves home for the full transaction list.
        assertFalse(shows("Transaksi terbaru"))
    }

    @Test
    fun summaryFailureShowsTheServersMessageUntilARefreshSucceeds() {
        app.waitFor("Rp1.015.080")
        // The stub now fails summaries with this message, which must stay visible until a later
        // refresh succeeds.
        app.server.summaryFailure = "Ringkasan gagal dimuat."
        pull()
        app.waitFor("Ringkasan gagal dimuat.")
        app.server.summaryFailure = null
        pull()
        app.compose.waitUntil(10_000) { !shows("Ringkasan gagal dimuat.") }
    }

    @Test
    fun updateCardOffersTheNewVersionsDownload() {
        app.waitFor("Versi baru 1.3.0 tersedia")
        assertTrue(shows("• Lebih cepat"))
        app.click("Unduh pembaruan")
        // Robolectric records started activities instead of running them, so the intent can be
        // inspected.
        val started = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("https://example.test/app.apk"), started.data)
    }

    @Test
    fun permissionCardOpensTheAppsNotificationSettings() {
        // POST_NOTIFICATIONS is not granted in this test, so the card appears.
        app.waitFor("Notifikasi pembayaran mati")
        app.click("Aktifkan notifikasi")
        val started = shadowOf(app.activity).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.action)
        assertEquals(app.context.packageName, started.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }
}
