/*
 * Core builds the survey engine's object graph and hands it out. The caller supplies a model
 * provider and a factory. The constructor pulls the environment adaptor and seven DAOs from the
 * factory, then creates one instance of each business-logic class, passing most of them the Core
 * itself. Those objects later reach the DAOs, the model and each other through the accessors here.
 * Core implements both provider interfaces, so bl() and dao() return the same object, and every
 * accessor returns the instance created at construction.
 */
package de.dalvorio.mQuest.base.businesslogic.core;

import de.dalvorio.mQuest.adaptor.IQuestioningEnvAdaptor;
import de.dalvorio.mQuest.base.businesslogic.IMQuestTaskBL;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.AclBL;
import de.dalvorio.mQuest.base.businesslogic.impl.AdoptDataSetsBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ChapterBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ChapterStateBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ChoiceAnswerBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ChoiceFilterBL;
import de.dalvorio.mQuest.base.businesslogic.impl.CommandBL;
import de.dalvorio.mQuest.base.businesslogic.impl.CompanionSurveyBL;
import de.dalvorio.mQuest.base.businesslogic.impl.CompareLoopsBL;
import de.dalvorio.mQuest.base.businesslogic.impl.CompositeBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ConditionBL;
import de.dalvorio.mQuest.base.businesslogic.impl.CounterBL;
import de.dalvorio.mQuest.base.businesslogic.impl.DynamicChapterBL;
import de.dalvorio.mQuest.base.businesslogic.impl.DynamicChoicesBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ExpressionBL;
import de.dalvorio.mQuest.base.businesslogic.impl.GlobalVarBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ISurveyDaoProvider;
import de.dalvorio.mQuest.base.businesslogic.impl.ISurveyLogicProvider;
import de.dalvorio.mQuest.base.businesslogic.impl.ISurveyModelProvider;
import de.dalvorio.mQuest.base.businesslogic.impl.InspectionBL;
import de.dalvorio.mQuest.base.businesslogic.impl.MQuestTaskBL;
import de.dalvorio.mQuest.base.businesslogic.impl.PermutationBL;
import de.dalvorio.mQuest.base.businesslogic.impl.PrepareElementBL;
import de.dalvorio.mQuest.base.businesslogic.impl.QepBL;
import de.dalvorio.mQuest.base.businesslogic.impl.QuestioningSequenceGeneratorBL;
import de.dalvorio.mQuest.base.businesslogic.impl.QuestioningStateBL;
import de.dalvorio.mQuest.base.businesslogic.impl.QuickTestBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ResponseBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ResponseValueBL;
import de.dalvorio.mQuest.base.businesslogic.impl.SequenceBL;
import de.dalvorio.mQuest.base.businesslogic.impl.SurveyEndBL;
import de.dalvorio.mQuest.base.businesslogic.impl.SurveyFormBL;
import de.dalvorio.mQuest.base.businesslogic.impl.SurveyStartBL;
import de.dalvorio.mQuest.base.businesslogic.impl.TreeBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ValidationBL;
import de.dalvorio.mQuest.base.businesslogic.impl.audit.AceBL;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.ICounterDAO;
import de.dalvorio.mQuest.base.dao.IEventDAO;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IQuestioningStateDAO;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;

/**
 * One Core serves as dependency container, DAO provider and logic provider at once, which is why
 * the BL constructors need only this single reference to reach everything else.
 */
public class Core implements DependencyInjection, ISurveyDaoProvider, ISurveyLogicProvider {

    /**
     * Held only so model() can return it; Core itself never reads it. Whatever the caller passed
     * to build, including null, is returned unchanged.
     */
    private final ISurveyModelProvider model;
    /**
     * Fetched once from the factory, so later factory changes do not reach an existing Core.
     */
    private final IQuestioningEnvAdaptor envAdaptor;

    /**
     * The DAO fields are final and set once from the factory, so every accessor returns the same
     * DAO object for the Core's lifetime.
     */
    private final IQuestionnaireDAO qnnaireDAO;
    private final IResultsDAO resultsDAO;
    private final ITaskDAO taskDAO;
    private final IMQuestPropertiesDAO propertyDAO;
    private final IQuestioningStateDAO questioningStateDAO;
    private final ICounterDAO counterDAO;
    private final IEventDAO eventDAO;

