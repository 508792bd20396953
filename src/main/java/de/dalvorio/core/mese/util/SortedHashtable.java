package de.dalvorio.core.mese.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A Hashtable that keeps its keys in insertion order and gives access to its entries by index.
 * Enumerations and views (keys, elements, values, keySet) follow that order.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class SortedHashtable extends Hashtable
{
	private static final long serialVersionUID = 1L;

	private final List order = new ArrayList();

	public SortedHashtable()
	{
		super();
	}

	@Override
	public synchronized Object put(Object key, Object value)
	{
		Object old = super.put(key, value);
		if (old == null)
			order.add(key);
		return old;
	}

	@Override
	public synchronized void putAll(Map t)
	{
		for (Object o : t.entrySet())
		{
			Map.Entry e = (Map.Entry) o;
			put(e.getKey(), e.getValue());
		}
	}

	@Override
	public synchronized Object remove(Object key)
	{
		Object old = super.remove(key);
		if (old != null)
			order.remove(key);
		return old;
	}

	@Override
	public synchronized void clear()
	{
		super.clear();
		order.clear();
	}

	@Override
	public synchronized Enumeration keys()
	{
		return Collections.enumeration(new ArrayList(order));
	}

	@Override
	public synchronized Enumeration elements()
	{
		return Collections.enumeration(values());
	}

	@Override
	public synchronized Collection values()
	{
		List values = new ArrayList(order.size());
		for (Object key : order)
			values.add(super.get(key));
		return values;
	}

	@Override
	public synchronized Set keySet()
	{
		return Collections.unmodifiableSet(new java.util.LinkedHashSet(order));
	}

	@Override
	public synchronized Object clone()
	{
		SortedHashtable copy = new SortedHashtable();
		for (Object key : order)
			copy.put(key, super.get(key));
		return copy;
	}

	/**
	 * @return the key at the given position of the insertion order
	 */
	public synchronized Object getKeyAt(int index)
	{
		return order.get(index);
	}

	/**
	 * @return the value at the given position of the insertion order
	 */
	public synchronized Object getElementAt(int index)
	{
		return super.get(order.get(index));
	}

	/**
	 * Puts the entry at the given position. An existing entry with the same key is moved there.
	 */
	public synchronized void putElementAt(int index, Object key, Object value)
	{
		if (super.containsKey(key))
			remove(key);
		super.put(key, value);
		order.add(Math.min(Math.max(index, 0), order.size()), key);
	}

	/**
	 * @return the key after the given one, or null if it is the last or not contained
	 */
	public synchronized Integer getNextKey(Integer key)
	{
		int idx = order.indexOf(key);
		if (idx < 0 || idx + 1 >= order.size())
			return null;
		return (Integer) order.get(idx + 1);
	}

	/**
	 * @return the key before the given one, or null if it is the first or not contained
	 */
	public synchronized Integer getPreviousKey(Integer key)
	{
		int idx = order.indexOf(key);
		if (idx <= 0)
			return null;
		return (Integer) order.get(idx - 1);
	}
}
