/*
 * Holds the data a template can read: ACL hits by ACL name, counters by namespace, global
 * variables, task parameters, audit data, and JSON object lists for the survey and the task.
 * TemplateBL fills it through the setters and, within the same package, by assigning protected
 * fields directly.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.model.Counter;
import de.dalvorio.mQuest.base.businesslogic.model.audit.AuditContext;
import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Model holding the core data available within the processing of a template.
 */
public class TemplateCoreContext
{
  protected Map<String, List<IAclBaseObject>> acl;
  protected Map<String, List<Counter>> cnt;
  protected TemplateContextMap gv;
  protected TemplateContextMap tp;
  protected AuditContext audit;
  protected TaskContext task;
  protected SurveyContext survey;

  public void setAcls(final Map<String, List<IAclBaseObject>> acls)
  {
    this.acl = acls;
  }

  public void setCounterGroups(final Map<String, List<Counter>> counterGroups)
  {
    this.cnt = counterGroups;
  }

  /**
   * Global variables and task parameters are wrapped so templates can use them both as a lookup
   * map and as an iterable key/value list.
   */
  public void setGlobalVariables(final Map<String, String> globalProperties)
  {
    this.gv = new TemplateContextMap();
    this.gv.fill(globalProperties);
  }

  public void setTaskParams(final Map<String, String> taskParams)
  {
    this.tp = new TemplateContextMap();
    this.tp.fill(taskParams);
  }

  public class TemplateContextMap
  {
    public List<TemplateContextKeyValue> list;
    public HashMap<String, String> map;

    /**
     * Copies the entries into a new map and builds the list in the source map's iteration order.
     * Keys and values are cast to String, so a non-string entry throws ClassCastException.
     */
    public void fill(Map map)
    {
      this.map = new HashMap<String, String>();
      this.map.putAll(map);

      List<TemplateContextKeyValue> l = new ArrayList<TemplateContextKeyValue>();
      for (Object key : map.keySet())
      {
        String k = (String)key;
        l.add(new TemplateContextKeyValue(k, (String)map.get(k)));
      }
      this.list = l;
    }
  }

  public class TemplateContextKeyValue
  {
    String key;
    String value;

    public TemplateContextKeyValue(final String key, final String value)
    {
      this.key = key;
      this.value = value;
    }

    /**
     * Exposes the key to templates under the name name().
     */
    public String name()
    {
      return key;
    }
  }
  
  public static class SurveyContext
  {
    // object-list responses, keyed by response
    protected Map<String, Object> responses;
  }
  
  public static class TaskContext
  {
    // object-list task-parameters, keyed by parameter
    protected Map<String, Object> parameters; 
  }
}
