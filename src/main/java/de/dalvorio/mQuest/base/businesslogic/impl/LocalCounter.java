/*
 * Reads and writes integer counters through the property DAO reached via the injected dependency
 * container. Each counter is named by the given name, or by the fallback name when that name is
 * null or empty. Reads clamp negative stored values to zero and write that back, and decrements
 * stop at zero.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.businesslogic.core.Core;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;

/**
 * Keeps local counters in the properties DAO, keyed by a name or, if the name
 * is empty, by a fallback name.
 */
public class LocalCounter
{
	private final DependencyInjection di;

	public LocalCounter(AbstractQuestioningBaseFactory factory)
	{
		this(Core.build(null, factory));
	}

	public LocalCounter(DependencyInjection di)
	{
		this.di = di;
	}

	public int getLocalCount(String name, String fallbackName)
	{
		name = counterName(name, fallbackName);
		int localCount = di.dao().propertyDao().getLocalCount(name);

		// A negative stored count is treated as zero and written back, so later increments start
		// from 0 rather than from the negative value.
		if (localCount < 0)
		{
			di.dao().propertyDao().setLocalCount(name, 0);
			localCount = 0;
		}

		return localCount;
	}

	/**
	 * Remove the counter.
	 */
	public void removeLocalCounter(String name, String fallbackName)
	{
		name = counterName(name, fallbackName);
		di.dao().propertyDao().removeLocalCount(name);
	}

	public void incLocalCount(String name, String fallbackName)
	{
		name = counterName(name, fallbackName);
		int localCount = getLocalCount(name, fallbackName);
		di.dao().propertyDao().setLocalCount(name, localCount + 1);
	}

	public void resetLocalCount(String name, String fallbackName)
	{
		name = counterName(name, fallbackName);
		di.dao().propertyDao().setLocalCount(name, 0);
	}

	public static boolean isActivated()
	{
		return MQuestConfiguration.countFeature;
	}

	public void decLocalCount(String name, String fallbackName)
	{
		name = counterName(name, fallbackName);
		int localCount = getLocalCount(name, fallbackName);
		// Keeps the counter at or above zero: a count of 0 is left unchanged rather than becoming
		// -1.
		if (localCount > 0)
		{
			di.dao().propertyDao().setLocalCount(name, --localCount);
		}
	}

	private String counterName(String name, String fallbackName)
	{
		return StringUtil.isNullOrEmptyString(name) ? fallbackName : name;
	}
}