    /**
     * The BL fields are not final, but only the constructor assigns them. Each accessor therefore
     * returns one shared instance per Core.
     */
    private TreeBL treeBL;
    private QuestioningStateBL qningStateBL;
    /**
     * Declared as the IMQuestTaskBL interface, not the concrete class, so taskBL() exposes only
     * that interface.
     */
    private IMQuestTaskBL taskBL;
    private DynamicChapterBL dynamicChapterBL;
    private SequenceBL sequenceBL;
    private QuestioningSequenceGeneratorBL questioningSequenceGeneratorBL;
    private ChoiceAnswerBL choiceAnswerBL;
    private ResponseValueBL responseValueBL;
    private CompareLoopsBL compareLoopsBL;
    private ExpressionBL expressionBL;
    private AclBL aclBL;
    private ValidationBL validationBL;
    private QuickTestBL quickTestBL;
    private ConditionBL conditionBL;
    private ChapterStateBL chapterStateBL;
    private ChapterBL chapterBL;
    private CommandBL commandBL;
    private CompositeBL compositeBL;
    private ChoiceFilterBL choiceFilterBL;
    private GlobalVarBL globalVarBL;
    private CounterBL counterBL;
    private SurveyEndBL surveyEndBL;
    private CompanionSurveyBL companionSurveyBL;
    private AdoptDataSetsBL adoptDataSetsBL;
    private SurveyFormBL surveyFormBL;
    private PrepareElementBL prepareElementBL;
    private SurveyStartBL surveyStartBL;
    private ResponseBL responseBL;
    private PermutationBL permutationBL;
    private InspectionBL inspectionBL;
    private AceBL aceBL;
    private QepBL qepBL;
    private DynamicChoicesBL dynamicChoicesBL;

    @Override
    public ISurveyModelProvider model() {
        return model;
    }
    
    @Override
    public IQuestioningEnvAdaptor envAdaptor() {
        return envAdaptor;
    }

    /**
     * The only way to create a Core, since the constructor is private. Each call builds a fresh
     * set of BL objects, and none are shared between Cores.
     */
    public static Core build(ISurveyModelProvider model, AbstractQuestioningBaseFactory factory) {
        return new Core(model, factory);
    }
    
    /**
     * Order matters here. The DAO fields must be set before the BL objects are built, because
     * taskBL and counterBL receive DAO references directly, and a DAO read later would pass them
     * null.
     */
    private Core(ISurveyModelProvider model, AbstractQuestioningBaseFactory factory) {
        this.model=model;
        
        // Reads the adaptor before any BL exists, so a BL constructor that calls envAdaptor() sees
        // the factory's value.
        this.envAdaptor = factory.getQuestioningEnvAdaptor();
        
        // Each getter on the factory is called exactly once. Whatever it returns, including null,
        // is stored and handed out later unchecked.
        this.qnnaireDAO = factory.getQnnaireDAO();
        this.resultsDAO = factory.getResultsDAO();
        this.taskDAO = factory.getTaskDAO();
        this.propertyDAO = factory.getMQuestPropertiesDAO();
        this.questioningStateDAO = factory.getQuestioningStateDAO();
        this.counterDAO = factory.getCounterDAO();
        this.eventDAO = factory.getEventDAO();

        // TreeBL is the only BL built with no arguments, so it cannot reach the Core or any DAO
        // through its constructor.
        treeBL=new TreeBL();
        // Every BL from here on receives this while the Core constructor is still running. A BL
        // constructor can rely only on fields assigned above its own line. For example,
        // SequenceBL's constructor would see dynamicChapterBL() set but conditionBL() still null.
        // A BL that stores the Core and calls accessors later sees the complete set.
        qningStateBL=new QuestioningStateBL(this);
        // MQuestTaskBL gets four DAOs directly and never the Core, so it has no access to the
        // other BLs, the state DAO, the counter DAO or the event DAO.
        taskBL=new MQuestTaskBL(qnnaireDAO, taskDAO, resultsDAO, propertyDAO);
        dynamicChapterBL=new DynamicChapterBL(this);
        sequenceBL=new SequenceBL(this);
        questioningSequenceGeneratorBL=new QuestioningSequenceGeneratorBL(this);
        choiceAnswerBL=new ChoiceAnswerBL(this);
        responseValueBL=new ResponseValueBL(this);
        compareLoopsBL=new CompareLoopsBL(this);
        expressionBL=new ExpressionBL(this);
        aclBL=new AclBL(this);
        validationBL=new ValidationBL(this);
        quickTestBL=new QuickTestBL(this);
        conditionBL=new ConditionBL(this);
        chapterStateBL=new ChapterStateBL(this);
        chapterBL=new ChapterBL(this);
        commandBL=new CommandBL(this);
        compositeBL=new CompositeBL(this);
        choiceFilterBL=new ChoiceFilterBL(this);
        globalVarBL=new GlobalVarBL(this);
        // CounterBL receives the counter DAO explicitly in addition to the Core, which also
        // exposes the same DAO through counterDao().
        counterBL=new CounterBL(this.counterDAO, this);
        surveyEndBL=new SurveyEndBL(this);
        companionSurveyBL=new CompanionSurveyBL(this);
        adoptDataSetsBL=new AdoptDataSetsBL(this);
        surveyFormBL=new SurveyFormBL(this);
        prepareElementBL=new PrepareElementBL(this);
        surveyStartBL=new SurveyStartBL(this);
        responseBL=new ResponseBL(this);
        permutationBL=new PermutationBL(this);
        inspectionBL=new InspectionBL(this);
        aceBL=new AceBL(this);
        qepBL=new QepBL(this);
        // DynamicChoicesBL is created last, so it is the only BL whose constructor sees every
        // other field already assigned.
        dynamicChoicesBL=new DynamicChoicesBL(this);
    }

