/*
 * Builds autocompletion-list (ACL) sources for questions and expressions, optionally adding
 * substitution rules, a JEP-based row filter and an SQL filter. getQuestionAclSource picks a
 * traffic stops source or a default source. It then reads the question's element properties to
 * decide whether buildElementChecker and buildSQLFilter contribute a filter.
 * getCustomSubstitutionMapping turns the normalizing-rule properties into SubstitutionRule lists
 * through buildRules. The element checker evaluates a formula per ACL row, feeding MCOL variables
 * from the row's columns and caching results by those column values.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.acl.DefaultMutableACLSource;
import de.dalvorio.mQuest.base.businesslogic.acl.IElementChecker;
import de.dalvorio.mQuest.base.businesslogic.acl.SQLFilter;
import de.dalvorio.mQuest.base.businesslogic.acl.SubstitutionRule;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.DispatcherVariableResolver;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.GVFormulaVariableSolver;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.IVariableResolver;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.QuestVarResolver;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;
import de.dalvorio.mQuest.mese.persist.strlst.IAclMultiValueObject;
import de.dalvorio.mQuest.mese.types.VarDefinitions;
import de.dalvorio.mQuest.traffic.bl.StopsAclSource;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.nfunk.jep.JEP;
import org.nfunk.jep.SymbolTable;
import org.nfunk.jep.Variable;

public class AclBL {
    /**
     * Prefix of formula variables that name a 1-based column of a multi-value ACL row, e.g. MCOL3
     * reads the third column (array index 2).
     */
    public static final String FORMULA_VARIABLE_MACL_COL = "MCOL";
    private static final IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory
            .getLoggingAdaptor("de.dalvorio.mQuest.base.businesslogic.impl.AclBL");

    /**
     * Gives access to the model, DAOs and business logic used by the variable resolvers and the
     * SQL filter.
     */
    private final DependencyInjection di;

    public AclBL(DependencyInjection di) {
        this.di = di;
    }
    
    /**
     * Fetches data for the given ACL file from mese.
     *
     * @param sACL
     *            The name of the acl to fetch the data from
     * @param sSearchValue
     *            Search value
     * @return The fetched data
     */
    public IAclBaseObject[] fetchAclHitsWhere(final String sACL, final String sSearchValue, final String sSearchColumn,
            final SQLFilter sqlFilter, final String orderByClause) {
        // Only the search value, search column, SQL filter and order clause come from the caller;
        // every other DAO argument is a fixed literal, and the DAO result is returned without
        // further processing.
        final IAclBaseObject[] dbAclObjects = AbstractQuestioningBaseFactory.getInstance().getAutoCompeletionDAO()
                .getAutoCompletionListEntries(sACL, sSearchValue, sSearchColumn, false, "", 0x7FFF, null, sqlFilter,
                        false, false,
                        false, false, null, orderByClause);
        return dbAclObjects;
    }

    /**
     * The literal "- none -" is returned unchanged; any other id goes through
     * MQuestTaskBL.replaced_taskId.
     */
    public static String getPreparedTaskId(final String taskId) {
        return "- none -".equals(taskId) ? taskId : MQuestTaskBL.replaced_taskId(taskId);
    }
    
    /**
     * For traffic questionnaires with question choice type 15 or 16 a StopsAclSource is used,
     * otherwise a DefaultMutableACLSource with substitution rules. Every returned source is set
     * distinct. It gets an element checker and an SQL filter only when the question's element
     * properties define a non-empty filter for each.
     */
    public DefaultMutableACLSource getQuestionAclSource(IBQuestionnaire questionnaire, IBResult result, IBQuestion question) {
        DefaultMutableACLSource sourceObject = null;
        
        if (SurveyModel.isTraffic(questionnaire)) {
            final int questionChoiceType = question.getChoiceType();
            if (questionChoiceType == 15 || questionChoiceType == 16) {
                sourceObject = new StopsAclSource(result.getCorrespondingTaskId(), questionnaire.getQuestionnaireId(), result.getPersistId(), questionChoiceType);
            }
        } 
        
        // Reached for non-traffic questionnaires and for traffic questions with any other choice
        // type.
        if (sourceObject == null) {
            List subsRules = getCustomSubstitutionMapping(questionnaire.getElementproperties(), question.getAutoCompletionList());
            sourceObject = new DefaultMutableACLSource(result.getCorrespondingTaskId(), questionnaire.getQuestionnaireId(), question.getAutoCompletionList(), false, subsRules);
        }
        
        sourceObject.setDistinct(true);
        
        // buildElementChecker returns null for a formula it cannot use, and that null is then set
        // as the checker.
        if (!StringUtil.isNullOrEmptyString(getACLFilter(question))) {
            sourceObject.setElementChecker(buildElementChecker(questionnaire, result, getACLFilter(question)));
        }
        
        final String sqlFilterDef = new ElementPropertiesReader(question.getElementProperties()).getElementProperty(
                "questioning_question_acl_sql_filter", null);
        if (!StringUtil.isNullOrEmptyString(sqlFilterDef)) {
            sourceObject.setSqlFilter(buildSQLFilter(questionnaire, result, -1,sqlFilterDef));
        }
        
        return sourceObject;

    }
    
    /**
     * Stores the raw filter text together with a questionnaire-variable resolver and a GV formula
     * resolver; no variable is resolved in this method itself.
     */
    public SQLFilter buildSQLFilter(IBQuestionnaire questionnaire, IBResult result, int preferedLangIdx,
            final String sqlFilterDef) {

        final SQLFilter sqlFilter = new SQLFilter();
        sqlFilter.setAclSqlFilterDef(sqlFilterDef);
        sqlFilter.setQuestVarResolver(new QuestVarResolver(questionnaire, result, preferedLangIdx, di));
        sqlFilter.setGvVarResolver(new GVFormulaVariableSolver(result, di.dao().propertyDao()));

        return sqlFilter;
    }

    /**
     * Rules are collected in order: first the generic questioning_acl_normalizing_rules property,
     * then the ACL-specific one. For aclName "cities" the specific key is
     * questioning_acl_normalizing_rules_cities.acl, while "x.macl" or "x.acl" is appended as is.
     * Missing properties default to "" and add no rules.
     */
    public static List<SubstitutionRule> getCustomSubstitutionMapping(final String elementProperties,
            final String aclName) {
        final ElementPropertiesReader elementPropertiesReader = new ElementPropertiesReader(elementProperties);
        final List<SubstitutionRule> substitutionRules = new LinkedList<SubstitutionRule>();

            final String subsMapping = elementPropertiesReader.getElementProperty(
                    "questioning_acl_normalizing_rules", "");
            buildRules(subsMapping, substitutionRules);

        final String questElemPropKey = "questioning_acl_normalizing_rules"
                + "_"
                + (((aclName.endsWith(".acl")) || (aclName.endsWith(".macl"))) ? aclName
                        : (aclName + ".acl"));
        final String specificSubsMapping = elementPropertiesReader.getElementProperty(questElemPropKey, "");
        buildRules(specificSubsMapping, substitutionRules);

        return substitutionRules;
    }

    /**
     * Parses "a>b;c>d" into the rules (a, b) and (c, d), appended to the given list. A part that
     * does not split into exactly two pieces, such as "a", "a>" or "a>b>c", is skipped.
     */
    private static void buildRules(final String mappingDefinition, final List<SubstitutionRule> substitutionRules) {
        if (!StringUtil.isNullOrEmptyString(mappingDefinition)) {
            final String[] mappedRules = mappingDefinition.split(";");
            for (final String nextRule : mappedRules) {
                final String[] rule = nextRule.split(">");
                if (rule.length == 2) {
                    substitutionRules.add(new SubstitutionRule(rule[0], rule[1]));
                }
            }
        }
    }
    
    /**
     * Returns "" when the question has no filter property, which getQuestionAclSource treats as
     * having no filter.
     */
    private String getACLFilter(final IBQuestion question) {
        final ElementPropertiesReader elementPropertiesReader = new ElementPropertiesReader(question
                .getElementProperties());

        final String aclFitlerDef = elementPropertiesReader.getElementProperty(
                "questioning_question_acl_filter", "");

        return aclFitlerDef;
    }

    /**
     * Parses the filter formula once with JEP and then sorts each variable of the symbol table.
     * Variables known to a resolver get their value now, MCOL variables are collected as row
     * columns, and anything else aborts. Returns null on a parse error, an unknown variable or a
     * column index outside 1 to Short.MAX_VALUE. Any exception while building is logged and also
     * yields null.
     */
    private IElementChecker buildElementChecker(final IBQuestionnaire questionnaire, final IBResult result, final String aclFitlerDef) {

        final DispatcherVariableResolver varResolver = new DispatcherVariableResolver(questionnaire, result, -1, di);
        
        IElementChecker checker = null;

        try {
            final JEP jep = new JEP();
            jep.initSymTab();
            VarDefinitions.initializeJEP(jep, questionnaire, result, di);
            
            // Parsing fills the symbol table that the loop below walks to find every variable used
            // in the formula.
            jep.parseExpression(aclFitlerDef);
            
            if (jep.hasError()) {
                logger.error("jep parsing error1: " + jep.getErrorInfo()
                        + " - No element checker was created!");
                return null;
            }
            
            
            final SymbolTable symTab = jep.getSymbolTable();
            final Vector filteredColsIdx = new Vector();
            
            
            final Enumeration jepVars = symTab.elements();
            while (jepVars.hasMoreElements()) {
                final Variable nextVar = (Variable) jepVars.nextElement();              
                final String varName = nextVar.getName();
                
                // Resolver-backed variables are fixed to their value here, so they stay constant
                // for every row checked later.
                IVariableResolver resolver = varResolver.getVarResolver4Var(varName);
                if (resolver != null) {
                    final Object value = resolver.solveVar(varName);
                    jep.addVariable(nextVar.getName(), value);
                }
                else if (varName.indexOf(FORMULA_VARIABLE_MACL_COL) == 0) {
                    //column not in boundaries: ignore whole formula

                    int colIdx = -1;
                    try {
                        // For "MCOL12" this leaves "12" and gives colIdx 12; for "MCOLx" parsing
                        // fails and colIdx falls back to -1.
                        final String colIdxStr = varName.substring(FORMULA_VARIABLE_MACL_COL.length());
                        colIdx = Integer.parseInt(colIdxStr);
                    } catch (final NumberFormatException e) {
                        logger.error("jep parsing error2: requested column could be parsed [" + varName
                                + "] - No element checker was created!", e);
                        colIdx = -1;
                    }
                    // Columns are 1-based and stored as short below, so 0, negative values
                    // (including the parse-failure -1) and values above Short.MAX_VALUE reject the
                    // whole formula.
                    if (colIdx <= 0 || colIdx > Short.MAX_VALUE) {
                        logger
                                .error("jep parsing error3: requested column idx is not in bounds (0-Short.max), given value: ["
                                                + varName + "] - No element checker was created!");
                        return null;
                    }
                    
                    //the variable is a MACL Cell-Value:
                    //we have to add it to the variables that will be required from the macl-file
                    filteredColsIdx.addElement(new Integer(colIdx));
                }
                else {
                    // A variable that is neither resolvable nor a column reference leaves the
                    // formula without a value, so no checker is built.
                    logger.error("jep parsing error4: variable could not resovled: ["
                                + varName + "] - No element checker was created!");
                    return null;
                }
            }
            
            // Copies the collected indices into a short array that the checker captures, in the
            // order the symbol table enumerated them.
            final int nCols = filteredColsIdx.size();
            final short[] colFilterIdx = new short[nCols];
            
            for (int nColNum = 0; nColNum < nCols; nColNum++) {
                colFilterIdx[nColNum] = ((Integer)filteredColsIdx.elementAt(nColNum)).shortValue();
            }
            
            // The checker reuses the single jep instance, and every uncached check overwrites its
            // column variables before evaluating.
            checker = new IElementChecker() {
                // Maps a key built from the filtered column values to the formula result, so rows
                // with equal values in those columns are evaluated only once.
                private Hashtable cache = new Hashtable();

                public boolean check(final IAclBaseObject aclElement) {
                    double returnValue = 0.;
                    try {

                        final IAclMultiValueObject aclMultiValueObject = (IAclMultiValueObject) aclElement;
                        final String colCacheKey = buildKey(colFilterIdx, (IAclMultiValueObject) aclElement);
                        final Double colCacheObject = (Double) cache.get(colCacheKey);
                        if (colCacheObject == null) {
                          for (int nCurrentCol = 0; nCurrentCol < colFilterIdx.length; nCurrentCol++) {
                              // Column n of the row is read from array index n-1, e.g. MCOL2 takes
                              // getColumns()[1].
                              jep.setVarValue(FORMULA_VARIABLE_MACL_COL + colFilterIdx[nCurrentCol],  aclMultiValueObject.getColumns()[colFilterIdx[nCurrentCol] - 1]);
                          }
  
                          returnValue = jep.getValue();
  
                          cache.put(colCacheKey, new Double(returnValue));
                        }
                        else {
                          returnValue = colCacheObject.doubleValue();
                        }
                    } catch (final Exception e) {
                        // Any failure here, including a row that is not an IAclMultiValueObject or
                        // a column index beyond the row's length, lets the row pass instead of
                        // filtering it out.
                        logger.error("ElementChecker: Could not solve formula [" + aclFitlerDef
                                + "] - Requires a numeric result! No acl filtering is used!", e);
                        return true; // no filter was used
                    }

                    // Any non-zero result, e.g. 1.0 or -2.5, keeps the row; only exactly 0 filters
                    // it out.
                    return returnValue == 0d ? false : true;
                }

                // For columns {1,3} and the row ("A","B","C") the key is "1->A!!3->C!!". Including
                // the index keeps equal values in different columns apart.
                private String buildKey(final short[] colFilterIdx, final IAclMultiValueObject aclElement) {
                    final StringBuffer sbKey = new StringBuffer();

                    for (int i = 0; i < colFilterIdx.length; i++) {
                        sbKey.append(colFilterIdx[i]);
                        sbKey.append("->");
                        sbKey.append(aclElement.getColumns()[colFilterIdx[i] - 1]);
                        sbKey.append("!!");
                    }

                    return sbKey.toString();
                }
            };
        } catch (final Exception e) {
            // When building fails, checker keeps its initial null, so the caller sets a null
            // checker.
            logger.error("creating ElementChecker: Could not solve formula [" + aclFitlerDef
                            + "] - No acl filtering is used!", e);
        }

        return checker;
    }
    
    /**
     * Returns a default acl source object, with an element checker if a filter definition is given.
     * 
     * @see de.dalvorio.mQuest.base.businesslogic.acl.IElementChecker
     * @see de.dalvorio.mQuest.base.businesslogic.acl.DefaultMutableACLSource
     */
    public DefaultMutableACLSource getExpressionAclSource(IBQuestionnaire questionnaire, IBResult result, String aclName, String aclFitlerDef) {
        // Unlike getQuestionAclSource, this sets neither substitution rules, the distinct flag nor
        // an SQL filter.
        DefaultMutableACLSource sourceObject = new DefaultMutableACLSource(result.getCorrespondingTaskId(), questionnaire.getQuestionnaireId(), aclName);
        if (!StringUtil.isNullOrEmptyString(aclFitlerDef)) {
            sourceObject.setElementChecker(buildElementChecker(questionnaire, result, aclFitlerDef));
        }
        return sourceObject;
    }
}
