package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;

import java.util.Hashtable;

/**
 * Resolves question variables in formulas like {@link ACLResolver}. For the key
 * "X" the value starts with a character count followed by a comma; keys are
 * then cut to that many characters.
 */

public class XACLResolver extends ACLResolver {

	/**
	 * Stays -1 until an "X" value is parsed, then keeps the last parsed count across calls.
	 */
	private int count = -1;

	/*
	 * Constructor.
	 */
	public XACLResolver(IBQuestionnaire aQnnaire, IBResult aResult,
			int aSubContextId,DependencyInjection di) {
		super(aQnnaire, aResult, aSubContextId,di);
	}

	/**
	 * löst den Wert der Variable auf
	 */
	@Override
	public String solve(String aKey, String aValue) {
		String key = aKey;
		String value = aValue;
		if (value == null) {
			return null;
		}

		if ("X".equals(key)) {
			// An "X" value reads "count,rest": "3,abc" sets count 3 and resolves "abc". A missing
			// comma or a non-numeric count throws.
			String count_str = aValue.substring(0, aValue.indexOf(","));
			value = aValue.substring(value.indexOf(",") + 1);
			count = Integer.parseInt(count_str);
		}
		// Every key is resolved as "A", with the count prefix already removed.
		return super.solve("A", value);
	}

	@Override
	protected String modifyKey(String aKey) {
		String key = aKey;
		try {
			// With count 3, "ABCDE" becomes "ABC". A count of -1 or one longer than the key makes
			// substring fail, and the key is returned unchanged and untrimmed.
			key = aKey.substring(0, count);
		} catch (Exception e) {
			return aKey;
		}
		key = key.trim();
		return key;

	}

	@Override
	public void collect(String aKey, String aValue, Hashtable aResultMap) {
		String key = aKey;
		String value = aValue;
		// Same count parsing as in solve, so collected keys are cut the same way.
		if ("X".equals(key)) {
			String count_str = aValue.substring(0, aValue.indexOf(","));
			value = aValue.substring(value.indexOf(",") + 1);
			count = Integer.parseInt(count_str);
		}
		super.collect("A", value, aResultMap);
	}
} // class XACLResolver
