/*
 * UI tests of the account screen and the notification-sound picker, using Robolectric shadows to
 * watch MediaPlayer previews, notification channels and started activities. Picking a sound is
 * expected to save it in Session and on the server, create a channel named after it, play a
 * preview, and let a sample notification be posted on that channel.
 */
package com.norlerex.app

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(AndroidJUnit4::class)
class SoundTest {
    @get:Rule val app = TestApp()

    private val nm get() = app.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * A create listener fills this with a shadow for each MediaPlayer made during the test, so the
     * last entry is the newest preview.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()

    /**
     * Asks the unmerged text node for its layout and checks the font weight; the selected sound is
     * drawn bold.
     */
    private fun bold(text: String): Boolean {
        val layouts = mutableListOf<TextLayoutResult>()
        app.compose.onNodeWithText(text, useUnmergedTree = true).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        return layouts.single().layoutInput.style.fontWeight == FontWeight.Bold
    }

    private fun openSounds() {
        app.click("Akun")
        app.click("Suara notifikasi")
        app.waitFor("Tampilkan contoh notifikasi")
    }

    @Test
    fun accountShowsTheMerchantAndOpensWebPages() {
        app.click("Akun")
        app.waitFor("Identitas terverifikasi")
        listOf("Toko Contoh", "merchant@contoh.test", "T", "Toko Contoh Jaya", "1.2.1", "Dicek tiap ±15 menit")
            .forEach { app.waitFor(it) }
        app.click("Rekening bank")
        val opened = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // Bank accounts open as a web page under the configured server URL.
        assertEquals("${app.server.url}/app/bank-accounts", opened.dataString)
    }

    @Test
    fun pickingASoundStoresItMakesItsChannelPlaysAndPostsTheSample() {
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        shadowOf(app.context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        openSounds()
        assertEquals(true, bold("Default"))
        assertEquals(false, bold("Sound 2"))

        app.click("Sound 2")
        assertEquals(true, bold("Sound 2"))
        assertEquals("sound2", app.session.sound)
        app.compose.waitUntil(5_000) { app.server.sound == "sound2" }
        val uri = Uri.parse("android.resource://${app.context.packageName}/${R.raw.snd_sound2}")
        // Only this channel exists, and its sound is the raw resource.
        assertEquals(listOf("payments_sound2"), nm.notificationChannels.map { it.id })
        assertEquals(uri, nm.getNotificationChannel("payments_sound2").sound)
        val preview = players.last()
        assertEquals(DataSource.toDataSource(app.context, uri), preview.dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, preview.state)

        app.click("Tampilkan contoh notifikasi")
        // The sample notification is posted under id 999_002 on the chosen sound's channel.
        assertEquals("payments_sound2", shadowOf(nm).getNotification(999_002).channelId)

        app.activity.onBackPressedDispatcher.onBackPressed()
        app.compose.waitForIdle()
        // Leaving the picker ends the preview player and returns to the account screen, which
        // shows the choice.
        assertEquals(ShadowMediaPlayer.State.END, preview.state)
        app.waitFor("Sound 2")
        app.waitFor("Rekening bank")
    }

    @Test
    fun withoutPermissionTheSampleOpensSettingsAndThePhoneSoundFailsToPreview() {
        openSounds()
        app.click("Tampilkan contoh notifikasi")
        // Without the notification permission, the sample opens the app's notification settings
        // and posts nothing.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app.activity).nextStartedActivity.action)
        assertNull(shadowOf(nm).getNotification(999_002))

        app.click("Bawaan HP")
        // A failed preview shows a message, but the choice is still stored.
        app.waitFor("Contoh suara tidak bisa diputar di HP ini.")
        assertEquals("bawaan", app.session.sound)
    }
}
