/*
 * Names the built-in expression variables, channel values and a few function names, and sets up
 * JEP expression parsers with the full set of questionnaire functions. getAllDefinedVars and
 * isVarDefined let callers tell reserved variable names from user ones. initializeJEP fills a
 * parser's function table with function objects bound to one questionnaire, one result and one
 * dependency-injection container, then adds platform functions and allows undeclared variables.
 * initializeSimpleJEP does the same with no questionnaire or result and a container built over an
 * empty survey provider. updateFunctionsWithContext must run after initialization, because it only
 * reaches functions already in the table, and it writes the current page and element position into
 * them.
 */
package de.dalvorio.mQuest.mese.types;

import de.dalvorio.mQuest.base.businesslogic.core.Core;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.ACLSelectFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.AbstractContextSensitiveFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.AbstractContextSensitiveVarargFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.MaclJepFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.ParseNumericJepFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.AppConfigFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.AppConfigSetFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.AuthDataFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.CollectionSizeFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ContainsFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.CounterFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.DynamicIterationCountFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ElementPropertyFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.EmptyFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ExistsPresetForChapterFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.GetTaskParameterStartingWithFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.I18nFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.IsInFence;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.IsInPresetChapter;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.IterationIndexFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.IterationLabelFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.LowerFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ObjectArrayFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.PresetIterationCountFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.PrintDateTimeFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.PrintNowFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.QepBridgeFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.RegExFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ResponseFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.SetAppColorFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.SplitCountFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.SplitGetFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.StringLengthFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.SubstringFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.TaskParameterFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.TodayPlusDays;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.TrimFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.UpperFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.AggregateGroupingByFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.ChapterIsCompleteFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.ChaptersByPropertyFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.CountMatchingFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.DynamicObjectListFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.EmptyListFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.FilterByFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.FilterListByFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.FindMinMaxByFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.FromJsonFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.FromJsonListFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.GlobalVarReadFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.GlobalVarReadJsonFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.GlobalVarWriteFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.GlobalVarWriteJsonFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.JoinToStringFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.JsonAddFieldFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.JsonGetFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.JsonGetOrDefaultFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.JsonGetValuesFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.JsonListFlattenFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.JsonListGetEachFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.JsonListMapValuesFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.JsonListUnwindFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.JsonMapValuesFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.ListContainsAllFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.ListContainsAllInFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.ListContainsAnyFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.ListContainsAnyInFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.ListIsEmptyFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.ListMatchesFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.ListMatchesInFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.LocationFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.NullValueFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.ObjectAtIndexFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.ParentChaptersByPropertyFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.ParentChaptersFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.PlainArrayFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.PlainObjectFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.ReduceNumericFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.ScopedDynamicObjectListFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.ScopedTypedObjectFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.SetScaleFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.SwitchCaseFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.TimerCurrentTimeFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.TimerPauseFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.TimerStartFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.TimerStatusFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.TimerStopFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.ToJsonFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.TypedArrayFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.TypedObjectFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.TypedValueFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.UUIDFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.varname.AllResponsesNullFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.varname.AnyResponseNullFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.varname.ResponseContainsAnyFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.varname.ResponseContainsFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.varname.ResponseEmptyFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.varname.ResponseEqualsFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.varname.ResponseNullFunction;
import de.dalvorio.mQuest.base.businesslogic.impl.ISurveyModelProvider;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

import java.util.Map;

import org.nfunk.jep.JEP;
import org.nfunk.jep.function.PostfixMathCommandI;

/**
 * Class containing the definitions of default/standard variables
 * Contains also some functions.
 */
public class VarDefinitions {

    //Functions
    public static final String FUNCTION_PARSENUMERIC = "parseNumeric";

    /**
     * Used as the registered name of the MaclJepFunction in initializeJEP, so changing this text
     * changes what expressions must call.
     */
    public static final String FUNCTION_MACL = "macl";

    /**
     * Registered as the name of the TodayPlusDays function in initializeJEP.
     */
    public static final String FUNCTION_TODAY_PLUS_DAYS = "todayPlusDays";

