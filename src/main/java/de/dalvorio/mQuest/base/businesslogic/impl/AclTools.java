package de.dalvorio.mQuest.base.businesslogic.impl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for autocompletion lists (ACL) named in element properties.
 */
public class AclTools
{
	private static final Pattern COLUMN_PATTERN = Pattern.compile("(?i)\\bcol(\\d+)\\b");
	private static final Pattern VALUE_PATTERN = Pattern.compile("(?i)\\bvalue\\b");

	/**
	 * Name and type of an ACL file: "stores.macl" has the name "stores" and the type "macl".
	 */
	public static class AclMeta
	{
		public String type;
		public String name;
	}

	public static AclMeta getAclMeta(String aclValue) {
		AclMeta meta = new AclMeta();
		String value = aclValue.trim();
		int dot = value.lastIndexOf('.');
		if (dot > 0) {
			meta.name = value.substring(0, dot);
			meta.type = value.substring(dot + 1).toLowerCase();
		} else {
			meta.name = value;
			meta.type = "acl";
		}
		return meta;
	}

	/**
	 * Maps a select condition on ACL columns to the filter of the ACL table: colN stands for the
	 * value column N, and in a single value list (type acl) value for its only value column.
	 */
	public static String mapSelectConditionToAclFilter(String selectCondition, String type) {
		Matcher matcher = COLUMN_PATTERN.matcher(selectCondition);
		String filter = matcher.replaceAll("value_$1");
		if (!"macl".equals(type)) {
			filter = VALUE_PATTERN.matcher(filter).replaceAll("value_1");
		}
		return filter;
	}
}
