/*
 * Stand-in for the device's push token service (Firebase Cloud Messaging hands out the token through Google Play
 * services, which Robolectric has not). A Robolectric shadow of FirebaseMessaging.getToken: the first call makes a
 * random token and keeps it in the app's shared preferences, so later calls of the same installation answer the
 * same token; the answer is a completed Task, as the real one is once the token is there. The rest of Firebase
 * Messaging runs unchanged. Applied to the tests and the start command through shadows= in
 * src/test/resources/robolectric.properties; not part of the app.
 */
package standin.push

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.UUID

@Implements(FirebaseMessaging::class)
class StandInPushToken {

    @Implementation
    fun getToken(): Task<String> = Tasks.forResult(installationToken())

    private fun installationToken(): String = synchronized(StandInPushToken::class.java) {
        val store = RuntimeEnvironment.getApplication().getSharedPreferences("standin-push-token", Context.MODE_PRIVATE)
        store.getString("token", null) ?: UUID.randomUUID().toString().also {
            store.edit().putString("token", it).commit()
        }
    }
}