    /**
     * initializeJEP registers IsInFence under a literal with the same text rather than through
     * this constant, so a rename here has to be repeated there to keep the two in step.
     */
    public static final String FUNCTION_IS_IN_FENCE = "isInFence";

    //all available vars
    public static final String VAR_RESULT_COUNT = "RC";
    /**
     * Each VAR_ constant is listed in getAllDefinedVars; a new variable name added here is only
     * recognized by isVarDefined once it is added to that array too.
     */
    public static final String VAR_DATE_TODAY = "TODAY";
    public static final String VAR_CURRENT_TIME = "TIME";
    public static final String VAR_TIMESTAMP = "TIMESTAMP";
    public static final String VAR_LANGUAGE = "LANGUAGE";

    /**
     * Reserved variable name "BATTERY"; it is part of the defined-variable list like the others.
     */
    public static final String VAR_DEVICE_BATTERY_STATUS = "BATTERY";

    /**
     * Reserved variable name "APP_VERSION", placed last in the array built by getAllDefinedVars.
     */
    public static final String VAR_APP_VERSION = "APP_VERSION";

    /**
     * The constant name and its value "PROGRESS" differ in spelling; callers must use the constant
     * name as written.
     */
    public static final String VAR_QUESTIONING_PROGRESSS = "PROGRESS";

    /**
     * DSLR, DSLRM and DSLRH are three separate reserved names, each listed on its own in
     * getAllDefinedVars, so each must be matched exactly.
     */
    public static final String VAR_DURATION_SINCE_LAST_RESULT = "DSLR";
    public static final String VAR_DURATION_SINCE_LAST_RESULT_MINUTE = "DSLRM";
    public static final String VAR_DURATION_SINCE_LAST_RESULT_HOUR = "DSLRH";

    /**
     * Reserved variable name used as given; only its membership in getAllDefinedVars is defined
     * here.
     */
    public static final String VAR_FIRST_INTERVIEW_AFTER_SIX_O_CLOCK = "FIA6";
    public static final String VAR_DURATION_SINCE_RESULT_STARTED = "DSRS";
    /**
     * The variable is named "CHANNEL"; the CHANNEL_ constants further down are plain string values
     * and are not themselves reserved variable names.
     */
    public static final String VAR_ENVIRONMENT = "CHANNEL";

    //stopover indexes
    public static final String VAR_TRAFFIC_LAST_IN_STOPOVER_INDEX = "INSTOPIDX";
    /**
     * The three stopover index names are reserved together and appear in getAllDefinedVars right
     * after DSRS.
     */
    public static final String VAR_TRAFFIC_LAST_OUT_STOPOVER_INDEX = "OUTSTOPIDX";
    /**
     * Reserved like its two neighbours; matching in isVarDefined is exact, so "currentstopidx"
     * would not count.
     */
    public static final String VAR_TRAFFIC_CURRENT_STOPOVER_INDEX = "CURRENTSTOPIDX";

    //device var
    public static final String VAR_DEVICE = "DEVICE";

