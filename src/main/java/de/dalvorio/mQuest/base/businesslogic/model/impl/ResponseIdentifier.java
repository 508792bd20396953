/*
 * An immutable key made of context id and question id. Equality and hash code use both fields, so
 * equal pairs find the same entry in a hash map.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

/**
 * Identifies a stored response by its context (iteration id, -1 outside of dynamic chapters)
 * and its question.
 */
public class ResponseIdentifier
{
	private final long responseContextId;
	private final int responseQuestionId;

	public ResponseIdentifier(long contextId, int questionId) {
		this.responseContextId = contextId;
		this.responseQuestionId = questionId;
	}

	public long getResponseContextId() {
		return responseContextId;
	}

	public int getResponseQuestionId() {
		return responseQuestionId;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ResponseIdentifier)) {
			return false;
		}
		ResponseIdentifier other = (ResponseIdentifier) o;
		return responseContextId == other.responseContextId && responseQuestionId == other.responseQuestionId;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit context into 32 bits the way Long.hashCode does, then mixes in the
		// question id; for example, context 1 and question 5 give 1 * 31 + 5 = 36.
		return (int) (responseContextId ^ (responseContextId >>> 32)) * 31 + responseQuestionId;
	}
}
