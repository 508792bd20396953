/*
 * Hosts the project download screen. The activity prepares the shared authentication instance,
 * then sets themed Compose content that hands its view model to the screen composable, which
 * handles loading, selection and download.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.download

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import de.dalvorio.mQuestSurvey._mq.auth.Authentication
import de.dalvorio.mQuestSurvey.ui.theme.MQuestTheme

class DownloadProjectsActivity : ComponentActivity() {

    /**
     * Obtained through the viewModels delegate, so the same instance outlives configuration
     * changes.
     */
    private val viewModel: DownloadProjectsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Authentication.getInstance().prepare(this)
        setContent { MQuestTheme { Surface(color = MaterialTheme.colorScheme.background) { DownloadProjectsScreen(viewModel, Modifier.fillMaxWidth()) } } }
    }
}
