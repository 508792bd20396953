/*
 * Draws a bottom app bar with three equal-width columns for zoom ratio, phone orientation and
 * distance, and reports the chosen zoom and distance to the caller. Remembered local state holds
 * the available zoom ratios, the selected ratio and the selected distance. When selection is
 * allowed, vertical pagers write their visible page back into that state through snapshotFlow, and
 * an effect keyed on both selected values then calls onConfigValuesChanged. When selection is not
 * allowed, the columns only display the values carried by config.
 */
package de.welrorel.storeviewx.uiElements

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.welrorel.storeviewx.R
import de.welrorel.storeviewx.StoreViewXActivity
import de.welrorel.storeviewx.models.SessionConfig
import de.welrorel.storeviewx.models.printable
import de.welrorel.storeviewx.models.stringRes
import de.welrorel.storeviewx.util.camera.CameraInfos
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A null config falls back to zoom 1.0, distance ONE_POINT_ZERO and PORTRAIT orientation. The
 * remember calls have no keys, so config seeds the selected values only on first composition;
 * later config changes update only the read-only texts.
 */
@Composable
fun ConfigBottomBar(
    config: SessionConfig?,
    enableConfigChanges: Boolean = false,
    onConfigValuesChanged: (Float, SessionConfig.DistanceConfig) -> Unit
) {
    val context = LocalContext.current

    // Starts with a single entry so the zoom pager, which needs more than one ratio, stays hidden
    // until the camera list arrives.
    val availableZoomRatios = remember { mutableStateOf(listOf(1.0f)) }
    val selectedZoomRatio = remember { mutableFloatStateOf(config?.zoomRatio ?: 1.0f) }
    val selectedDistance =
        remember { mutableStateOf(config?.distance ?: SessionConfig.DistanceConfig.ONE_POINT_ZERO) }

    val availableDistances = SessionConfig.DistanceConfig.selectables()

    // Also runs once on first composition, so the caller receives the starting values even if the
    // user never scrolls; afterwards it restarts on every change of either value.
    LaunchedEffect(selectedZoomRatio.floatValue, selectedDistance.value) {
        onConfigValuesChanged(
            selectedZoomRatio.floatValue,
            selectedDistance.value
        )
    }

    // Keyed on context, so the camera ratios are queried once per context and then replace the
    // one-entry list, which recomposes the zoom column.
    LaunchedEffect(context) {
        availableZoomRatios.value = CameraInfos.getAvailableZoomRatios(context)
    }

    BottomAppBar(
        containerColor = MaterialTheme.colorScheme.primary,
    ) {
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 24.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The pager is shown only when the activity-wide flag, the caller's flag and a
                    // list of more than one ratio all hold; otherwise the rounded config value is
                    // shown as text.
                    if (StoreViewXActivity.isZoomSelectionEnabled && enableConfigChanges &&
                        availableZoomRatios.value.size > 1
                    ) {
                        // The pager starts on the page closest to the currently selected ratio.
                        val indexOf = availableZoomRatios.value.indices.minByOrNull {
                            // Example: ratios [0.5, 1.0, 2.0] with 1.2 selected give distances
                            // 0.7, 0.2 and 0.8, so page 1 is chosen; the fallback 0 applies only
                            // to an empty list, which the size check already excludes.
                            abs(availableZoomRatios.value[it] - selectedZoomRatio.floatValue)
                        } ?: 0
                        // initialPage is used only when this state is first created, while the
                        // pageCount lambda rereads the list each time it is asked.
                        val pagerState = rememberPagerState(
                            initialPage = indexOf,
                            pageCount = { availableZoomRatios.value.size })
                        // Keep the selected zoom ratio in sync with the visible page
                        LaunchedEffect(pagerState) {
                            // The first collected value is the initial page, so a selected ratio
                            // that is not in the list snaps to the nearest one (1.2 becomes 1.0
                            // above), which in turn fires the callback effect.
                            snapshotFlow { pagerState.currentPage }.collect { page ->
                                selectedZoomRatio.floatValue = availableZoomRatios.value[page]
                            }
                        }
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // One 4dp dot per page, placed left of the pager, with the current
                            // page drawn in onPrimary and the others in dark gray.
                            for (i in 0 until pagerState.pageCount) {
                                val color = if (pagerState.currentPage == i) {
                                    MaterialTheme.colorScheme.onPrimary
                                } else {
                                    Color.DarkGray
                                }
                                Box(
                                    modifier = Modifier
                                        .padding(2.dp)
                                        .clip(CircleShape)
                                        .background(color)
                                        .size(4.dp)
                                )
                            }
                        }
                        // Each 48dp page shows one ratio unformatted, for example "2.0 X".
                        VerticalPager(
                            state = pagerState,
                            modifier = Modifier.height(48.dp),
                            userScrollEnabled = enableConfigChanges
                        ) { page ->
                            Text(
                                text = "${availableZoomRatios.value[page]} X",
                                textAlign = TextAlign.Center
                            )
                        }
                    } else {
                        // Rounds to two decimals: 1.234 gives 123.4, then 123, then 1.23, shown as
                        // "1.23 X". This reads config directly, not the selected state.
                        Text(
                            text = "${((config?.zoomRatio ?: 1.0f) * 100).roundToInt() / 100f} X",
                            textAlign = TextAlign.Center
                        )
                    }
                }
                // Label
                Text(
                    text = stringResource(R.string.bottom_bar__zoom_label),
                    color = MaterialTheme.colorScheme.onPrimary,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            // The middle column only displays orientation and offers no way to change it.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Box(modifier = Modifier.size(48.dp), contentAlignment = Alignment.Center) {
                        Icon(
                            painter = painterResource(R.drawable.baseline_smartphone_24),
                            contentDescription = "Indicator",
                            tint = MaterialTheme.colorScheme.onPrimary
                        )
                    }
                    Spacer(modifier = Modifier.height(4.dp))
                    // With a null config the PORTRAIT label resource is shown.
                    Text(
                        text = stringResource((config?.orientation ?: SessionConfig.OrientationConfig.PORTRAIT).stringRes()),
                        color = MaterialTheme.colorScheme.onPrimary,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Row(
                    modifier = Modifier.padding(horizontal = 24.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Unlike zoom, no minimum page count is checked; the page count comes straight
                    // from selectables().
                    if (StoreViewXActivity.isDistanceSelectionEnabled && enableConfigChanges) {
                        // The pager starts on the exact position of the selected distance within
                        // selectables().
                        val indexOf = availableDistances.indexOf(selectedDistance.value)
                        val pagerState = rememberPagerState(
                            initialPage = indexOf,
                            pageCount = { availableDistances.size })
                        // Keep the selected distance in sync with the visible page
                        LaunchedEffect(pagerState) {
                            // The first emitted page writes back the distance it was built from,
                            // so it causes no change and no extra callback.
                            snapshotFlow { pagerState.currentPage }.collect { page ->
                                selectedDistance.value = availableDistances[page]
                            }
                        }
                        // Here the pager comes before its dot column, mirroring the zoom layout so
                        // the dots sit on the right; weight(1f) lets the pager take the row width
                        // the dots leave over.
                        VerticalPager(
                            state = pagerState,
                            modifier = Modifier
                                .height(48.dp)
                                .weight(1f),
                            userScrollEnabled = enableConfigChanges
                        ) { page ->
                            Text(
                                text = "${availableDistances[page].printable()}",
                                textAlign = TextAlign.Center
                            )
                        }
                        // Same dot indicator as the zoom column, one dot per distance page, with
                        // the current one in onPrimary.
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            for (i in 0 until pagerState.pageCount) {
                                val color = if (pagerState.currentPage == i) {
                                    MaterialTheme.colorScheme.onPrimary
                                } else {
                                    Color.DarkGray
                                }
                                Box(
                                    modifier = Modifier
                                        .padding(2.dp)
                                        .clip(CircleShape)
                                        .background(color)
                                        .size(4.dp)
                                )
                            }
                        }
                    } else {
                        // The literal "1.0" is shown when config or its distance is null,
                        // independent of the ONE_POINT_ZERO default used for the selected state.
                        Text(
                            text = "${config?.distance?.printable() ?: "1.0"}",
                            textAlign = TextAlign.Center
                        )
                    }
                }
                // Label
                Text(
                    text = stringResource(R.string.bottom_bar__distance_label),
                    color = MaterialTheme.colorScheme.onPrimary,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}
