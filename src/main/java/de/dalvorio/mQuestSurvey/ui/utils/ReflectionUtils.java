package de.dalvorio.mQuestSurvey.ui.utils;

/**
 * Reflection helpers.
 */
public class ReflectionUtils
{
	/**
	 * Creates an instance by the no-argument constructor.
	 *
	 * @param clazz the class
	 * @return the instance, or null if it cannot be created
	 */
	public static Object instantiateClass(Class<?> clazz)
	{
		try
		{
			return clazz.getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException | RuntimeException e)
		{
			return null;
		}
	}
}
