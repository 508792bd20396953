package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.IRessourceManager;

/**
 * Resource manager of the app; one instance manages the audio resources.
 */
public class ResourceManager implements IRessourceManager
{
	private static ResourceManager audioResourceManager = null;

	private ResourceManager() {
		super();
	}

	public static synchronized IRessourceManager getAudioResourceManagerInstance() {
		if (audioResourceManager == null) {
			audioResourceManager = new ResourceManager();
		}
		return audioResourceManager;
	}
}
