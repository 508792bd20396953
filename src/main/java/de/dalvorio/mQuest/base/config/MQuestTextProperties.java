/*
 * Gathers the keys used to look up display texts in the app's text module. The audit texts sit in
 * the nested Audit class, which holds only final string constants and no state.
 */
package de.dalvorio.mQuest.base.config;

/**
 * 
 * Keys from the App text module
 */
public class MQuestTextProperties {
    
	public static class Audit
	{

		public static final String MARK_CRITERIA_FULFILLED_OPTION = "audit_mark_criteria_fulfilled_option";
		
		public static final String MARK_CRITERIA_FULFILLED_MESSAGE = "audit_mark_criteria_fulfilled_message";
		
		public static final String MARK_CRITERIA_FULFILLED_MESSAGE_NO_OPEN_CRITERIA = "audit_mark_criteria_fulfilled_message_no_open_criteria";
		
		/**
		 * There are three whole-audit states, passed, unknown and not passed, and each has its own
		 * text key.
		 */
		public static final String AUDIT_CONTRACT_STATE_PASSED = "audit_contract_state_passed";
		
		public static final String AUDIT_CONTRACT_STATE_UNKNOWN = "audit_contract_state_unknown";
		
		public static final String AUDIT_CONTRACT_STATE_NOT_PASSED = "audit_contract_state_not_passed";
		
		/**
		 * There are four per-topic states, unlike the three audit states above, and all their
		 * values share the audit_topic_ prefix.
		 */
		public static final String TOPIC_CONTRACT_STATE_COMPLETELY_OK = "audit_topic_contract_state_completely_ok";
		public static final String TOPIC_CONTRACT_STATE_PARTLY_OK = "audit_topic_contract_state_partly_ok";
		public static final String TOPIC_CONTRACT_STATE_NOT_OK = "audit_topic_contract_state_not_ok";
		public static final String TOPIC_CONTRACT_STATE_NOT_DETERMINED = "audit_topic_contract_state_not_determined";

	}
}
