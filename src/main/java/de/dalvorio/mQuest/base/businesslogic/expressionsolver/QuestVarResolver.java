package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.MQuestLogicHelper;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

/**
 * Resolves an question variable by looking up the question and resolving the
 * question alias in the current result set.
 */
public class QuestVarResolver implements IVariableResolver {

	private static IMQuestLoggingAdaptor cat = AbstractLoggingAdaptorFactory.getLoggingAdaptor("de.dalvorio.mQuest.base.businesslogic.expressionsolver.QuestVarResolver");
	
	/** The current Questionnaire. */
	private final IBQuestionnaire qnnaire;
	
	/** Current result. */
	private final IBResult result;
	
	/** Context ID of the current question. */
	private final int subContextId;
	
	private final DependencyInjection di;

	/**
	 * Constructor.
	 * 
	 * @param aQnnaire		Current Questionnaire.
	 * @param aResult		Current result.
	 * @param aSubContextId	Context ID of the current question.
	 */
	public QuestVarResolver(
			IBQuestionnaire aQnnaire, 
			IBResult aResult,
			int aSubContextId,
			DependencyInjection di) {
		super();
		this.qnnaire		= aQnnaire;
		this.result			= aResult;
		this.subContextId	= aSubContextId;
		this.di				= di;
	}

	/**
	* holt den Wert der Variable (als Zahl oder als String)
	*/
	public Object solveVar(String aAlias) {
		return solveVar(aAlias, false);
	}

	/**
	* holt den Wert der Variable,
	* Zahlen werden (außer bei Datumsfragen) als String zurückgegeben.
	*/
	public Object solveVarAsText(String aAlias) {
		return solveVar(aAlias, true);
	}

	/**
	* löst auf (eines von beidem)
	*/
	public Object solveVar(String aAlias, boolean asText) {
		String actValue = null;
		// Formel auflösen
		QuestionVariable variable = di.bl().expressionBL().parseQuestVar(aAlias);
		// The variable is always read in the sub context given at construction, whatever the
		// parsed alias says.
		variable.setIterationId(subContextId);
		// Wert aus dem Ergebnis holen
		try{
			actValue = di.bl().responseValueBL().getValue4QuestVar(qnnaire, result, variable, false);
		}
		catch(IllegalStateException ex){
			// Only an IllegalStateException from the lookup falls back: the default value is used
			// as text, otherwise the exception propagates.
			if (variable.hasDefaultValue()){
				actValue = String.valueOf(variable.getDefaultValue());
			}
			else 
				throw ex;
		}
		//Typ holen
		int qnnaireId = variable.getQuestionId();
		IBQuestion question = di.dao().questionnaireDao().getQuestion(qnnaireId, this.qnnaire); 
		//jezt werden je nach typ die Datentypen geprüft
		if(question == null) {
				cat.error(String.format("Error loading question [ID: %s] for type check", qnnaireId));
				throw new IllegalArgumentException();
		}
		try{
			// Type 3 with choice type 9: text "day.month.year" is split at the first and last '.'
			// and joined as year, month, day into one number.
			if (question != null && question.getType() == 3 && question.getChoiceType() == 9){
			//berechnet Zahl aus Datum : JJJJMMTT
			int indexOfFirst = actValue.indexOf('.');
			String TT = actValue.substring(0,indexOfFirst);
			int indexOfScnd = actValue.lastIndexOf('.');
			String MM = actValue.substring(indexOfFirst + 1,indexOfScnd);
			String JJJJ = actValue.substring(indexOfScnd + 1 );
			return new Double( JJJJ +  MM + TT);
			}
			else
				if (question != null && question.getType() == 3 && question.getChoiceType() == 8){
					//berechnet Zahl aus Datum : JJJJMMTT
					int indexOfFirst = actValue.indexOf('.');
					// Choice type 8: text "month.year" becomes year, month and a fixed day "01".
					String MM = actValue.substring(0,indexOfFirst);
					String JJJJ = actValue.substring(indexOfFirst+1);
					return new Double( JJJJ +  MM + "01");
					}
				else
					if (question != null && question.getType() == 3 && question.getChoiceType() == 7){
						//berechnet Zahl aus Datum : JJJJMMTT
						String JJJJ = actValue;
						// Choice type 7: a year alone gets "0101" appended.
						return new Double( JJJJ +  "0101");
						}
					else
						if (question != null && question.getType() != 3 && MQuestLogicHelper.isStringNumeric(actValue) && !asText){
							return new Double (actValue);
						} 
						else{
							return new String (actValue);
						}
		}
		catch (Exception e){
			// Any conversion failure, such as a date value without '.', is logged and reported as
			// IllegalArgumentException.
			cat.info(String.format("Error while trying to solve value [%s] for variable [%s]: %s", actValue, aAlias, e.getMessage()));
			throw new IllegalArgumentException();
		}
	}

} // class QuestVarResolver
