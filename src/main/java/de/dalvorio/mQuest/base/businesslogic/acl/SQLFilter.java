package de.dalvorio.mQuest.base.businesslogic.acl;

import de.dalvorio.mQuest.base.businesslogic.expressionsolver.GVFormulaVariableSolver;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.QuestVarResolver;

/**
 * SQL filter of an autocompletion list query: the filter definition with [variable]
 * placeholders and the resolvers for its question and global variables.
 */
public class SQLFilter
{
	private String aclSqlFilterDef = null;
	private QuestVarResolver questVarResolver = null;
	private GVFormulaVariableSolver gvVarResolver = null;

	public SQLFilter() {
		super();
	}

	public String getAclSqlFilterDef() {
		return aclSqlFilterDef;
	}

	public void setAclSqlFilterDef(String aclSqlFilterDef) {
		this.aclSqlFilterDef = aclSqlFilterDef;
	}

	public QuestVarResolver getQuestVarResolver() {
		return questVarResolver;
	}

	public void setQuestVarResolver(QuestVarResolver questVarResolver) {
		this.questVarResolver = questVarResolver;
	}

	public GVFormulaVariableSolver getGvVarResolver() {
		return gvVarResolver;
	}

	public void setGvVarResolver(GVFormulaVariableSolver gvVarResolver) {
		this.gvVarResolver = gvVarResolver;
	}
}
