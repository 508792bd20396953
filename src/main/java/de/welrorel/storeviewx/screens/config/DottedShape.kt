/*
 * Defines a shape whose outline is a row of full-height rectangles, each half a step wide and
 * spaced evenly across the width, which gives a dashed line.
 */
package de.welrorel.storeviewx.screens.config

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.roundToInt

internal data class DottedShape(
    val step: Dp,
) : Shape {

    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ) = Outline.Generic(Path().apply {
        val stepPx = with(density) { step.toPx() }
        // The count is rounded and the step is recomputed so the dots exactly fill the width. For
        // example, width 100 px with step 30 px gives 3 dots, each 16.7 px wide, at offsets 0,
        // 33.3 and 66.7. If the width is under half a step, the count is 0 and no rectangle is
        // added.
        val stepCount = (size.width / stepPx).roundToInt()
        val actualStep = size.width / stepCount
        val dotSize = Size(actualStep / 2, size.height)
        for (i in 0 until stepCount) {
            addRect(
                Rect(
                    offset = Offset(i * actualStep, 0f),
                    size = dotSize
                )
            )
        }
        close()
    })
}
