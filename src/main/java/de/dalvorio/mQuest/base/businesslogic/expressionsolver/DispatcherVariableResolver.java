package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;

/**
 * 
 * Dispatches and solves LEGACY Variables.
 * 
 * This Class is useful to provide the ExpressionSolver with variables used <b>before</b> there was 
 * a $-Formula-Notation(like $D..). So these vars should be embraced by [].
 * Syntax: [DSLR].. <br>
 * 
 * Solved by this Resolver <b>CURRENTLY</b> are:<ul>
 * <li>DSLR, DSLRM, DSLRH - Duration since last result generation
 * <li>RC
 * <li>FIA6 - First Interview of day, ... uses schedules time
 * <li>DSRS - Duration in ms since result started
 * <li>TODAY - todays date
 * <li>LANGUAGE
 * <li>CHANNEL
 * <li>Everything starting by Q ($Q) is handled as Legacy-Question reference
 * <li>Everything starting by G ($G) is handled as global variable
 * <li>Everything starting by A ($A) is handled as ACL reference
 * <li>QV vars ($QV) are solved by the QuotaFormulaVariableResolver.
 * <li>TIME
 * <li>TIMESTAMP
 * <li>DEVICE
 * <li>APP_VERSION
 * <li>BATTERY
 * <li>INSTOPIDX
 * <li>OUTSTOPIDX
 * <li>CURRENTSTOPIDX
 * <li>PROGRESS
 * <li>Task variables
 * <li>L - solved as 0
 */
public class DispatcherVariableResolver implements IVariableResolver {

	private static final IMQuestLoggingAdaptor cat = AbstractLoggingAdaptorFactory.getLoggingAdaptor(DispatcherVariableResolver.class
			.getSimpleName());

	private final IBQuestionnaire qnnaire;
	private final IBResult result;
	private final int subContextId;
	private DependencyInjection di;

	public DispatcherVariableResolver(IBQuestionnaire questionnaire, IBResult result, int subContextId, DependencyInjection di) {
		this.qnnaire = questionnaire;
		this.result = result;
		this.subContextId = subContextId;
		this.di = di;
	}

	/**
	 * Returns the {@link IVariableResolver} for the given variable.
	 * 
	 * @param var
	 *            The variable to resolve
	 * @return The Variable resolver needed for the given var.
	 */
	public IVariableResolver getVarResolver4Var(String var) {
		// A null variable is logged and fails with IllegalStateException instead of returning
		// null.
		if (var == null) {
			cat.error("var in formula is null");
			throw new IllegalStateException();
		}
		// QV must be tested before the general Q prefix, or quota variables would go to
		// QuestVarResolver.
		if (var.startsWith("QV")) {
			return new QuotaFormulaVariableResolver();
		}
		if (var.startsWith("Q")) {
			return new QuestVarResolver(qnnaire,result,subContextId, di);
		} else if (var.equals("DSLR") || var.equals("DSLRM") || var.equals("DSLRH")) {
			if (MQuestConfiguration.expression_ext) {
				return new DurationSinceLastResultVarResolver(qnnaire,result, di.dao().resultDao());
			}
		} else if (var.equals("RC")) {
			if (MQuestConfiguration.expression_ext) {
				return new ResultCountVarResolver(result.getCorrespondingTaskId(), qnnaire);
			}
		} else if (var.equals("TODAY")) {
			if (MQuestConfiguration.expression_ext) {
				return new TodayDateResolver();
			}
		} else if (var.equals("LANGUAGE")) {
			if (MQuestConfiguration.expression_ext) {
				return new LanguageResolver(qnnaire, di.dao().propertyDao());
			}
		} else if (var.equals("TIME")) {
			if (MQuestConfiguration.expression_ext) {
				return new CurrentTimeResolver();
			}
		} else if (var.equals("TIMESTAMP")) {
			if (MQuestConfiguration.expression_ext) {
				return new TimestampResolver();
			}
		} else if (var.equals("DEVICE")) {
			if (MQuestConfiguration.expression_ext) {
				return new DeviceResolver();
			}
		} else if ("APP_VERSION".equals(var)) {
			if (MQuestConfiguration.expression_ext) {
				return new AppVersionResolver();
			}
		} else if (var.equals("BATTERY")) {
			if (MQuestConfiguration.expression_ext) {
				return new DeviceBatteryStatusResolver();
			}
		} else if (var.equals("CHANNEL")) {
			// CHANNEL, the stop-index names, PROGRESS and task variables do not depend on
			// expression_ext.
			return new EnvironmentResolver();
		} else if (var.equals("FIA6")) {
			if (MQuestConfiguration.expression_ext) {
				return new FirstInterviewOfDayResolver(6, result.getCorrespondingTaskId(), qnnaire.getQuestionnaireId(),di.dao().resultDao());
			}
		} else if (var.equals("DSRS")) {
			if (MQuestConfiguration.expression_ext) {
				return new DurationSinceResultStartedResolver(result);
			}
		} else if (var.equals("INSTOPIDX") || var.equals("OUTSTOPIDX") || var.equals("CURRENTSTOPIDX")) {
			// One resolver serves all three stop-index names; solveVar passes it the variable
			// name.
			return new TrafficVarResolver(qnnaire.getQuestionnaireId(), result.getPersistId(), di.dao().propertyDao());
		} else if (var.equals("PROGRESS")) {
			return new QuestioningProgressVarResolver(di);
		} else if (TaskAttributeResolver.isTaskVariable(var)) {
			return new TaskAttributeResolver(this.di);
		}
		// Prefix checks are reached only when no exact name has returned. G always matches here; A
		// matches only with expression_ext.
		if (var.startsWith("G")) {
			return new GVFormulaVariableSolver(result, di.dao().propertyDao());
		} else if (var.startsWith("A")) {
			if (MQuestConfiguration.expression_ext) {
				return new ACLFormulaVariableSolver(qnnaire,result,subContextId, di);
			}
		} else if (var.startsWith("L")) {
			return new ZeroVariableResolver();
		}
		// Null means the variable is unsupported; solveVar turns this into IllegalStateException.
		return null;
	}

	/**
	 * @see de.dalvorio.mQuest.base.businesslogic.expressionsolver.IVariableResolver#solveVar(java.lang.String)
	 */
	public Object solveVar(String var) {
		// Each call builds a fresh resolver for the variable.
		IVariableResolver res = this.getVarResolver4Var(var);
		if (res == null) {
			cat.error("variable " + var + " is not defined!");
			throw new IllegalStateException();
		}
		return res.solveVar(var);
	}
	
	/**
	 * Any L-prefixed variable evaluates to 0.0, whatever follows the "L".
	 */
	public class ZeroVariableResolver implements IVariableResolver {
		/**
		 * @see de.dalvorio.mQuest.base.businesslogic.expressionsolver.IVariableResolver#solveVar(java.lang.String)
		 */
		public Object solveVar(String var) {
			return new Double("0");
		}
	}

}
