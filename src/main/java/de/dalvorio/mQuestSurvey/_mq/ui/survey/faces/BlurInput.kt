package de.dalvorio.mQuestSurvey._mq.ui.survey.faces

import android.graphics.Bitmap
import android.graphics.RectF

/**
 * Params for AsyncTask
 */
data class BlurInput(val photoFilePath: String?, val bitmap: Bitmap?, val blurAreas: List<RectF>)
