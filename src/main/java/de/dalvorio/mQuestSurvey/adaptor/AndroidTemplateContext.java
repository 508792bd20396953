package de.dalvorio.mQuestSurvey.adaptor;

import de.dalvorio.mQuest.base.businesslogic.impl.TemplateCoreContext;
import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;
import de.dalvorio.mQuest.mese.persist.strlst.IAclMultiValueObject;
import de.dalvorio.mQuest.mese.persist.strlst.IAclValueObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data a Mustache template is rendered with on Android. Besides the core data it offers the entries of the
 * auto completion lists as rows: <code>{{#acls.name}}{{key}} {{value}} {{columns}}{{/acls.name}}</code>.
 */
public class AndroidTemplateContext extends TemplateCoreContext {

	protected Map<String, List<Map<String, Object>>> acls = new HashMap<String, List<Map<String, Object>>>();

	/**
	 * Adds the rows of every auto completion list that the core has filled in.
	 */
	public void addACLS() {
		if (acl == null) {
			return;
		}
		for (Map.Entry<String, List<IAclBaseObject>> entry : acl.entrySet()) {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (IAclBaseObject object : entry.getValue()) {
				Map<String, Object> row = new HashMap<String, Object>();
				row.put("key", object.getKey());
				if (object instanceof IAclMultiValueObject) {
					row.put("value", ((IAclMultiValueObject) object).getValue());
					row.put("columns", ((IAclMultiValueObject) object).getColumns());
				} else if (object instanceof IAclValueObject) {
					row.put("value", ((IAclValueObject) object).getString());
				}
				rows.add(row);
			}
			acls.put(entry.getKey(), rows);
		}
	}
}