    /**
     * The fifteen TASK_ names from here down are all reserved and listed in getAllDefinedVars in
     * this same order.
     */
    public static final String VAR_TASK_ID = "TASK_ID";
    public static final String VAR_TASK_NAME = "TASK_NAME";
    public static final String VAR_TASK_VERSION = "TASK_VERSION";
    public static final String VAR_TASK_TYPE = "TASK_TYPE";
    public static final String VAR_TASK_STATUS = "TASK_STATUS";
    /**
     * The name is "TASK_QUESTIONNAIRE"; like every reserved name it is compared case-sensitively.
     */
    public static final String VAR_TASK_QUESTIONNAIRE = "TASK_QUESTIONNAIRE";
    public static final String VAR_TASK_SHORT_DESCRIPTION = "TASK_SHORT_DESCRIPTION";
    public static final String VAR_TASK_DETAIL_DESCRIPTION = "TASK_DETAIL_DESCRIPTION";
    public static final String VAR_TASK_FINISH_TYPE = "TASK_FINISH_TYPE";
    /**
     * TASK_START_TIME, TASK_END_TIME and TASK_DUE_TIME are three independent reserved names.
     */
    public static final String VAR_TASK_START_TIME = "TASK_START_TIME";
    public static final String VAR_TASK_END_TIME = "TASK_END_TIME";
    public static final String VAR_TASK_DUE_TIME = "TASK_DUE_TIME";
    /**
     * Reserved variable name used exactly as written.
     */
    public static final String VAR_TASK_REJECT_ABORT = "TASK_REJECT_ABORT";
    public static final String VAR_TASK_CALLER = "TASK_CALLER";
    /**
     * Last of the TASK_ names; APP_VERSION follows it in the array built by getAllDefinedVars.
     */
    public static final String VAR_TASK_TRAINING = "TASK_TRAINING";


    /**
     * The three deprecated channel values are kept as public constants so existing references
     * still compile.
     */
    @Deprecated
    public static final String CHANNEL_PC = "OFFLINE_PC";
    @Deprecated
    public static final String CHANNEL_PPC_PJ = "OFFLINE_WIN_MOBILE";
    @Deprecated
    public static final String CHANNEL_THIN_CLIENT = "ONLINE_DR";
    /**
     * None of the CHANNEL_ constants appear in getAllDefinedVars, so isVarDefined returns false
     * for "NA", "BROWSER" and the rest.
     */
    public static final String CHANNEL_UNKNOWN = "NA";
    public static final String CHANNEL_ANDROID = "OFFLINE_ANDROID";
    public static final String CHANNEL_IOS = "OFFLINE_IOS";
    public static final String CHANNEL_EMULATOR = "OFFLINE_EMULATOR";
    /**
     * Channel value for browser use; like the other channel values it is plain data, not a
     * reserved variable.
     */
    public static final String CHANNEL_BROWSER = "BROWSER";


    /**
     * Returns all vars defined here as array of strings for use in parser
     */
    public static String[] getAllDefinedVars() {
        // A new array is built on every call, so a caller that changes the returned array does not
        // affect later calls; it holds 33 names, ordered differently from the declarations above.
        String[] vars = new String[]{
                VAR_RESULT_COUNT,
                VAR_DURATION_SINCE_LAST_RESULT,
                VAR_DATE_TODAY,
                VAR_CURRENT_TIME,
                VAR_TIMESTAMP,
                VAR_LANGUAGE,
                VAR_DURATION_SINCE_LAST_RESULT_MINUTE,
                VAR_DURATION_SINCE_LAST_RESULT_HOUR,
                VAR_DEVICE,
                VAR_DEVICE_BATTERY_STATUS,
                VAR_FIRST_INTERVIEW_AFTER_SIX_O_CLOCK,
                VAR_DURATION_SINCE_RESULT_STARTED,
                VAR_TRAFFIC_LAST_IN_STOPOVER_INDEX,
                VAR_TRAFFIC_LAST_OUT_STOPOVER_INDEX,
                VAR_TRAFFIC_CURRENT_STOPOVER_INDEX,
                VAR_QUESTIONING_PROGRESSS,
                VAR_ENVIRONMENT,
                VAR_TASK_ID,
                VAR_TASK_NAME,
                VAR_TASK_VERSION,
                VAR_TASK_TYPE,
                VAR_TASK_STATUS,
                VAR_TASK_QUESTIONNAIRE,
                VAR_TASK_SHORT_DESCRIPTION,
                VAR_TASK_DETAIL_DESCRIPTION,
                VAR_TASK_FINISH_TYPE,
                VAR_TASK_START_TIME,
                VAR_TASK_END_TIME,
                VAR_TASK_DUE_TIME,
                VAR_TASK_REJECT_ABORT,
                VAR_TASK_CALLER,
                VAR_TASK_TRAINING,
                VAR_APP_VERSION

        };
        // Returns the freshly built array; no copy is cached in the class.
        return vars;
    }

