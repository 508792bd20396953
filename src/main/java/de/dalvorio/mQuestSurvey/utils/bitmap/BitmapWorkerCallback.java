package de.dalvorio.mQuestSurvey.utils.bitmap;

/**
 * Receives the result of a bitmap load on the UI thread.
 */
public interface BitmapWorkerCallback {

	void onPostExecute(BitmapWorker.BitmapLoadResult result);
}
