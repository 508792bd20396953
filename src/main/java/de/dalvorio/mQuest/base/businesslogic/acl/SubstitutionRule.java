package de.dalvorio.mQuest.base.businesslogic.acl;

/**
 * Normalizing rule for autocompletion keys: every match of the regular expression key is
 * replaced by the replacement.
 */
public class SubstitutionRule
{
	private final String key;
	private final String replacement;

	public SubstitutionRule(String key, String replacement) {
		this.key = key;
		this.replacement = replacement;
	}

	public String getKey() {
		return key;
	}

	public String getReplacement() {
		return replacement;
	}

	/**
	 * @throws java.util.regex.PatternSyntaxException
	 *             if the key is no valid regular expression
	 */
	public String apply(String text) {
		return text.replaceAll(key, replacement);
	}
}
