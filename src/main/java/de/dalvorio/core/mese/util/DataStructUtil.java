package de.dalvorio.core.mese.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * Helpers for arrays, vectors and hashtables.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class DataStructUtil
{
	/**
	 * @return a new array holding the elements of a followed by those of b
	 */
	public static int[] add2Array(int[] a, int[] b)
	{
		if (a == null)
			a = new int[0];
		if (b == null)
			b = new int[0];
		int[] result = new int[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	public static boolean arrayContains(int[] array, int value)
	{
		if (array != null)
			for (int i : array)
				if (i == value)
					return true;
		return false;
	}

	public static boolean arrayContains(Object[] array, Object value)
	{
		if (array != null)
			for (Object o : array)
				if (o == null ? value == null : o.equals(value))
					return true;
		return false;
	}

	/**
	 * @return the values as "[a, b, c]", or "null"
	 */
	public static String getArrayString(int[] array)
	{
		return Arrays.toString(array);
	}

	/**
	 * @return the integers of the list as an array, last element first
	 */
	public static int[] getArrayWithReversedOrder(List<Integer> list)
	{
		int size = list.size();
		int[] result = new int[size];
		for (int i = 0; i < size; i++)
			result[i] = list.get(size - 1 - i);
		return result;
	}

	public static int[] getIntArrayFromCollection(Collection collection)
	{
		int[] result = new int[collection.size()];
		int i = 0;
		for (Object o : collection)
			result[i++] = ((Number) o).intValue();
		return result;
	}

	public static List getIntegerListFromIntArray(int[] array)
	{
		List<Integer> list = new ArrayList<Integer>();
		if (array != null)
			for (int i : array)
				list.add(i);
		return list;
	}

	public static int[] getIntegerVectorAsIntArray(Vector vector)
	{
		return getIntArrayFromCollection(vector);
	}

	/**
	 * @return the elements of a that b contains too, in the order of a
	 */
	public static <T> List<T> getIntersection(List<T> a, List<T> b)
	{
		List<T> result = new ArrayList<T>();
		if (a != null && b != null)
			for (T t : a)
				if (b.contains(t))
					result.add(t);
		return result;
	}

	public static <T> List<T> getListFromArray(T[] array)
	{
		List<T> list = new ArrayList<T>();
		if (array != null)
			list.addAll(Arrays.asList(array));
		return list;
	}

	/**
	 * @return a new hashtable with the entries of both; entries of the second win
	 */
	public static Hashtable mergeHashtables(Hashtable first, Hashtable second)
	{
		Hashtable result = new Hashtable();
		if (first != null)
			result.putAll(first);
		if (second != null)
			result.putAll(second);
		return result;
	}

	/**
	 * Shuffles the array in place with the given random generator.
	 */
	public static void randomizeOrderOfObjects(Object[] objects, Random random)
	{
		if (objects == null)
			return;
		for (int i = objects.length - 1; i > 0; i--)
		{
			int j = random.nextInt(i + 1);
			Object tmp = objects[i];
			objects[i] = objects[j];
			objects[j] = tmp;
		}
	}

	/**
	 * Shuffles the vector in place with the given random generator.
	 */
	public static void randomizeOrderOfObjects(Vector objects, Random random)
	{
		if (objects == null)
			return;
		for (int i = objects.size() - 1; i > 0; i--)
		{
			int j = random.nextInt(i + 1);
			Object tmp = objects.get(i);
			objects.set(i, objects.get(j));
			objects.set(j, tmp);
		}
	}

	/**
	 * @return a new array with the elements in reversed order
	 */
	public static int[] reversedOrder(int[] array)
	{
		int[] result = new int[array.length];
		for (int i = 0; i < array.length; i++)
			result[i] = array[array.length - 1 - i];
		return result;
	}

	public static Object[] vector2Array(Vector vector)
	{
		Object[] result = new Object[vector.size()];
		vector.copyInto(result);
		return result;
	}
}
