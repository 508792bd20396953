/*
 * A JEP PostfixMathCommand base that holds a context id and a sub-context id. Both are -1 until
 * setContext is called, and subclasses read them through the getters.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import org.nfunk.jep.function.PostfixMathCommand;

public class AbstractContextSensitiveFunction extends PostfixMathCommand {

	protected int contextId = -1;
	protected int subContextId = -1;

	public AbstractContextSensitiveFunction() {
		super();
	}

	public int getContextId() {
		return contextId;
	}

	public int getSubContextId() {
		return subContextId;
	}

	public void setContext(int contextId, int subContextId) {
		this.contextId = contextId;
		this.subContextId = subContextId;
	}

}
