package de.dalvorio.mQuestSurvey.ui.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers that answer null (or the given default) instead of throwing.
 */
public class ReflectionUtils {

	/**
	 * @return the public method, or null if the class has none of that name and parameters
	 */
	public static Method getMethod(Class<?> clazz, String name, Class<?>[] parameterTypes) {
		try {
			return clazz.getMethod(name, parameterTypes);
		} catch (NoSuchMethodException | SecurityException e) {
			return null;
		}
	}

	/**
	 * Reads a field of the object or of one of its superclasses, whatever its visibility.
	 *
	 * @return the value, or the default if there is no such field or its value is null
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getFieldValue(Object object, String fieldName, T defaultValue) {
		for (Class<?> clazz = object != null ? object.getClass() : null; clazz != null; clazz = clazz.getSuperclass()) {
			try {
				Field field = clazz.getDeclaredField(fieldName);
				field.setAccessible(true);
				Object value = field.get(object);
				return value != null ? (T) value : defaultValue;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException | ClassCastException e) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	/**
	 * @return a new instance made by the no-argument constructor, or null
	 */
	public static Object instantiateClass(Class<?> clazz) {
		try {
			return clazz.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			return null;
		}
	}
}
