/*
 * Holds a command's result value together with an optional error. Both are fixed at construction
 * and are never validated.
 */
package de.dalvorio.mQuestSurvey.ui.commands.result;

public class MQuestCommandResult <Result> {
	private Result result;
	
	private MQuestCommandError error;

	public MQuestCommandResult(Result result, MQuestCommandError error) {
		this.result = result;
		this.error = error;
	}

	public Result getResult() {
		return result;
	}

	public MQuestCommandError getError() {
		return error;
	}
	
}
