/*
 * Wraps one auto-completion list, identified by task id, questionnaire id and list name, and
 * queries its entries through the DAO obtained from AbstractQuestioningBaseFactory. The setters
 * store an element checker, an SQL filter, a distinct flag and two full-text flags. Both getItems
 * and getAccurateACLEntry pass these on every call, so they must be set before querying to take
 * effect. getItems maps the raw value objects to IAclEntry values through getDefaultIAclEntries.
 */
package de.dalvorio.mQuest.base.businesslogic.acl;

import de.dalvorio.mQuest.base.businesslogic.model.impl.AclEntry;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.ui.model.IAclEntry;
import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;
import de.dalvorio.mQuest.mese.persist.strlst.IAclMultiValueObject;
import de.dalvorio.mQuest.mese.persist.strlst.IAclValueObject;

import java.util.List;

public class DefaultMutableACLSource
{
  private IElementChecker elementChecker;

  private SQLFilter sqlFilter;

  protected Object type;

  private boolean distinct = false;

  private boolean useFullTextSearch = false;

  private boolean useExtendedFullTextSearch = false;

  private final String taskId;

  private final String qnnaireId;

  protected final String aclName;

  private boolean internACL;

  private List<SubstitutionRule> substitutions;

  /**
   * The shorter constructors chain here, using internACL false and substitutions null when those
   * are not given.
   */
  public DefaultMutableACLSource(String taskId, String qnnaireId, String aclName, boolean internACL,
      List<SubstitutionRule> substitutions)
  {
    super();
    this.taskId = taskId;
    this.qnnaireId = qnnaireId;
    this.aclName = aclName;
    this.internACL = internACL;
    this.substitutions = substitutions;
  }

  public DefaultMutableACLSource(String taskId, String qnnaireId, String aclName)
  {
    this(taskId, qnnaireId, aclName, false);
  }

  public DefaultMutableACLSource(String taskId, String qnnaireId, String aclName, boolean internACL)
  {
    this(taskId, qnnaireId, aclName, internACL, null);
  }

  public IAclEntry[] getItems(String filter, int limit)
  {
    IAclBaseObject[] valueObjects = AbstractQuestioningBaseFactory.getInstance().getAutoCompeletionDAO()
        .getAutoCompletionListEntries(taskId, qnnaireId, aclName, internACL, filter,
        limit, elementChecker, sqlFilter, distinct, false, useFullTextSearch, useExtendedFullTextSearch, substitutions,
        null);
    return getDefaultIAclEntries(valueObjects);
  }

  /**
   * Returns null for a null input; otherwise the result has the same length and order as the
   * input.
   */
  protected IAclEntry[] getDefaultIAclEntries(IAclBaseObject[] autoCompletionEntries)
  {
    if (autoCompletionEntries == null)
      return null;

    IAclEntry[] lightValueObjects = new IAclEntry[autoCompletionEntries.length];
    for (int i = 0; i < autoCompletionEntries.length; i++)
    {
      String key = autoCompletionEntries[i].getKey();
      AclEntry aclEntry = new AclEntry(key);
      int type = autoCompletionEntries[i].getType();
      // Any type other than 101 or 102 matches no case, leaving an entry that has only its key.
      switch(type)
      {
        // single value entry
        case 101:
          aclEntry.setValue(((IAclValueObject) autoCompletionEntries[i]).getString());
          break;     
        // multi value entry
        case 102:
          IAclMultiValueObject macl = (IAclMultiValueObject) autoCompletionEntries[i];
          aclEntry.setValue(macl.getValue());
          aclEntry.setColumns(macl.getColumns());
          break;
      }
      
      lightValueObjects[i] = aclEntry;
    }

    return lightValueObjects;
  }

  public IAclEntry getAccurateACLEntry(String aclKey)
  {
    IAclBaseObject[] valueObjects = AbstractQuestioningBaseFactory.getInstance().getAutoCompeletionDAO()
        .getAccurateACLEntry(taskId, qnnaireId, aclName, aclKey, false, elementChecker,
        sqlFilter, substitutions, distinct, -1);
    // Anything other than exactly one match yields null. The single match must also equal aclKey
    // ignoring case and surrounding whitespace, so aclKey must not be null.
    if (valueObjects == null || valueObjects.length != 1)
      return null;
    
    IAclBaseObject vObject =  valueObjects[0];
    if (!vObject.getKey().toLowerCase().trim().equals(aclKey.toLowerCase().trim()))
      return null;

    // Here the kind of value is chosen by a list name ending in ".macl" in any case, not by the
    // object's type code as in getDefaultIAclEntries; for example, a list named "Cities.MACL" is
    // read as a multi-value object.
    return new AclEntry(vObject.getKey(), aclName.toLowerCase().endsWith(".macl") ? ((IAclMultiValueObject)vObject).getValue() : ((IAclValueObject) vObject).getString());

  }

  public void setElementChecker(IElementChecker elementChecker)
  {
    this.elementChecker = elementChecker;
  }

  public void setDistinct(boolean distinct)
  {
    this.distinct = distinct;
  }

  public void setSqlFilter(SQLFilter sqlFilter)
  {
    this.sqlFilter = sqlFilter;
  }

  public void setUseFullTextSearch(boolean useFullTextSearch)
  {
    this.useFullTextSearch = useFullTextSearch;
  }

  public void setUseExtendedFullTextSearch(boolean useExtendedFullTextSearch)
  {
    this.useExtendedFullTextSearch = useExtendedFullTextSearch;
  }

}
