/*
 * Measures the time elapsed since a result was started; with a start time of 1000 and a current
 * time of 4000 it returns 3000.0.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.base.businesslogic.model.IBResult;

/**
 * Resolves DSRS to the milliseconds since the current result was started.
 */
public class DurationSinceResultStartedResolver implements IVariableResolver {

	private final IBResult result;

	public DurationSinceResultStartedResolver(IBResult result) {
		this.result = result;
	}

	public Object solveVar(String varname) {
		// A missing result or a non-positive start time counts as not started.
		if (result == null || result.getStarttime() <= 0) {
			throw new IllegalStateException("result not started");
		}
		return new Double(System.currentTimeMillis() - result.getStarttime());
	}
}
