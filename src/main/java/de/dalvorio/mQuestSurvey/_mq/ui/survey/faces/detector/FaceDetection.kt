/*
 * Runs ML Kit face detection on a bitmap asynchronously and reports to a delegate. The detector
 * client is built once from the given options and reused, and each process call starts its own
 * task. On success the delegate receives the faces together with the same bitmap that was passed
 * in; on failure it gets onFaceDetectionFailed. Both callbacks run on the main thread.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey.faces.detector

import android.graphics.Bitmap
import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskExecutors
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import java.lang.ref.WeakReference

class FaceDetection(delegate: Delegate, detectorOptions: FaceDetectorOptions) {
    interface Delegate {
        fun onDetectedFaces(faces: List<Face>, image: Bitmap)
        fun onFaceDetectionFailed()
    }

    /**
     * The package name is written out because this class's own name hides ML Kit's FaceDetection
     * entry point.
     */
    private val faceDetector: FaceDetector = com.google.mlkit.vision.face.FaceDetection.getClient(detectorOptions)
    
    /**
     * Weak, so a pending task does not keep the delegate alive; results arriving after it is
     * collected are dropped.
     */
    private val delegateRef = WeakReference(delegate)

    fun process(image: Bitmap) {
        // Rotation 0 treats the bitmap as upright, so face bounds come back in the bitmap's own
        // pixel coordinates.
        val inputImage = InputImage.fromBitmap(image, 0)
        // Listeners are registered on the main-thread executor so delegates can update views
        // directly.
        faceDetector.process(inputImage)
            .addOnSuccessListener(TaskExecutors.MAIN_THREAD, OnSuccessListener { faces ->
                Log.i("MQ", "detected ${faces.size} faces(s).")
                delegateRef.get()?.onDetectedFaces(faces, image)
            })
            .addOnFailureListener(TaskExecutors.MAIN_THREAD, OnFailureListener { e ->
                Log.e("MQ", "error detecting faces: ${e.localizedMessage}")
                delegateRef.get()?.onFaceDetectionFailed()
            })
    }
}
