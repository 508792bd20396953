/*
 * Resolves $A expressions of the form "question,aclExpression". It first finds a key, taken either
 * from the answer given to the question or from a G_ global variable. It then asks the ACL
 * business logic for the source built from aclExpression and returns the value of the entry
 * matching that key. Malformed input and lookup failures return "???", while an empty key or a
 * missing entry returns "". collect only records the referenced question id.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.ui.model.IAclEntry;

import java.util.Hashtable;

/**
 * ACLResolver: Syntax ist Question No,ACL expr
 * Beispiel: $A{23,100:100.0;101:50.0}
 */
public class ACLResolver implements IReplacementSolver {

	// Trennzeichenn
	protected static final String PARAM_DELIM = ",";	
	
	private static IMQuestLoggingAdaptor cat = AbstractLoggingAdaptorFactory.getLoggingAdaptor(ACLResolver.class.getCanonicalName());
	private final IBQuestionnaire qnnaire;
	private final IBResult result;
	private final int subContextId;
	private DependencyInjection di;
		
		
	public ACLResolver(IBQuestionnaire qnnaire, IBResult result,
			int subContextId, DependencyInjection di) {
		this.qnnaire = qnnaire;
		this.result = result;
		this.subContextId = subContextId;
		this.di = di;
	}


	public String solve(String ignored_type, String expression) {
		// Stays "???" for any expression that fails the shape check or the question lookup.
		String value = "???";
		// The expression needs at least three characters and a comma that is not the first
		// character, for example "1,x".
		if (expression != null && expression.length() >= 3 && expression.indexOf(PARAM_DELIM) > 0) {
			
			// For "23,100:100.0;101:50.0" this gives qId "23", and the text after the first comma
			// becomes expr "100:100.0;101:50.0".
			String qId = expression.substring(0, expression.indexOf(PARAM_DELIM));
			String key;
			// Ist in QId ein $G_ Variable enthalten, dann muss diese zuerst aufgelöst werden und danach mit der ID 
			// weitergearbeitet werden
			if(qId.startsWith("G_")){
				GVFormulaVariableSolver gvfs = new GVFormulaVariableSolver(this.result, di.dao().propertyDao());
				// For a G_ reference, the global variable's value is used directly as the key, and
				// no question answer is read.
				key = (String) gvfs.solveVar(qId);
			} else{
				if(qId.startsWith("Q")){
					// An optional leading Q is dropped, so "Q23" and "23" refer to the same
					// question.
					qId = qId.substring(1);
				}
				int qid;
				try {
					qid = Integer.parseInt(qId);
				} catch (Exception e) {
					cat.error("Only int values allowed in $A for question id: <" + expression + ">");
					return "???";
				}
				QuestionVariable qv = new QuestionVariable();
				// The answer is read for the current sub-context, so a question inside an
				// iteration resolves to that iteration's answer.
				qv.setIterationId(subContextId);
				qv.setQuestionId(qid);
				try{
					key = di.bl().responseValueBL().getValue4QuestVar(qnnaire, this.result, qv, true);
				}catch(Exception e){
					// Any failure while reading the answer yields "???".
					return value;
				}
			}
			String expr = expression.substring(expression.indexOf(PARAM_DELIM) + 1, expression.length());
			// modifyKey is an identity hook here that subclasses can override to reshape the key
			// before the lookup.
			key = modifyKey(key);
			
			// expr hat nun den Wert "100:100.0;101:50.0 " und key enthält jetzt den Key welche Antwort für die 
			// Frage qId gegeben wurde -> Dann muss dort auch auf den Wert geschaut werden.
			
			if(expr.length() <= 0)
				return "???";
			
			// From this point on, an unresolved lookup returns "" rather than "???".
			value = "";
			if (key == null || "".equals(key))
				return value;
			
			// get ACLSource by expression and get ACLEntry by key
			IAclEntry aclEntry = di.bl().aclBL().getExpressionAclSource(qnnaire, this.result, expr, null).getAccurateACLEntry(key);
			// A key that has no matching entry falls through and returns "".
			if(aclEntry != null) 
				return aclEntry.getValue();
			
		}
		return value;
	}

	/**
	 * Adds the question id from an $A expression to refs. A G_ prefix is not handled here: it
	 * fails the integer parse, is logged and is skipped, as is the id -1.
	 */
	public void collect(String ignored_type, String expression,Hashtable refs) {
		if (expression != null && expression.length() >= 3 && expression.indexOf(PARAM_DELIM) > 0) {
			
			String qId = expression.substring(0, expression.indexOf(PARAM_DELIM));
			if(qId.startsWith("Q")){
				qId = qId.substring(1);
			}
			int qid;
			try{
				qid = Integer.parseInt(qId);
				if(qid == -1)return;
			}catch(Exception e){
				cat.error("Only int values allowed in $A for question id: <" + expression + ">");
				return ;
			}			
			// The id is stored as both key and value, so repeated references to the same question
			// collapse into one entry.
			refs.put(Integer.valueOf(qid), Integer.valueOf(qid));
        }
		
	}
	
	protected String modifyKey(String expression) {
		return expression;
	}
}
