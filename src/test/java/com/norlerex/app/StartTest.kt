package com.norlerex.app

import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class StartTest {
    @get:Rule val app = TestApp(signedIn = false)

    @Test
    fun withoutStoredTokenTheLoginScreenShowsAndLinksToRegistration() {
        app.compose.onNode(hasText("Masuk") and hasClickAction()).assertIsDisplayed()
        app.click("Daftar di website")
        // Robolectric records started activities instead of launching them, so the intent is read
        // back from the shadow.
        val opened = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("${app.server.url}/register", opened.dataString)
    }
}
