package de.dalvorio.mQuestSurvey.ui.commands

import androidx.test.espresso.IdlingResource

import java.util.concurrent.atomic.AtomicBoolean

class BackendThreadIdleResource : IdlingResource {
    /**
     * Volatile because the callback may be registered and read from different threads.
     */
    @Volatile
    private var mCallback: IdlingResource.ResourceCallback? = null

    // Idleness is controlled with this boolean.
    private val mIsIdleNow = AtomicBoolean(true)
    /**
     * Espresso needs a distinct name for each registered resource, so only one instance of this
     * class can be registered.
     */
    override fun getName(): String {
        return javaClass.name
    }

    override fun isIdleNow(): Boolean {
        return mIsIdleNow.get()
    }

    override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback) {
        mCallback = callback
    }

    /**
     * Sets the new idle state, if isIdleNow is true, it pings the [IdlingResource.ResourceCallback].
     * @param isIdleNow false if there are pending events to be executed, true otherwise.
     */
    fun setIdleState(isIdleNow: Boolean) {
        mIsIdleNow.set(isIdleNow)
        // Every switch to idle notifies the callback, even when it was already idle.
        if (isIdleNow && mCallback != null) {
            mCallback!!.onTransitionToIdle()
        }
    }
}
