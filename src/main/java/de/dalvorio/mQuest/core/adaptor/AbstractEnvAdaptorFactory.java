/*
 * Holds four platform adaptors in static fields, each built by reflection from a configured class
 * name the first time its getter runs. All getters are static synchronized, so they share one
 * lock, and concurrent first calls yield a single instance. A missing or blank name, or a class
 * that fails to load or construct, raises IllegalStateException from the getter. The field then
 * stays null, so the next call tries again.
 */
package de.dalvorio.mQuest.core.adaptor;

import de.dalvorio.mQuest.core.config.MQuestBaseConfiguration;
import de.dalvorio.mQuest.core.mese.util.MQuestResourceBundle;

/**
 * Static access to the platform adaptors. Each adaptor is made once, by its no-argument
 * constructor, from the class name under its key in the bundle <code>MQuestBaseConfig</code>
 * (<code>mQuestEnvAdaptor</code>, <code>mQuestMediaAdaptor</code>,
 * <code>mQuestMediaDeviceSpecificAdaptor</code>, <code>mQuestAttachmentFileAdaptor</code>).
 */
public abstract class AbstractEnvAdaptorFactory {

	private static EnvAdapterInterface envAdaptor;
	private static MediaEnvAdaptorInterface mediaAdaptor;
	private static IMediaDeviceSpecificInterface mediaDeviceSpecificAdaptor;
	private static IAttachmentFileAdaptor attachmentFileAdaptor;

	public static synchronized EnvAdapterInterface getInstance() {
		if (envAdaptor == null) {
			envAdaptor = (EnvAdapterInterface) create("mQuestEnvAdaptor");
		}
		return envAdaptor;
	}

	public static synchronized MediaEnvAdaptorInterface getMediaAdapter() {
		if (mediaAdaptor == null) {
			mediaAdaptor = (MediaEnvAdaptorInterface) create("mQuestMediaAdaptor");
		}
		return mediaAdaptor;
	}

	public static synchronized IMediaDeviceSpecificInterface getMediaDeviceSpecificAdapter() {
		if (mediaDeviceSpecificAdaptor == null) {
			mediaDeviceSpecificAdaptor = (IMediaDeviceSpecificInterface) create("mQuestMediaDeviceSpecificAdaptor");
		}
		return mediaDeviceSpecificAdaptor;
	}

	public static synchronized IAttachmentFileAdaptor getAttachmentFileAdaptor() {
		if (attachmentFileAdaptor == null) {
			attachmentFileAdaptor = (IAttachmentFileAdaptor) create("mQuestAttachmentFileAdaptor");
		}
		return attachmentFileAdaptor;
	}

	private static Object create(String key) {
		// The bundle is opened on every create call, but create runs only while a field is null.
		MQuestResourceBundle bundle = new MQuestResourceBundle(MQuestBaseConfiguration.MQUEST_BASE_CONFIG_PROPERTIES, true);
		String className = bundle.getString(key);
		// Trimming means whitespace alone counts as no value, and surrounding blanks do not reach
		// Class.forName.
		if (className == null || className.trim().isEmpty()) {
			throw new IllegalStateException("No class configured for " + key);
		}
		try {
			// An inaccessible constructor, or one that throws, is a ReflectiveOperationException
			// and is caught below. The caller's cast is not caught, so a class of the wrong type
			// fails with ClassCastException.
			return Class.forName(className.trim()).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Could not create " + className, e);
		}
	}
}
