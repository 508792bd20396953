package de.dalvorio.mQuest.base.dao;

import de.dalvorio.mQuest.base.businesslogic.acl.IElementChecker;
import de.dalvorio.mQuest.base.businesslogic.acl.SQLFilter;
import de.dalvorio.mQuest.base.businesslogic.acl.SubstitutionRule;
import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Stores and queries the auto completion lists (ACLs) of questionnaires and tasks.
 */
public interface IAutoCompletionDAO {

	/**
	 * @return the entries of the list that match the filter, at most limit
	 */
	IAclBaseObject[] getAutoCompletionListEntries(String taskId, String qnnaireId, String aclName, boolean internAcl,
			String filter, int limit, IElementChecker elementChecker, SQLFilter sqlFilter, boolean distinct,
			boolean searchInKeys, boolean fullTextSearch, boolean extendedFullTextSearch,
			List<SubstitutionRule> substitutions, String orderByClause);

	/**
	 * @return the entries of the list whose key is the given one
	 */
	IAclBaseObject[] getAccurateACLEntry(String taskId, String qnnaireId, String aclName, String key, boolean internAcl,
			IElementChecker elementChecker, SQLFilter sqlFilter, List<SubstitutionRule> substitutions, boolean distinct,
			int limit);

	void storeAutoCompletionList(String taskId, String qnnaireId, String aclName, InputStream data,
			List<SubstitutionRule> substitutions) throws IOException;

	/**
	 * Stores several lists of a questionnaire at once (list name to content).
	 */
	void storeAutoCompletionLists(String qnnaireId, Map<String, byte[]> lists) throws IOException;

	void deleteAcl(String taskId, String qnnaireId, String aclName);

	void deleteAcl(String qnnaireId, String aclName);

	void cleanUp();
}
