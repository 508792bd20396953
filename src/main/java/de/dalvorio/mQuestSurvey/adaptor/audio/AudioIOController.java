package de.dalvorio.mQuestSurvey.adaptor.audio;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Records audio answers from the microphone into their response files and plays them back. Only
 * one file is recorded or played at a time; starting one ends the other.
 */
public class AudioIOController {

	private static final String TAG = "AudioIOController";
	private static final long UPDATE_INTERVAL = 1000;

	private static AudioIOController instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<RecorderStateListener> recorderStateListeners = new ArrayList<>();

	private MediaRecorder recorder;
	private String recordingFile;
	private long recordingStart;
	private long maxDuration;

	private MediaPlayer player;
	private String playingFile;

	private AudioIOEventListener listener;

	private final Runnable updater = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				if (recorder != null) {
					listener.onUpdate(SystemClock.elapsedRealtime() - recordingStart, maxDuration);
				} else if (player != null) {
					listener.onUpdate(player.getCurrentPosition(), player.getDuration());
				}
			}
			if (recorder != null || player != null) {
				handler.postDelayed(this, UPDATE_INTERVAL);
			}
		}
	};

	public static AudioIOController getInstance() {
		if (instance == null) {
			instance = new AudioIOController();
		}
		return instance;
	}

	/**
	 * Records into the given file, at most maxSeconds seconds (no limit if not positive).
	 */
	public void record(String file, int maxSeconds, AudioIOEventListener listener) {
		stopRecording();
		stopPlayback();
		MediaRecorder r = new MediaRecorder();
		r.setAudioSource(MediaRecorder.AudioSource.MIC);
		r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		r.setOutputFile(file);
		maxDuration = maxSeconds > 0 ? maxSeconds * 1000L : 0;
		if (maxDuration > 0) {
			r.setMaxDuration((int) maxDuration);
		}
		r.setOnInfoListener((mr, what, extra) -> {
			if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
				stopRecording();
			}
		});
		try {
			r.prepare();
			r.start();
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "Cannot record " + file, e);
			r.release();
			return;
		}
		recorder = r;
		recordingFile = file;
		recordingStart = SystemClock.elapsedRealtime();
		this.listener = listener;
		handler.postDelayed(updater, UPDATE_INTERVAL);
		for (RecorderStateListener l : new ArrayList<>(recorderStateListeners)) {
			l.onRecordingStarted();
		}
	}

	/**
	 * Plays the given file from its start.
	 */
	public void play(String file, AudioIOEventListener listener) {
		stopRecording();
		stopPlayback();
		MediaPlayer p = new MediaPlayer();
		try {
			p.setDataSource(file);
			p.prepare();
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "Cannot play " + file, e);
			p.release();
			return;
		}
		p.setOnCompletionListener(mp -> stopPlayback());
		player = p;
		playingFile = file;
		this.listener = listener;
		p.start();
		handler.postDelayed(updater, UPDATE_INTERVAL);
	}

	/**
	 * Ends the recording or playback of the given file, if one is running.
	 */
	public void stop(String file) {
		if (isRecording(file)) {
			stopRecording();
		}
		if (isPlaying(file)) {
			stopPlayback();
		}
	}

	/**
	 * Ends any playback.
	 */
	public void stopPlayback() {
		if (player == null) {
			return;
		}
		player.release();
		player = null;
		playingFile = null;
		complete();
	}

	public void stopRecording() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stopped right after the start: no valid audio was written
			Log.w(TAG, "Recording too short: " + recordingFile, e);
		}
		recorder.release();
		recorder = null;
		recordingFile = null;
		for (RecorderStateListener l : new ArrayList<>(recorderStateListeners)) {
			l.onRecordingStopped();
		}
		complete();
	}

	private void complete() {
		handler.removeCallbacks(updater);
		AudioIOEventListener l = listener;
		listener = null;
		if (l != null) {
			l.onCompletion();
		}
	}

	/**
	 * Ends its recording or playback and deletes the file.
	 */
	public void delete(String file) {
		stop(file);
		new File(file).delete();
	}

	public boolean isPlaying(String file) {
		return player != null && file != null && file.equals(playingFile);
	}

	public boolean isRecording(String file) {
		return recorder != null && file != null && file.equals(recordingFile);
	}

	/**
	 * @return true if any file is being recorded
	 */
	public boolean isRecording() {
		return recorder != null;
	}

	/**
	 * @return true if the file holds a finished recording
	 */
	public boolean hasRecord(String file) {
		return file != null && !isRecording(file) && new File(file).length() > 0;
	}

	/**
	 * @return the time recorded so far while recording, otherwise the length of the file, in ms
	 */
	public long getDuration(String file) {
		if (isRecording(file)) {
			return SystemClock.elapsedRealtime() - recordingStart;
		}
		if (isPlaying(file)) {
			return player.getDuration();
		}
		if (!hasRecord(file)) {
			return 0;
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return duration != null ? Long.parseLong(duration) : 0;
		} catch (RuntimeException e) {
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (IOException ignore) {
				// nothing left to free
			}
		}
	}

	/**
	 * @return the playback position of the file in ms, 0 if it is not playing
	 */
	public long getPosition(String file) {
		return isPlaying(file) ? player.getCurrentPosition() : 0;
	}

	public void addRecorderStateListener(RecorderStateListener l) {
		if (!recorderStateListeners.contains(l)) {
			recorderStateListeners.add(l);
		}
	}

	public void removeRecorderStateListener(RecorderStateListener l) {
		recorderStateListeners.remove(l);
	}
}