    /**
     * Checks if a variable is specifically defined by mQuest
     */
    public static boolean isVarDefined(String var) {
        // A null name is rejected up front, so the equals call below is never made on behalf of a
        // null argument.
        if (var == null) {
            return false;
        }
        // Rebuilds the full array on each check, so a lookup costs one allocation plus a linear
        // scan over all 33 names.
        String[] vars = getAllDefinedVars();
        for (int i = 0; i < vars.length; i++) {
            // Calls equals on the array entry, which is never null, and the match is exact and
            // case-sensitive: "RC" returns true, "rc" returns false.
            if (vars[i].equals(var)) {
                return true;
            }
        }
        // Reached when no entry matched, including for an empty string.
        return false;
    }

    /**
     * Builds a parser with no questionnaire and no result, so taskId becomes "- none -" and the
     * questionnaire id null, and it uses the container from emptyDI instead of a real one.
     */
    public static void initializeSimpleJEP(JEP jep) {
        initializeJEP(jep, null, null, emptyDI());
        // Must come after initializeJEP, which switches implicit multiplication off; with the
        // order swapped the simple parser would end up with it disabled.
        jep.setImplicitMul(true);
    }

    /**
     * Adds the standard functions and the mQuest functions, including the platform specific ones.
     * And sets allowUndeclared to true.
     */
    public static void initializeJEP(JEP jep, IBQuestionnaire questionnaire, IBResult result, DependencyInjection di) {
        // A null questionnaire gives a null id, which is passed on to the macl function unchanged.
        String thisQuestionnaireId = questionnaire == null ? null : questionnaire.getQuestionnaireId();

        // Standard JEP functions go in first; the registrations that follow share the same table,
        // where a later entry under the same name replaces an earlier one.
        jep.addStandardFunctions();
        // With implicit multiplication off, two operands written side by side such as "2 x" are
        // not read as a product; initializeSimpleJEP turns it back on afterwards.
        jep.setImplicitMul(false);
        // Swaps the command behind JEP's list operator, so list literals in square brackets are
        // evaluated by ObjectArrayFunction instead of the default list command.
        jep.getOperatorSet().getList().setPFMC(new ObjectArrayFunction());
        // Without a result the placeholder "- none -" is used; the same taskId is shared by macl,
        // acl and counter.
        String taskId = result != null ? result.getCorrespondingTaskId() : "- none -";
        // macl receives only the task id and questionnaire id, both fixed at setup time.
        jep.addFunction(FUNCTION_MACL, new MaclJepFunction(taskId, thisQuestionnaireId));
        // acl is bound to the questionnaire, the result and the business logic object from the
        // container, so a parser built for one result must not be reused for another.
        jep.addFunction("acl", new ACLSelectFunction(taskId, questionnaire, result, di.bl()));
        // parseNumeric and num are two separate instances of the same class, so the two names
        // behave alike.
        jep.addFunction(FUNCTION_PARSENUMERIC, new ParseNumericJepFunction());
        jep.addFunction("num", new ParseNumericJepFunction());
        jep.addFunction("substr", new SubstringFunction());
        jep.addFunction("len", new StringLengthFunction());
        jep.addFunction("trim", new TrimFunction());
        jep.addFunction("lower", new LowerFunction());
        jep.addFunction("upper", new UpperFunction());
        jep.addFunction("contains", new ContainsFunction());
        jep.addFunction("match", new RegExFunction());
        jep.addFunction("splitcount", new SplitCountFunction());
        jep.addFunction("splitget", new SplitGetFunction());
        // From here on many functions take the container, which they hold for their lifetime; the
        // parser is tied to that container.
        jep.addFunction("taskparam", new TaskParameterFunction(di));
        jep.addFunction("getTaskParameters", new GetTaskParameterStartingWithFunction(di));
        jep.addFunction("existsPresetForChapter", new ExistsPresetForChapterFunction(di));
        jep.addFunction("isInPresetChapter", new IsInPresetChapter(di));
        jep.addFunction("isInFence", new IsInFence());
        // counter takes the task id, business logic, questionnaire and result all at once.
        jep.addFunction("counter", new CounterFunction(taskId, di.bl(), questionnaire, result));

        // iterationcount and presetcount need the questionnaire and result as well as the
        // container, unlike iterationindex and iterationlabel.
        jep.addFunction("iterationcount", new DynamicIterationCountFunction(di, questionnaire, result));
        jep.addFunction("iterationindex", new IterationIndexFunction(di));
        jep.addFunction("iterationlabel", new IterationLabelFunction(di));
        jep.addFunction("presetcount", new PresetIterationCountFunction(di, questionnaire, result));
        jep.addFunction("ep", new ElementPropertyFunction(di));
        jep.addFunction(FUNCTION_TODAY_PLUS_DAYS, new TodayPlusDays());
        // Registered under "auth" with access to the container.
        jep.addFunction("auth", new AuthDataFunction(di));
        
        // appcfg reads and setappcfg writes through the container, both by way of its app
        // configuration.
        jep.addFunction("appcfg", new AppConfigFunction(di));
        jep.addFunction("setappcfg", new AppConfigSetFunction(di));
        // One class serves both colour setters; only the ColorType argument tells PRIMARY from
        // SECONDARY.
        jep.addFunction("setPrimaryColor", new SetAppColorFunction(di, SetAppColorFunction.ColorType.PRIMARY));
        jep.addFunction("setSecondaryColor", new SetAppColorFunction(di, SetAppColorFunction.ColorType.SECONDARY));
        // Exposed to expressions as "value".
        jep.addFunction("value", new ResponseFunction(di));
        jep.addFunction("printnow", new PrintNowFunction());
        // printTime and printDate are built identically with no arguments, so nothing at
        // construction time separates them.
        jep.addFunction("printTime", new PrintDateTimeFunction());
        jep.addFunction("printDate", new PrintDateTimeFunction());

        // The name "code" is mapped to EmptyFunction.
        jep.addFunction("code", new EmptyFunction());

        jep.addFunction("i18n", new I18nFunction(di));
        // Latitude and longitude come from two nested classes of LocationFunction.
        jep.addFunction("latitude", new LocationFunction.LatitudeFunction());
        jep.addFunction("longitude", new LocationFunction.LongitudeFunction());
        // equals and isValue are two names for the same response comparison class, as are hasValue
        // and containsAll below.
        jep.addFunction("equals", new ResponseEqualsFunction(di));
        jep.addFunction("isValue", new ResponseEqualsFunction(di));
        jep.addFunction("hasValue", new ResponseContainsFunction(di));
        jep.addFunction("containsAll", new ResponseContainsFunction(di));
        jep.addFunction("containsAny", new ResponseContainsAnyFunction(di));
        // The boolean decides which reading a ResponseNullFunction gives: isNull and notAnswered
        // share false, notNull and isAnswered share true, so each pair behaves the same.
        jep.addFunction("isNull", new ResponseNullFunction(di, false));
        jep.addFunction("notNull", new ResponseNullFunction(di, true));
        jep.addFunction("notAnswered", new ResponseNullFunction(di, false));
        jep.addFunction("isAnswered", new ResponseNullFunction(di, true));
        // AllResponsesNullFunction covers areAllNotAnswered and isAnyAnswered,
        // AnyResponseNullFunction covers isAnyNotAnswered and areAllAnswered; in each class only
        // the boolean tells the two names apart.
        jep.addFunction("areAllNotAnswered", new AllResponsesNullFunction(di, false));
        jep.addFunction("isAnyAnswered", new AllResponsesNullFunction(di, true));
        jep.addFunction("isAnyNotAnswered", new AnyResponseNullFunction(di, false));
        jep.addFunction("areAllAnswered", new AnyResponseNullFunction(di, true));
        // isEmpty and notEmpty differ only in the boolean passed to ResponseEmptyFunction.
        jep.addFunction("isEmpty", new ResponseEmptyFunction(di, false));
        jep.addFunction("notEmpty", new ResponseEmptyFunction(di, true));
        // json and toJson are aliases backed by two separate ToJsonFunction instances.
        jep.addFunction("json", new ToJsonFunction());
        jep.addFunction("toJson", new ToJsonFunction());
        jep.addFunction("fromJson", new FromJsonFunction());
        jep.addFunction("fromJsonList", new FromJsonListFunction());
        // The JSON accessors here take no container, while the mapping functions further down do.
        jep.addFunction("jsonGet", new JsonGetFunction());
        jep.addFunction("jsonGetOrDefault", new JsonGetOrDefaultFunction());
        jep.addFunction("jsonGetValues", new JsonGetValuesFunction());
        // Exposed as jsonAt although the class is ObjectAtIndexFunction.
        jep.addFunction("jsonAt", new ObjectAtIndexFunction());
        jep.addFunction("joinToString", new JoinToStringFunction());
        jep.addFunction("jsonAddField", new JsonAddFieldFunction());
        jep.addFunction("jsonListGetEach", new JsonListGetEachFunction());
        jep.addFunction("jsonListFlatten", new JsonListFlattenFunction());
        // jsonListMapValues and jsonMapValues need the container; the neighbouring JSON list
        // functions do not.
        jep.addFunction("jsonListMapValues", new JsonListMapValuesFunction(di));
        jep.addFunction("jsonMapValues", new JsonMapValuesFunction(di));
        jep.addFunction("jsonListUnwind", new JsonListUnwindFunction());
        // The typed constructors take the container, while their plain counterparts array and
        // object do not.
        jep.addFunction("typedValue", new TypedValueFunction(di));
        jep.addFunction("typedArray", new TypedArrayFunction(di));
        jep.addFunction("array", new PlainArrayFunction());
        jep.addFunction("typedObject", new TypedObjectFunction(di));
        jep.addFunction("object", new PlainObjectFunction());
        jep.addFunction("scopedTypedObject", new ScopedTypedObjectFunction(di));
        // nullValue and emptyList take no arguments at construction.
        jep.addFunction("nullValue", new NullValueFunction());
        jep.addFunction("emptyList", new EmptyListFunction());
        // switchcase, filterBy, reduce and aggregateGroupingBy are all bound to the container.
        jep.addFunction("switchcase", new SwitchCaseFunction(di));
        jep.addFunction("filterBy", new FilterByFunction(di));
        jep.addFunction("reduce", new ReduceNumericFunction(di));
        jep.addFunction("aggregateGroupingBy", new AggregateGroupingByFunction(di));

        // The plain and scoped dynamic list functions are separate classes, each holding the
        // container.
        jep.addFunction("dynamicObjectList", new DynamicObjectListFunction(di));
        jep.addFunction("scopedDynamicObjectList", new ScopedDynamicObjectListFunction(di));

        jep.addFunction("countMatching", new CountMatchingFunction(di));
        // The list tests from setScale to listIsEmpty are registered without the container.
        jep.addFunction("setScale", new SetScaleFunction());
        jep.addFunction("listMatches", new ListMatchesFunction());
        jep.addFunction("listContainsAny", new ListContainsAnyFunction());
        jep.addFunction("listContainsAll", new ListContainsAllFunction());
        jep.addFunction("listIsEmpty", new ListIsEmptyFunction());

        // The "In" variants are separate classes from listMatches, listContainsAny and
        // listContainsAll.
        jep.addFunction("listMatchesIn", new ListMatchesInFunction());
        jep.addFunction("listContainsAnyIn", new ListContainsAnyInFunction());
        jep.addFunction("listContainsAllIn", new ListContainsAllInFunction());
        // listMinBy and listMaxBy share FindMinMaxByFunction; only the Operation value picks
        // minimum or maximum.
        jep.addFunction("listMinBy", new FindMinMaxByFunction(di, FindMinMaxByFunction.Operation.MIN));
        jep.addFunction("listMaxBy", new FindMinMaxByFunction(di, FindMinMaxByFunction.Operation.MAX));

        // The chapter functions below all hold the container.
        jep.addFunction("filterListBy", new FilterListByFunction(di));
        jep.addFunction("parentChapters", new ParentChaptersFunction(di));
        jep.addFunction("parentChaptersByProperty", new ParentChaptersByPropertyFunction(di));
        jep.addFunction("chaptersByProperty", new ChaptersByPropertyFunction(di));
        jep.addFunction("chapterIsComplete", new ChapterIsCompleteFunction(di));

        // uuid and collectionSize take no constructor arguments.
        jep.addFunction("uuid", new UUIDFunction());
        jep.addFunction("collectionSize", new CollectionSizeFunction());

        // Reads and writes of global variables come in plain and JSON forms, each as its own class
        // bound to the container.
        jep.addFunction("globalVarRead", new GlobalVarReadFunction(di));
        jep.addFunction("globalVarWrite", new GlobalVarWriteFunction(di));
        jep.addFunction("globalVarReadJson", new GlobalVarReadJsonFunction(di));
        jep.addFunction("globalVarWriteJson", new GlobalVarWriteJsonFunction(di));


        //timer/stopwatch functions
        jep.addFunction("timerStart", new TimerStartFunction(di));
        // Each timer function is a separate instance bound to the container, so the five share
        // timer state only through what the container gives them.
        jep.addFunction("timerStop", new TimerStopFunction(di));
        jep.addFunction("timerPause", new TimerPauseFunction(di));
        jep.addFunction("timerStatus", new TimerStatusFunction(di));
        jep.addFunction("timerCurrentTime", new TimerCurrentTimeFunction(di));

        // Registered under "qep" with the container.
        jep.addFunction("qep", new QepBridgeFunction(di));


        // Platform functions come from the factory singleton and are added after all built-ins, so
        // a platform entry whose name equals a built-in one replaces it in the table.
        Map<String, PostfixMathCommandI> jepFunctions = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor()
                .platformFunctions(di);
        // A null map means the platform adds nothing; an empty map has the same effect.
        if (jepFunctions != null) {
            // Each key is registered with the function the map holds for it, in the map's
            // iteration order.
            for (String key : jepFunctions.keySet()) {
                jep.addFunction(key, jepFunctions.get(key));
            }
        }

        // With undeclared variables allowed, the parser adds unknown names to its symbol table
        // instead of failing, so expressions can refer to response variables that were never set
        // up here.
        jep.setAllowUndeclared(true);

    }

