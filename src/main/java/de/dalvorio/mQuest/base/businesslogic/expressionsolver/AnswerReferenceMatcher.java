/*
 * A value type for answer references of the form Q<n>, Q<n>.<m> or Q<n>.<m>.<k>, built either by
 * parsing a string or through staged builders. The builders allow a second part only after a first
 * and a third only after a second. equals and hashCode compare all three parts, nulls included,
 * and toString produces the same text that fromString accepts.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnswerReferenceMatcher {

	private static final Pattern REFERENCE_PATTERN = Pattern.compile("^Q(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?$");
	
	private Integer first;
	private Integer second;
	private Integer third;

	private AnswerReferenceMatcher(Integer first, Integer second, Integer third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	/**
	 * Unboxes the value. Every construction path supplies a first part, so this never meets null.
	 */
	public int first() {
		return first;
	}

	public Integer second() {
		return second;
	}

	public Integer third() {
		return third;
	}

	public static AnswerReferenceMatcher fromString(String referenceStr) {
		AnswerReferenceMatcher matcher = null;

		if (referenceStr != null) {
			Matcher m = REFERENCE_PATTERN.matcher(referenceStr);
			if (m.matches()) {
				// A digit run beyond the int range makes parseInt throw NumberFormatException
				// instead of returning null.
				Integer q1 = Integer.parseInt(m.group(1));
				Integer q2 = m.group(2) != null ? Integer.parseInt(m.group(2)) : null;
				Integer q3 = m.group(3) != null ? Integer.parseInt(m.group(3)) : null;

				matcher = new AnswerReferenceMatcher(q1, q2, q3);
			}
		}

		// Returns null for null input or any string the pattern rejects, so callers must check the
		// result before use.
		return matcher;
	}


	/**
	 * Entry point of the builder chain: withFirstArg(12).withSecondArg(3).build() gives Q12.3.
	 */
	public static AnswerReferenceMatcherBuilderSecondArg withFirstArg(int firstArg) {
		return new AnswerReferenceMatcherBuilderSecondArg(firstArg);
	}

	public static class AnswerReferenceMatcherBuilderSecondArg {

		private int first;

		public AnswerReferenceMatcherBuilderSecondArg(int first) {
			this.first = first;
		}

		public AnswerReferenceMatcherBuilderThirdArg withSecondArg(int secondArg) {
			return new AnswerReferenceMatcherBuilderThirdArg(first, secondArg);
		}

		public AnswerReferenceMatcher build() {
			return new AnswerReferenceMatcher(first, null, null);
		}

	}

	public static class AnswerReferenceMatcherBuilderThirdArg {

		private int first;
		private int second;

		public AnswerReferenceMatcherBuilderThirdArg(int first, int second) {
			this.first = first;
			this.second = second;
		}

		public AnswerReferenceMatcher withThirdArg(int thirdArg) {
			return new AnswerReferenceMatcher(first, second, thirdArg);
		}

		public AnswerReferenceMatcher build() {
			return new AnswerReferenceMatcher(first, second, null);
		}

	}
	
	/**
	 * Uses the same three fields as equals, which keeps equal matchers in the same hash bucket.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((first == null) ? 0 : first.hashCode());
		result = prime * result + ((second == null) ? 0 : second.hashCode());
		result = prime * result + ((third == null) ? 0 : third.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (obj == null) {
			return false;
		}
		
		if (getClass() != obj.getClass()) {
			return false;
		}
		
		AnswerReferenceMatcher other = (AnswerReferenceMatcher) obj;
		if (first == null) {
			if (other.first != null) {
				return false;
			}
		} else if (!first.equals(other.first)) {
			return false;
		}

		if (second == null) {
			if (other.second != null) {
				return false;
			}
		} else if (!second.equals(other.second)) {
			return false;
		}

		if (third == null) {
			if (other.third != null) {
				return false;
			}
		} else if (!third.equals(other.third)) {
			return false;
		}
		
		return true;
	}

	@Override
	public String toString() {
		// For first 12, second 3 and no third part this gives "Q12.3", which fromString parses
		// back to an equal matcher.
		return "Q" + first + (second != null ? "." + second : "") + (third != null ? "." + third : ""); 
	}
}
