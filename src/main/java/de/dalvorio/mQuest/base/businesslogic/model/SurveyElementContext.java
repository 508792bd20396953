package de.dalvorio.mQuest.base.businesslogic.model;

import java.io.Serializable;

/**
 * Describes the context of a SurveyElements (SE) position in a questionnaire. Some SE can appear several times in
 * differing contexts of a questionnaire. e.g. Counters or Propagation triggered chapters. For some actions on SE 
 * we need to know about this context.
 *
 */
public class SurveyElementContext implements Serializable {

	private static final long serialVersionUID = -5182915088095585545L;
	/**
	 * Marks an unset id, both for contextId and subContextId.
	 */
	public static final int NONE = -1;
	
	private int contextId = NONE;
	private int subContextId = NONE;
	
	
	public void set(int contextId, int subContextId){
		this.contextId = contextId;
		this.subContextId = subContextId;
	}
	
	public int getContextId(){
		return this.contextId;
	}
	
	public int getSubContextId(){
		return this.subContextId;
	}

	public void clear(){
		this.contextId = NONE;
		this.subContextId = NONE;
	}

	/**
	 * Dynamic only when both ids are set. A context with just one id counts as the main context.
	 */
	public boolean isDynamic(){
		return this.contextId != NONE && this.subContextId != NONE;
	}	

	/**
	 * Returns the result's dynamic context if it has one; otherwise (also if result is null)
	 * a newly created main context.
	 */
	public static SurveyElementContext obtain(IBResult result){
		if(result == null){
			return main_context();
		}else{
			// If the result reports a dynamic context but holds no context object, a main context
			// is returned.
			return result.hasDynamicContext()? from_result(result) : main_context();
		}
	}

	private static SurveyElementContext main_context(){
		SurveyElementContext ctx = new SurveyElementContext();
		ctx.set(NONE, NONE);
		return ctx;
	}
	/**
	 * Returns the result's own instance, so changes made to it affect the result.
	 */
	private static SurveyElementContext from_result(IBResult result) {
		SurveyElementContext ctx = result.getSurveyContext();
		return ctx == null? main_context() : ctx;
	}
	
	
}
