package com.norlerex.app.notify

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

/** Process-wide signals between the activity, the push service and the view model. */
object AppState {
    /** True while MainActivity is started (on screen). */
    @Volatile var foreground: Boolean = false

    /** A push arrived while in the foreground: check for new notifications now. */
    val pushArrived = MutableSharedFlow<Unit>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
}
