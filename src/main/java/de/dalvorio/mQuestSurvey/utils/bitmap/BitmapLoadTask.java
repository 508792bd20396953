package de.dalvorio.mQuestSurvey.utils.bitmap;

import android.os.AsyncTask;

/**
 * A running bitmap load: the request and the task that serves it (to cancel it).
 */
public class BitmapLoadTask {

	public final BitmapWorker.BitmapLoadRequest loadRequest;
	public final AsyncTask<BitmapWorker.BitmapLoadRequest, Void, BitmapWorker.BitmapLoadResult> asyncTask;

	public BitmapLoadTask(BitmapWorker.BitmapLoadRequest loadRequest,
			AsyncTask<BitmapWorker.BitmapLoadRequest, Void, BitmapWorker.BitmapLoadResult> asyncTask) {
		this.loadRequest = loadRequest;
		this.asyncTask = asyncTask;
	}
}
