/*
 * Runs the AudioIOController singleton against Robolectric's media shadows and records listener
 * callbacks as strings in the events list, so each test can assert their order. One test records
 * to a file and stops; the other plays a short file through the shadow media player until it ends.
 */
package de.dalvorio.mQuestSurvey.adaptor.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Records an audio answer and plays it back, as the audio question does.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioIOControllerTest {

	/**
	 * JUnit makes a new test instance for each test, so each one starts with an empty list.
	 */
	private final List<String> events = new ArrayList<>();

	private final AudioIOEventListener listener = new AudioIOEventListener() {
		@Override
		public void onUpdate(long position, long duration) {
			events.add("update " + position + "/" + duration);
		}

		@Override
		public void onCompletion() {
			events.add("completed");
		}
	};

	@Test
	public void recordsIntoTheResponseFileUntilStopped() {
		String file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "q1.m4a").getPath();
		AudioIOController audio = AudioIOController.getInstance();
		audio.addRecorderStateListener(new RecorderStateListener() {
			@Override
			public void onRecordingStarted() {
				events.add("started");
			}

			@Override
			public void onRecordingStopped() {
				events.add("stopped");
			}
		});

		audio.record(file, 30, listener);
		assertTrue(audio.isRecording(file));
		// While the file is being recorded, hasRecord reports false for it.
		assertFalse(audio.hasRecord(file));
		audio.stop(file);

		assertFalse(audio.isRecording());
		// Stopping yields started and stopped from the state listener, then completed from the
		// event listener, with no update events in between.
		assertEquals(List.of("started", "stopped", "completed"), events);
	}

	@Test
	public void playsARecordToItsEnd() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "q2.m4a");
		Files.write(file.toPath(), new byte[]{1, 2, 3});
		// The shadow player needs media info registered for this exact data source: here 2500 ms
		// duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(2500, 0));
		AudioIOController audio = AudioIOController.getInstance();

		audio.play(file.getPath(), listener);
		assertTrue(audio.isPlaying(file.getPath()));
		// Advancing the main looper by 3 seconds runs playback past its 2500 ms end, so completion
		// has fired and an update at 1000 of 2500 ms was reported on the way.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		assertFalse(audio.isPlaying(file.getPath()));
		assertTrue(audio.hasRecord(file.getPath()));
		assertEquals("completed", events.get(events.size() - 1));
		assertTrue(events.contains("update 1000/2500"));
	}
}
