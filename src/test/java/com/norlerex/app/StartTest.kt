package com.norlerex.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartTest {
    @get:Rule val app = TestApp(signedIn = false)

    @Test
    fun withoutStoredTokenTheLoginScreenShows() {
        app.compose.onNode(hasText("Masuk") and hasClickAction()).assertIsDisplayed()
        app.compose.onNode(hasText("Daftar di website")).assertIsDisplayed()
    }
}