    /**
     * Helper method to set the page index and element position on all context sensitive JEP functions.
     */
    public static void updateFunctionsWithContext(JEP jep, int pageIndex, int elementPos) {
        // Walks every registered function, built-in and platform alike; any object outside the two
        // context-sensitive types is left untouched.
        for (Object o : jep.getFunctionTable().values()) {
            // The two context-sensitive types are checked separately because neither is a subtype
            // of the other here; the context is stored in the shared function instances, so each
            // later evaluation sees the last page index and position set.
            if (o instanceof AbstractContextSensitiveFunction) {
                ((AbstractContextSensitiveFunction) o).setContext(pageIndex, elementPos);
            } else if (o instanceof AbstractContextSensitiveVarargFunction) {
                ((AbstractContextSensitiveVarargFunction) o).setContext(pageIndex, elementPos);
            }
        }

    }
    
    /**
     * Builds a container for parsers that have no survey, used only by initializeSimpleJEP.
     */
    private static DependencyInjection emptyDI() {
        // The survey model provider is an anonymous class combined with the factory singleton to
        // create the container.
        return Core.build(new ISurveyModelProvider() {
            @Override
            public Survey survey() {
                // This provider has no survey to offer; functions relying on the survey model get
                // null from it.
                return null;
            }
        }, AbstractQuestioningBaseFactory.getInstance());
    }
}