    /**
     * The DAO accessors return the fields set in the constructor, with no lazy creation or null
     * check.
     */
    @Override
    public IQuestionnaireDAO questionnaireDao() {
        return qnnaireDAO;
    }

    @Override
    public IResultsDAO resultDao() {
        return resultsDAO;
    }

    @Override
    public ITaskDAO taskDao() {
         return taskDAO;
    }

    @Override
    public IMQuestPropertiesDAO propertyDao() {
        return propertyDAO;
    }

    /**
     * Returns the questioningStateDAO field under the interface's name surveyStateDao.
     */
    @Override
    public IQuestioningStateDAO surveyStateDao() {
        return questioningStateDAO;
    }

    @Override
    public ICounterDAO counterDao() {
        return counterDAO;
    }

    /**
     * Unlike the other DAO accessors, this name keeps the upper-case DAO suffix because the
     * interface declares it that way.
     */
    @Override
    public IEventDAO eventDAO() {
        return eventDAO;
    }

    /**
     * The BL accessors return the single instance built in the constructor. Before construction
     * finishes they can return null, as described at the constructor.
     */
    @Override
    public AclBL aclBL() {
        return aclBL;
    }

    @Override
    public QuestioningStateBL qningStateBL() {
        return qningStateBL;
    }

    @Override
    public ExpressionBL expressionBL() {
        return expressionBL;
    }

    @Override
    public DynamicChapterBL dynamicChapterBL() {
        return dynamicChapterBL;
    }

    @Override
    public SequenceBL sequenceBL() {
        return sequenceBL;
    }

    @Override
    public ConditionBL conditionBL() {
        return conditionBL;
    }

    @Override
    public GlobalVarBL globalVarBL() {
        return globalVarBL;
    }

    @Override
    public TreeBL treeBL() {
        return treeBL;
    }

    @Override
    public ResponseValueBL responseValueBL() {
        return responseValueBL;
    }

    /**
     * Returns the questioningSequenceGeneratorBL field under the interface's name
     * surveySequenceGeneratorBL.
     */
    @Override
    public QuestioningSequenceGeneratorBL surveySequenceGeneratorBL() {
        return questioningSequenceGeneratorBL;
    }

    @Override
    public ChoiceFilterBL choiceFilterBL() {
        return choiceFilterBL;
    }

    /**
     * Returns the interface type, matching the field declaration, so callers cannot reach
     * MQuestTaskBL-specific members without a cast.
     */
    @Override
    public IMQuestTaskBL taskBL() {
        return taskBL;
    }

    @Override
    public CompanionSurveyBL companionSurveyBL() {
        return companionSurveyBL;
    }

    @Override
    public CommandBL commandBL() {
        return commandBL;
    }

    @Override
    public ChapterStateBL chapterStateBL() {
        return chapterStateBL;
    }

    @Override
    public ChapterBL chapterBL() {
        return chapterBL;
    }

    @Override
    public CompositeBL compositeBL() {
        return compositeBL;
    }

    @Override
    public ChoiceAnswerBL choiceAnswerBL() {
        return choiceAnswerBL;
    }

    @Override
    public SurveyFormBL surveyFormBL() {
        return surveyFormBL;
    }

    @Override
    public SurveyStartBL surveyStartBL() {
        return surveyStartBL;
    }

    @Override
    public SurveyEndBL surveyEndBL() {
        return surveyEndBL;
    }

    @Override
    public ResponseBL responseBL() {
        return responseBL;
    }

    @Override
    public PrepareElementBL prepareElementBL() {
        return prepareElementBL;
    }

    @Override
    public ValidationBL validationBL() {
        return validationBL;
    }

    @Override
    public CompareLoopsBL compareLoopsBL() {
        return compareLoopsBL;
    }

    @Override
    public QuickTestBL quickTestBL() {
        return quickTestBL;
    }

    @Override
    public PermutationBL permutationBL() {
        return permutationBL;
    }
    
    /** Der AdoptDataSetsBL */
    @Override
    public AdoptDataSetsBL adoptDataSetsBL() {
        return adoptDataSetsBL;
    }

    /** Der CounterBL */
    @Override
    public CounterBL counterBL() {
        return counterBL;
    }

    /** Der einheitlichen Zugriffspunkt auf die InspectionBL */
    @Override
    public InspectionBL inspectionBL() {
        return inspectionBL;
    }

    @Override
    public AceBL aceBL() {
        return aceBL;
    }

    @Override
    public QepBL qepBL() {
        return qepBL;
    }

    @Override
    public DynamicChoicesBL dynamicChoicesBL() {
        return dynamicChoicesBL;
    }

    /**
     * Returns the Core itself, since it implements ISurveyLogicProvider. Code holding only the
     * DependencyInjection view can reach the BL accessors through this method.
     */
    @Override
    public ISurveyLogicProvider bl() {
        return this;
    }

    /**
     * Likewise returns the Core as ISurveyDaoProvider, so the DAO and logic views share all state.
     */
    @Override
    public ISurveyDaoProvider dao(){
        return this;
    }
    
}
