/*
 * Shows a list of projects to pick for download, inside a Scaffold with a reload action in the top
 * bar and a download button that floats over the list. The selection state is not kept here.
 * ProjectSelectionList reads each project's checked flag and reports every toggle through
 * projectSelectionAction, so the caller must update projectList before a row changes.
 * ProjectListItem draws one row. A non-empty conflict description marks the project as already on
 * the device: that row is greyed out and cannot be tapped.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.download.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Circle
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import de.dalvorio.mQuestSurvey._mq.ui.management.download.model.Project

/**
 * The opt-in is needed because Material3 marks TopAppBar and TopAppBarDefaults as experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProjectSelectionList(
    projectList: List<Project>,
    projectSelectionAction: (project: Project, check: Boolean) -> Unit,
    onReloadList: () -> Unit,
    canDownload: Boolean,
    onDownloadProjects: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier goes to the LazyColumn, not to the Scaffold. The content padding is
    // applied so the first rows are not hidden under the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                modifier = Modifier.shadow(8.dp),
                actions = {
                    IconButton(
                        onClick = { onReloadList() }
                    ) {
                        // The bar's title is empty, so this reload icon is the only thing the bar
                        // shows.
                        Icon(
                            imageVector = Icons.Filled.Refresh,
                            modifier = Modifier
                                .padding(horizontal = 10.dp)
                                .height(40.dp)
                                .width(40.dp),
                            contentDescription = "Projektliste erneut laden",
                            tint = MaterialTheme.colorScheme.primary
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    titleContentColor = MaterialTheme.colorScheme.primary,
                )
            )
        },
        floatingActionButton = {
            if (canDownload) {
                // When canDownload is false, the button is left out of the composition entirely
                // rather than shown as disabled.
                FloatingActionButton(
                    onClick = { onDownloadProjects() },
                    containerColor = MaterialTheme.colorScheme.primary
                ) {
                    Icon(
                        imageVector = Icons.Filled.Download,
                        contentDescription = "Projekte auf Handy übertragen"
                    )
                }
            }
        },
        content = { contentPadding ->
            LazyColumn(
                modifier = modifier
                    .fillMaxWidth()
                    .padding(contentPadding)
            ) {
                // The uuid keys keep each row's state tied to its project when the list reloads or
                // reorders. Compose throws an exception if two projects share the same uuid.
                items(
                    items = projectList,
                    key = { item -> item.uuid }
                ) { project ->
                    with(project) {
                        // Inside with(project), name, version, conflictDescription and checked are
                        // read from the project. In the callback, this is the project itself, so
                        // the caller receives the same Project plus the requested new state.
                        ProjectListItem(
                            title = name,
                            subTitle = "Version: $version",
                            onDeviceConflictDescription = conflictDescription,
                            checked = checked,
                            onCheckedChange = { check ->
                                projectSelectionAction(this, check)
                            }
                        )
                    }
                }
            }
        }
    )
}

@Composable
fun ProjectListItem(
    title: String,
    subTitle: String,
    onDeviceConflictDescription: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    // Any non-empty string counts as "on device", even one made only of spaces. Only the empty
    // string leaves the row selectable.
    val onDevice = onDeviceConflictDescription.isNotEmpty()
    // The background depends only on checked, even for rows that are on the device. For example,
    // checked = true with a conflict description gives a secondary background, a grey icon and a
    // row that cannot be tapped. The padding comes after clickable, so the padded area also
    // responds to taps and is covered by the background.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(
                color = if (checked) MaterialTheme.colorScheme.secondary else Color.White
            )
            .clickable(
                enabled = onDeviceConflictDescription.isEmpty(),
                onClick = { onCheckedChange(!checked) }
            )
            .padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The conflict state wins over the selection state. An on-device row always shows the grey
        // outlined check, whatever checked says.
        if (onDevice) {
            Icon(
                imageVector = Icons.Outlined.CheckCircle,
                contentDescription = "Already on device",
                tint = Color.Gray,
            )
        } else if (checked) {
            // Only rows that are not on the device and are checked get the filled, primary-tinted
            // check.
            Icon(
                imageVector = Icons.Filled.CheckCircle,
                contentDescription = "Selected",
                tint = MaterialTheme.colorScheme.primary,
            )
        } else {
            Icon(
                imageVector = Icons.Outlined.Circle,
                contentDescription = "Not selected",
            )
        }

        Column(
            modifier = Modifier
                .padding(start = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title colour uses the same order as the icon: grey if on the device, primary if
            // checked, otherwise black.
            Text(
                text = title,
                color = if (onDevice) Color.Gray
                        else if (checked) MaterialTheme.colorScheme.primary
                        else Color.Black,
                style = MaterialTheme.typography.bodyLarge,
            )
            // The version line only changes between grey and dark grey. Selection does not affect
            // it.
            Text(
                text = subTitle,
                color = if (onDevice) Color.Gray else Color.DarkGray,
                style = MaterialTheme.typography.bodyMedium
            )
            // The description line is added only when a conflict exists. It is drawn in black so
            // it stands out against the greyed title and version.
            if (onDevice) {
                Text(
                    text = onDeviceConflictDescription,
                    modifier = Modifier,
                    color = Color.Black,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}
