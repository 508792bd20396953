package de.dalvorio.mQuestSurvey.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.core.config.QuestioningBaseDefaultFactory;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The base factory hands out the Android logging adaptor named in MQuestBaseConfig; once the service has set up the
 * log file, info and error lines (with the stack trace) go to the file the app info screen and the sync read.
 */
@RunWith(RobolectricTestRunner.class)
public class MQuestAndroidLoggingAdaptorTest {

	@Test
	public void factoryAdaptorWritesInfoAndErrorsToTheLogFile() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		System.setProperty("mQuestEnv", "7");
		MQuestAndroidLoggingAdaptor.setupLogFileConfig(context);

		IMQuestLoggingAdaptor log = new QuestioningBaseDefaultFactory().getLoggingAdaptor("start-up");
		assertTrue(log instanceof MQuestAndroidLoggingAdaptor);
		log.info("service running");
		log.debug("not in the file");
		log.error("migration failed", new IllegalStateException("table missing"));

		String file = new String(Files.readAllBytes(Path.of(MQuestAndroidLoggingAdaptor.getLogFilePath(context))),
				StandardCharsets.UTF_8);
		assertTrue(file.contains("INFO start-up: service running"));
		assertTrue(file.contains("ERROR start-up: migration failed"));
		assertTrue(file.contains("IllegalStateException: table missing"));
		assertFalse(file.contains("not in the file"));
	}
}
