/*
 * Builds the data handed to templates by filling a TemplateCoreContext from a map of template
 * properties and from the survey held in the dependency-injection model. fillTemplateContext is
 * the entry point and returns the context untouched when no survey is active. Otherwise it loads
 * ACL hits and counter groups, optionally global variables and task parameters, then audit data
 * and JSON object lists named by further properties. Each JSON loader resolves an identifier to a
 * typed response, parses the string as JSON and returns a fresh AuditContext whose single list is
 * copied into the context's audit. That audit is created on demand. An unusable response yields an
 * empty list, logged as an error in every loader except the scoped-score one.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.acl.SQLFilter;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.TaskParameterFunction;
import de.dalvorio.mQuest.base.businesslogic.impl.audit.AdaptionsBL;
import de.dalvorio.mQuest.base.businesslogic.impl.audit.AuditBL;
import de.dalvorio.mQuest.base.businesslogic.impl.audit.DeviationBL;
import de.dalvorio.mQuest.base.businesslogic.model.Counter;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.audit.AuditContext;
import de.dalvorio.mQuest.base.businesslogic.model.audit.Basedata;
import de.dalvorio.mQuest.base.businesslogic.model.audit.ScopedScore;
import de.dalvorio.mQuest.base.businesslogic.model.audit.TestCriterion;
import de.dalvorio.mQuest.base.businesslogic.model.audit.custom.Contract;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.ICounterDAO;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class TemplateBL
{
  /**
   * Base property keys for the numbered slots 1 to 9, such as "template_context_acl3". The
   * unnumbered key is only a fallback for slot 1.
   */
  private final String DEFAULT_TEMPLATE_CONTEXT_ACL_KEY = "template_context_acl";
  private final String DEFAULT_TEMPLATE_CONTEXT_COUNTER_GROUP_KEY = "template_context_counter_group";

  private final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(TemplateBL.class);
  /**
   * Source of the current survey, the business-logic services and the DAOs used by every loader.
   */
  private DependencyInjection di;

  public TemplateBL(DependencyInjection di)
  {
    super();

    this.di = di;
  }

  /**
   * Allow framework defined access to external situational context-information to all mQuest-templates. 
   */
  public TemplateCoreContext fillTemplateContext(final Map<String, String> properties, final TemplateCoreContext context)
  {
    Survey survey = di.model().survey();
    // Without a survey nothing is set, so templates then see only what the caller put into the
    // context beforehand.
    if (survey == null)
    {
      return context;
    }

    // ACL and counter-group maps are always assigned once a survey exists, possibly empty.
    context.setAcls(loadAcls(properties, survey));

    context.setCounterGroups(loadCounterGroups(properties, survey));

    // Enabled only by a value that Boolean.parseBoolean accepts, e.g. "TRUE". A value such as
    // "yes" or a missing key leaves gv unset.
    if (getBooleanProperty(properties, "template_context_global_variables"))
    {
      context.setGlobalVariables(AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().getGlobalVarValueConfig());
    }

    if (getBooleanProperty(properties, "template_context_task_parameters"))
    {
      IBTask task = survey.getTask();
      // A survey without a task leaves tp unset instead of failing.
      if (task != null)
      {
        context.setTaskParams(task.getTaskParameter());
      }
    }

    // AUDIT
    String auditType = properties.get("template_context_audit");
    // The type picks the branch in loadAuditContext. An unrecognised type still yields an
    // AuditContext with an empty criterion.
    if (auditType != null)
    {
      context.audit = loadAuditContext(auditType, survey);
    }

    // SCOPED-SCORES
    String scopedScoresResponse = properties.get("template_context_scoped_scores_response");
    if (scopedScoresResponse != null)
    {
      // auditOf keeps an audit built from the audit type above, so scoped scores, findings,
      // tickets and element results can be combined with it. Each step replaces only its own list.
      auditOf(context).scoped_scores = loadScopedResultContext(scopedScoresResponse).scoped_scores;
    }

    // FINDINGS
    String findingsResponse = properties.get("template_context_findings_response");
    if (findingsResponse != null)
    {
      auditOf(context).findings = loadFindings(findingsResponse, survey).findings;
    }

    // TICKETS
    String ticketsResponse = properties.get("template_context_tickets_response");
    if (ticketsResponse != null)
    {
      auditOf(context).tickets = loadTickets(ticketsResponse).tickets;
    }

    // ELEMENT-RESULTS
    String elementResultsResponse = properties.get("template_context_element_results_response");
    if (elementResultsResponse != null)
    {
      auditOf(context).elementResults = loadElementResults(elementResultsResponse, survey).elementResults;
    }
    
    // RESPONSE OBJECT LIST
    context.survey = new TemplateCoreContext.SurveyContext();
    context.survey.responses = new HashMap<String, Object>();
    String responseObjectList = properties.get("template_context_response_object_list");
    if (responseObjectList != null)
    {
      // The property value is a single response identifier, and the parsed list is stored under
      // that same identifier.
      loadObjectList(responseObjectList, context.survey);
    }
    // TASK-PARAMETER OBJECT LIST
    context.task = new TemplateCoreContext.TaskContext();
    context.task.parameters = new HashMap<String, Object>();
    String taskParamObjectList = properties.get("template_context_task_parameter_object_list");
    if (taskParamObjectList != null)
    {
      loadTaskParamObjectList(taskParamObjectList, context.task);
    }

    return context;
  }

  /**
   * Creates the audit lazily so that only the steps that need it cause it to exist.
   */
  private AuditContext auditOf(final TemplateCoreContext context)
  {
    if (context.audit == null)
    {
      context.audit = new AuditContext();
    }
    return context.audit;
  }

  private boolean getBooleanProperty(final Map<String, String> properties, final String name)
  {
    String value = properties.get(name);
    return (value != null && Boolean.parseBoolean(value));
  }

  /**
   * Scans slots 1 to 9. If "template_context_acl1" is absent, slot 1 reads "template_context_acl"
   * and its "_filter" and "_sort_by" keys. Otherwise the numbered key prefixes them, e.g.
   * "template_context_acl2_filter".
   */
  private Map<String, List<IAclBaseObject>> loadAcls(final Map<String, String> properties, final Survey survey)
  {
    Map<String, List<IAclBaseObject>> acls = new Hashtable<String, List<IAclBaseObject>>();

    for (int i = 1; i <= 9; i++)
    {
      String propertyKey = DEFAULT_TEMPLATE_CONTEXT_ACL_KEY;
      String propertyName = DEFAULT_TEMPLATE_CONTEXT_ACL_KEY + i;
      String aclValue = properties.get(propertyName);

      if (i == 1 && aclValue == null)
      {
        aclValue = properties.get(DEFAULT_TEMPLATE_CONTEXT_ACL_KEY);
      }
      else
      {
        propertyKey = propertyName;
      }

      if (aclValue != null)
      {
        // The result is keyed by the ACL name from this metadata. Two slots naming the same ACL
        // therefore leave only the later slot's hits.
        final AclTools.AclMeta aclMeta = AclTools.getAclMeta(aclValue);

        SQLFilter aclFilter = null;
        String aclFilterValue = properties.get(propertyKey + "_filter");
        if (aclFilterValue != null)
        {
          // The select condition is first mapped to ACL filter syntax for this ACL type, then
          // compiled against the survey's questionnaire and result.
          aclFilterValue = AclTools.mapSelectConditionToAclFilter(aclFilterValue, aclMeta.type);
          aclFilter = di.bl().aclBL().buildSQLFilter(survey.getQuestionnaire(), survey.getResult(), -1, aclFilterValue);
        }

        String orderBy = properties.get(propertyKey + "_sort_by");
        // Assumes the survey has a task and a questionnaire. The sort value is passed through
        // unchanged and may be null.
        IAclBaseObject[] acl = di.bl().aclBL().fetchAclHitsWhere(survey.getTask().getId(), survey.getQuestionnaire().getQuestionnaireId(), aclValue, aclFilter, orderBy);
        // A null hit array skips the entry, while an empty array is stored as an empty list.
        if (acl != null)
        {
          acls.put(aclMeta.name, Arrays.asList(acl));
        }
      }
    }

    return acls;
  }

  /**
   * Uses the same slot scan as loadAcls, but keys each group by its namespace string. A namespace
   * named in two slots is fetched twice and stored once.
   */
  private Map<String, List<Counter>> loadCounterGroups(final Map<String, String> properties, final Survey survey)
  {
    Map<String, List<Counter>> counterGroups = new Hashtable<String, List<Counter>>();

    ICounterDAO counterDAO = AbstractQuestioningBaseFactory.getInstance().getCounterDAO();
    for (int i = 1; i <= 9; i++)
    {
      String counterGroupKey = DEFAULT_TEMPLATE_CONTEXT_COUNTER_GROUP_KEY + i;
      String counterGroup = properties.get(counterGroupKey);

      if (i == 1 && counterGroup == null)
      {
        counterGroupKey = DEFAULT_TEMPLATE_CONTEXT_COUNTER_GROUP_KEY;

        counterGroup = properties.get(counterGroupKey);
      }

      if (counterGroup != null)
      {
        // Counters are looked up by the survey task's id together with the namespace.
        counterGroups.put(counterGroup, Arrays.asList(counterDAO.findByTaskIdAndNamespace(survey.getTask().getId(), counterGroup)));
      }
    }

    return counterGroups;
  }

  /**
   * The three score types are matched exactly and the adaption markers by substring. One type
   * string therefore produces either a score branch or adaptions, never both. For example,
   * "adaptions-hint,adaptions-help" fills hint and help.
   */
  private AuditContext loadAuditContext(final String type, final Survey survey)
  {
    final AuditContext auditContext = new AuditContext();
    final AuditBL auditBL = new AuditBL(di);
    // The current survey element drives the topic and adaption lookups.
    final ISurveyElement element = survey.state().currentSurveyElement();

    // The topic flow runs in order: contract ids of the element, then criteria of the topic
    // limited to those contracts, then the base-data model, then the states of each contract. The
    // result is stored as topic.basedata.
    if (type.equals("topic-score"))
    {
      // get contracts for topic
      List<String> contractIds = auditBL.getContractsOfTopic(element);

      // CRITERIONS OF TOPIC
      List<TestCriterion> topicCriterions = auditBL.getTopicCriteria(element, contractIds);

      // BASEDATA MODEL
      Map<String, Basedata> basedataModel = auditBL.getBaseDataModel();

      // BASEDATA USED IN TOPIC
      List<Contract> contracts = auditBL.getBaseDataStates(survey.getQuestionnaire(), contractIds, topicCriterions, basedataModel);
      
      AuditContext.Topic topic = new AuditContext.Topic();
      topic.basedata = contracts;
      auditContext.topic = topic;
    }
    else if (type.equals("audit-score"))
    {
      // BASEDATA OF TASK
      List<Basedata> basedata = auditBL.getTaskBaseData();

      // CRITERIONS OF TASK
      Map<String, List<TestCriterion>> criterions = auditBL.getAuditCriteria(basedata);

      // BASEDATA SCORES
      auditContext.basedata = auditBL.getBaseDataScores(basedata, criterions, survey.getQuestionnaire());
    }
    else if (type.equals("deviation-summary"))
    {
      // Deviations and their notes come from one holder and are copied into separate fields.
      DeviationBL deviationBl = new DeviationBL(di);
      AuditContext.DeviationHolder deviations = deviationBl.getDeviations();

      auditContext.deviations = deviations.deviations;
      auditContext.notes = deviations.notes;
    }

    // ADAPTIONS
    auditContext.criterion = new AuditContext.Criterion();

    // The criterion is assigned for every type, so templates reading hint or help never meet a
    // null criterion.
    if (type.contains("adaptions-hint"))
    {
      AdaptionsBL adaptionsBL = new AdaptionsBL(di);
      auditContext.criterion.hint = adaptionsBL.getHintAdaptions(element);
    }

    if (type.contains("adaptions-help"))
    {
      AdaptionsBL adaptionsBL = new AdaptionsBL(di);
      auditContext.criterion.help = adaptionsBL.getHelpAdaptions(element);
    }

    return auditContext;
  }
  
  /**
   * Format a scoped results-response into a {@link AuditContext} with {@link AuditContext#scoped_scores}.
   * 
   * @param response surveyelement-id or response-id
   * @return AuditContext with scoped-scores
   */
  public AuditContext loadScopedResultContext(final String response)
  {
    final AuditContext auditContext = new AuditContext();
    auditContext.scoped_scores = new ArrayList<ScopedScore>();

    // The identifier is resolved to a typed response. Only a non-null value of type STRING goes on
    // to parsing.
    ResponseBL.Response response2 = di.bl().responseBL().getTypedResponse(-1, -1, response);
    if (response2.value.object == null)
    {
      // no valid response
      return auditContext;
    }

    if (response2.value.type != ResponseBL.Response.Type.STRING)
    {
      // no valid response
      return auditContext;
    }

    String json = (String)response2.value.object;
    // Expects a JSON object whose values each describe one scope. Outer keys only drive iteration,
    // and non-object values are skipped.
    Map<?, ?> scopesMap = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().fromJson(json, Map.class);
    if (scopesMap != null && !scopesMap.isEmpty())
    {
      for (Object scope : scopesMap.keySet())
      {
        Object scopeInput = scopesMap.get(scope);
        if (scopeInput instanceof Map<?, ?>)
        {
          Map<?, ?> scopeMap = (Map<?, ?>)scopeInput;

          ScopedScore scoped_score = new ScopedScore();
          // Missing or mistyped fields fall back to defaults, e.g. a score given as a string
          // becomes 0.
          scoped_score.scope = get((Map)scopeMap, String.class, "scope", "");
          scoped_score.scopeName = get((Map)scopeMap, String.class, "scopeName", "");
          scoped_score.score = get((Map)scopeMap, Double.class, "score", 0D);
          // passed is read as a Double and truncated, so 2.9 becomes 2.
          scoped_score.passed = get((Map)scopeMap, Double.class, "passed", 0D).intValue();
          scoped_score.color = get((Map)scopeMap, String.class, "color", "");
          scoped_score.text = get((Map)scopeMap, String.class, "text", "");
          // Labels are joined with ", ", e.g. ["a","b"] becomes "a, b". A missing list yields an
          // empty string.
          scoped_score.labels = StringUtil.join(get((Map)scopeMap, List.class, "labels", new ArrayList()), ", ");
          
          auditContext.scoped_scores.add(scoped_score);
        }
      }
      
      // Sorting by scopeName makes the output independent of map iteration order. Names defaulted
      // to "" sort first, and the comparison is case-sensitive.
      Collections.sort(auditContext.scoped_scores, new Comparator<ScopedScore>()
        {
          @Override
          public int compare(ScopedScore o1, ScopedScore o2)
          {
            return o1.scopeName.compareTo(o2.scopeName);
          }
        });
    }

    return auditContext;
  }
  
  /**
   * Type-checked lookup that returns the default for an absent key, a null value or a value that
   * is not an instance of c. The cast after isInstance cannot fail.
   */
  private <T> T get(Map<? extends Object, ? extends Object> map, Class<T> c, String key, T defaultValue)
  {
    Object value = map.get(key);
    if (value == null)
    {
      return defaultValue;
    }

    if (!c.isInstance(value))
    {
      return defaultValue;
    }

    return (T)value;
  }

  /**
   * Expects a JSON object whose "findings" entry is a list or array. Each map element becomes a
   * FindingOutput localised by the result's language and the application language.
   */
  public AuditContext loadFindings(final String response, final Survey survey)
  {
    final AuditContext auditContext = new AuditContext();
    auditContext.findings = new ArrayList<AuditContext.FindingOutput>();
    
    ResponseBL.Response response2 = di.bl().responseBL().getTypedResponse(-1, -1, response);
    // A NULL response is logged separately from other non-string types. Both cases leave findings
    // empty.
    if (response2.value.type == ResponseBL.Response.Type.NULL)
    {
      log.error("Cannot create findings-context, response is null for: "+response);
      return auditContext;
    }
    if (response2.value.type != ResponseBL.Response.Type.STRING)
    {
      log.error("Cannot create findings-context from non-String response for: "+response);
      return auditContext;
    }
    
    String json = (String)response2.value.object;
    
    Map<?, ?> map = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().fromJson(json, Map.class);
    // An empty or unparsable JSON object ends quietly, without a log entry.
    if (map == null || map.isEmpty())
    {
      return auditContext;
    }
    Object object = map.get("findings");
    List<?> findings = null;
    if (object instanceof List<?>)
    {
      findings = (List<?>)object;
    }
    else if (object instanceof Object[])
    {
      findings = Arrays.asList((Object[])object);
    }
    else
    {
      // A missing "findings" key lands here too, because null fails both instanceof checks.
      log.error("Cannot create findings-context from non-Collection response value for: "+response);
      return auditContext;
    }
    
    for (Object finding : findings)
    {
      // Non-object elements are skipped, so one bad entry does not drop the rest.
      if (!(finding instanceof Map<?, ?>))
      {
        continue;
      }
      
      // Requires the survey to carry a result for its language.
      AuditContext.FindingOutput output = AuditContext.FindingOutput.from((Map<String, Object>)finding, survey.getResult().getLanguage(), di.dao().propertyDao().getApplicationLanguage());
      auditContext.findings.add(output);
    }
    
    return auditContext;
  }
  
  /**
   * Works like loadFindings on the "tickets" entry, but localises only by the application language
   * and needs no survey.
   */
  public AuditContext loadTickets(final String response)
  {
    final AuditContext auditContext = new AuditContext();
    auditContext.tickets = new ArrayList<AuditContext.Ticket>();
    
    ResponseBL.Response response2 = di.bl().responseBL().getTypedResponse(-1, -1, response);
    if (response2.value.type == ResponseBL.Response.Type.NULL)
    {
      log.error("Cannot create tickets-context, response is null for: "+response);
      return auditContext;
    }
    if (response2.value.type != ResponseBL.Response.Type.STRING)
    {
      log.error("Cannot create tickets-context from non-String response for: "+response);
      return auditContext;
    }
    
    String json = (String)response2.value.object;
    Map<?, ?> map = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().fromJson(json, Map.class);
    if (map == null || map.isEmpty())
    {
      return auditContext;
    }
    Object object = map.get("tickets");
    List<?> tickets = null;
    if (object instanceof List<?>)
    {
      tickets = (List<?>)object;
    }
    else if (object instanceof Object[])
    {
      tickets = Arrays.asList((Object[])object);
    }
    else
    {
      log.error("Cannot create tickets-context from non-Collection response value for: "+response);
      return auditContext;
    }
    
    for (Object ticket : tickets)
    {
      if (!(ticket instanceof Map<?, ?>))
      {
        continue;
      }
      
      AuditContext.Ticket output = AuditContext.Ticket.from((Map<String, Object>)ticket, di.dao().propertyDao().getApplicationLanguage());
      auditContext.tickets.add(output);
    }
    
    return auditContext;
  }
  
  /**
   * Works like loadFindings on the "elementResults" entry, using both the result language and the
   * application language.
   */
  public AuditContext loadElementResults(final String response, final Survey survey)
  {
    final AuditContext auditContext = new AuditContext();
    auditContext.elementResults = new ArrayList<AuditContext.ElementResult>();

    ResponseBL.Response response2 = di.bl().responseBL().getTypedResponse(-1, -1, response);
    if (response2.value.type == ResponseBL.Response.Type.NULL)
    {
      log.error("Cannot create element-results-context, response is null for: " + response);
      return auditContext;
    }
    if (response2.value.type != ResponseBL.Response.Type.STRING)
    {
      log.error("Cannot create element-results-context from non-String response for: " + response);
      return auditContext;
    }

    String json = (String)response2.value.object;

    Map<?, ?> map = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().fromJson(json, Map.class);
    if (map == null || map.isEmpty())
    {
      return auditContext;
    }

    Object object = map.get("elementResults");
    List<?> elementResults = null;
    if (object instanceof List<?>)
    {
      elementResults = (List<?>)object;
    }
    else if (object instanceof Object[])
    {
      elementResults = Arrays.asList((Object[])object);
    }
    else
    {
      log.error("Cannot create element-results-context from non-Collection response value for: " + response);
      return auditContext;
    }

    for (Object elementResult : elementResults)
    {
      if (!(elementResult instanceof Map<?, ?>))
      {
        continue;
      }

      AuditContext.ElementResult output = AuditContext.ElementResult.from((Map<String, Object>)elementResult, survey.getResult().getLanguage(), di.dao().propertyDao().getApplicationLanguage());
      auditContext.elementResults.add(output);
    }

    return auditContext;
  }
  
  /**
   * Expects a JSON array. The caller must have initialised context.responses, as
   * fillTemplateContext does before calling.
   */
  public void loadObjectList(final String response, final TemplateCoreContext.SurveyContext context)
  {
    ResponseBL.Response response2 = di.bl().responseBL().getTypedResponse(-1, -1, response);
    if (response2.value.type == ResponseBL.Response.Type.NULL)
    {
      log.error("Cannot create object-list, response is null for: " + response);
      return;
    }
    if (response2.value.type != ResponseBL.Response.Type.STRING)
    {
      log.error("Cannot create object-list from non-String response for: " + response);
      return;
    }

    String json = (String)response2.value.object;

    List<?> list = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().fromJson(json, List.class);
    if (list != null)
    {
      context.responses.put(response, list);
    }
  }

  /**
   * Reads the survey from the model itself and returns without change when none is active.
   */
  public void loadTaskParamObjectList(final String taskParamKey, final TemplateCoreContext.TaskContext context)
  {
    Survey survey = di.model().survey();
    if (survey == null)
    {
      return;
    }

    // Assumes the survey has a task. The key is looked up in its parameters first.
    String json = survey.getTask().getTaskParameter().get(taskParamKey);
    
    // prepare iteration - if necessary
    Map<String, String> iterationTaskParams = new TaskParameterFunction(di).getIterationTaskParams();
    // containsKey rather than a null check lets an iteration value override the task value, even
    // when that iteration value is null, which then ends early below.
    if (iterationTaskParams.containsKey(taskParamKey))
    {
      json = iterationTaskParams.get(taskParamKey);
    }
    if (json == null)
    {
      return;
    }

    List<?> list = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().fromJson(json, List.class);
    if (list != null)
    {
      // The parsed list is stored under the parameter key. A null parse result stores nothing.
      context.parameters.put(taskParamKey, list);
    }
  }

}
