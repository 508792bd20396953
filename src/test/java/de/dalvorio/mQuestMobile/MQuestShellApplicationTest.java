/*
 * Checks under Robolectric that the manifest creates an instance of the shell application class,
 * and that MQuestApplicationContext.getContext returns that same instance, so it registered itself
 * during creation.
 */
package de.dalvorio.mQuestMobile;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.dalvorio.mQuestSurvey.context.MQuestApplicationContext;

/**
 * The manifest's application starts and publishes itself as the static context.
 */
@RunWith(RobolectricTestRunner.class)
public class MQuestShellApplicationTest {

	@Test
	public void applicationFromManifestPublishesItself() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MQuestShellApplication);
		assertSame(RuntimeEnvironment.getApplication(), MQuestApplicationContext.getContext());
	}
}
