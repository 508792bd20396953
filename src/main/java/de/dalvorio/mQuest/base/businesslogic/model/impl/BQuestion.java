package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.Condition;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.Precondition;
import de.dalvorio.mQuest.base.ui.model.IChoiceAnswer;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.base.ui.model.IResponse;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Implementor-class for IQuestion-Interface  <br>
 * Represents a question in a chapter  <br>
 */
public class BQuestion
        implements IBQuestion {

    /**
     * Persistence id, kept separately from questionId. It stays -1 until setPersistId is called.
     */
    private int persistId = -1;

    /**
     * question ID <br>
     */
    private int questionId = -1;

    /**
     * varname, eg. used in conditions <br>
     */
    private String varname = null;

    /**
     * question type  <br>
     */
    private int type = -1;

    /**
     * chapter ID of parent chapter <br>
     */
    private int chapterid = -1;

    /**
     * choice type of answer dialogs  <br>
     */
    private int choicetype = -1;

    /**
     * TRUE: questions can be answered by a single click  <br>
     * (instead of activating them and pressing button) <br>
     */
    private boolean quickclick = false;

    /**
     * max. value allowed <br>
     */
    private String maxvalue = null;

    /**
     * min. value allowed <br>
     */
    private String minvalue = null;

    /**
     * precision value allowed <br>
     */
    private int precision = -1;

    /**
     * scale value allowed <br>
     */
    private int scale = -1;

    /**
     * max. choice allowed <br>
     */
    private int maxchoice = -1;

    /**
     * min. choice allowed <br>
     */
    private int minchoice = -1;

    /**
     * char. allowed <br>
     */
    private int characters = -1;

    /**
     * The required flag and the M-out-of-N flag are stored and set independently of each other.
     */
    private boolean required = false;

    private boolean requiredMOutOfN = false;

    /**
     * UI-Input will be masked <br>
     */
    private boolean hiddeninput = false;

    /**
     * new answer choices can be added <br>
     */
    private boolean addchoiceallowed = false;

    private boolean updateallowed = false;

    /**
     * question is used for identification <br>
     */
    private boolean usedforident = false;

    private int dynchoiceorder = -1;

    // (optional) precondition to this question
    private Precondition precondition = null;
    // conditions of this question
    private Condition[] conditions = null;
    /**
     * Both command tables stay null until set.
     */
    private Hashtable questionCommands = null;
    private Hashtable disabledQnCommands = null;

    /**
     * label or header of the question  <br>
     */
    private String header = null;

    /**
     * label or text of the question  <br>
     */
    private String text = null;

    /**
     * true if question's text contains a link <br>
     */
    private boolean textContainsLink = false;

    private String help = null;
    private String hint = null;

    private String elementProperties = null;

    private String more = null;

    /**
     * Starts as an empty string, unlike the other string fields, which start as null.
     */
    private String defaultvalue = "";

    private int answersIncludeAnswersQuest = -1;

    private int answersIncludeAnswersType = -1;

    // question's image data
    private byte[] imageData = null;

    // -1 if no image id is set
    private long imageId = -1;

    // question's help image data
    private byte[] helpImageData = null;

    // -1 if no help image id is set
    private long helpImageId = -1;

    /**
     * Stays null until setAnswerCodings is called.
     */
    private int[] answerCodings = null;

    /**
     * Created here, so addMessage and deleteMessages work without a setter.
     */
    private Vector messages = new Vector();

    private IBResponse response = null;

    /**
     * Written by setAllChoiceAnswers and read by getChoices. This array is kept apart from the
     * direct, coded and included answer arrays.
     */
    private IChoiceAnswer[] allAnswers = null;

    // answers directly included in this question/questioncontrol
    private IBChoiceAnswer[] directAnswers = null;

    // answers with codetype
    private IBChoiceAnswer[] codedAnswers = null;

    private IBChoiceAnswer[] includedAnswers = null;

    // used for additional filter processing of autocompletion items
    private String autoCompletionFilter = null;

    // AutoCompletion list
    private String autoCompletionList;

    // If Acl is activated - this flag signals if the question should have an Acl entry.
    private boolean aclEntryRequired = false;

    private String attachmentFile;

    public BQuestion() {
        super();
    }

    /**
     * Returns the conditions.  <br>
     *
     * @return Condition[] <br>
     */
    public Condition[] getConditions() {
        return conditions;
    }

    /**
     * Returns the precondition.    <br>
     *
     * @return Precondition <br>
     */
    public Precondition getPrecondition() {
        return precondition;
    }

    /**
     * returns true if question has a specified 'minvalue' <br>
     */
    public boolean hasMinvalue() {
        // An empty string counts as absent, just like null. The value is not parsed here.
        return (minvalue != null && !"".equals(minvalue));
    }

    /**
     * returns true if question has a specified 'maxvalue' <br>
     */
    public boolean hasMaxvalue() {
        // An empty string counts as absent, just like null.
        return (maxvalue != null && !"".equals(maxvalue));
    }

    /**
     * returns true if question has a specified 'precision' <br>
     */
    public boolean hasPrecision() {
        // -1 is the unset marker. Any other value, including 0, counts as specified, and setting
        // -1 clears it again.
        return (precision != -1);
    }

    /**
     * returns true if question has a specified 'scale' <br>
     */
    public boolean hasScale() {
        // -1 means unset, and 0 counts as specified.
        return (scale != -1);
    }

    /**
     * returns true if question has a specified 'minchoice' <br>
     */
    public boolean hasMinchoice() {
        // -1 means unset, and 0 counts as specified.
        return (minchoice != -1);
    }

    /**
     * returns true if question has a specified 'maxchoice' <br>
     */
    public boolean hasMaxchoice() {
        // -1 means unset, and 0 counts as specified.
        return (maxchoice != -1);
    }

    /**
     * Returns the minvalue.    <br>
     *
     * @return String <br>
     */
    public String getMinvalue() {
        return minvalue;
    }

    /**
     * Returns the maxvalue.    <br>
     *
     * @return String <br>
     */
    public String getMaxvalue() {
        return maxvalue;
    }

    /**
     * Returns the precision.   <br>
     *
     * @return int   <br>
     */
    public int getPrecision() {
        return precision;
    }

    /**
     * Returns the scale.       <br>
     *
     * @return int   <br>
     */
    public int getScale() {
        return scale;
    }

    /**
     * Returns the minchoice.   <br>
     *
     * @return int   <br>
     */
    public final int getMinchoice() {
        // This getter is final, so subclasses cannot override it, unlike the other getters.
        return minchoice;
    }

    /**
     * Returns the maxchoice.   <br>
     *
     * @return int   <br>
     */
    public int getMaxchoice() {
        return maxchoice;
    }

    public String getDefaultvalue() {
        // Returns "" when never set. It returns null only if null was set explicitly.
        return defaultvalue;
    }

    public boolean isTextContainsLink() {
        return textContainsLink;
    }

    public int getChapterId() {
        // Same value as getParentId.
        return chapterid;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Returns the requiredMOutOfN.     <br>
     *
     * @return boolean <br>
     */
    public boolean isRequiredMOutOfN() {
        return requiredMOutOfN;
    }

    /**
     * Returns the dynchoiceorder.  <br>
     *
     * @return int   <br>
     */
    public int getDynchoiceorder() {
        return dynchoiceorder;
    }

    public String getMore() {
        return more;
    }

    public boolean isUpdateallowed() {
        return updateallowed;
    }

    /**
     * Returns the usedforident.    <br>
     *
     * @return boolean   <br>
     */
    public boolean isUsedForIdent() {
        return usedforident;
    }

    /**
     * Returns the directAnswers.  <br>
     *
     * @return IBChoiceAnswer[]   <br>
     */
    public IBChoiceAnswer[] getDirectAnswers() {
        return directAnswers;
    }

    /**
     * Returns the answersIncludeAnswersQuest.  <br>
     *
     * @return int   <br>
     */
    public int getAnswersIncludeAnswersQuest() {
        return answersIncludeAnswersQuest;
    }

    /**
     * Returns the answersIncludeAnswersType.   <br>
     *
     * @return int   <br>
     */
    public int getAnswersIncludeAnswersType() {
        return answersIncludeAnswersType;
    }

    /**
     * Sets the allAnswers.  <br>
     */
    public void setAllChoiceAnswers(IChoiceAnswer[] direct) {
        // Stored as allAnswers and returned by getChoices. The array is not copied.
        allAnswers = direct;
    }

    /**
     * Returns the questionId.  <br>
     *
     * @return int
     */
    public int getQuestionId() {
        return questionId;
    }

    /**
     * Returns the choicetype.  <br>
     *
     * @return int   <br>
     */
    public int getChoiceType() {
        return choicetype;
    }

    /**
     * Returns the type.        <br>
     *
     * @return int   <br>
     */
    public int getType() {
        return type;
    }

    /**
     * Returns the quickclick.  <br>
     *
     * @return boolean   <br>
     */
    public boolean isQuickclick() {
        return quickclick;
    }

    /**
     * Returns the text.        <br>
     *
     * @return String    <br>
     */
    public String getText() {
        return text;
    }

    /**
     * Returns the allAnswers.  <br>
     *
     * @return IChoiceAnswer[]   <br>
     */
    public IChoiceAnswer[] getChoices() {
        return allAnswers;
    }

    /**
     * Returns the hiddeninput. <br>
     *
     * @return boolean   <br>
     */
    public boolean isHiddeninput() {
        return hiddeninput;
    }

    /**
     * Returns the addchoiceallowed.    <br>
     *
     * @return boolean   <br>
     */
    public boolean isAddchoiceallowed() {
        return addchoiceallowed;
    }

    /**
     * Returns the commands.     <br>
     *
     * @return Hashtable <br>
     */
    public Hashtable getCommands() {
        return questionCommands;
    }

    public String getHelp() {
        return help;
    }

    /**
     * Returns the hint.        <br>
     *
     * @return String    <br>
     */
    public String getHint() {
        return hint;
    }

    public String getAutoCompletionList() {
        return this.autoCompletionList;
    }

    /**
     * Returns the header.      <br>
     *
     * @see IQuestion#getHeader()   <br>
     */
    public String getHeader() {
        return header;
    }

    public byte[] getImage() {
        return imageData;
    }

    public String getVarname() {
        return varname;
    }

    /**
     * Returns the characters.  <br>
     *
     * @return int   <br>
     */
    public int getCharacters() {
        return characters;
    }

    public void setAddchoiceallowed(boolean addchoiceallowed) {
        this.addchoiceallowed = addchoiceallowed;
    }

    public void setAnswersIncludeAnswersQuest(int answersIncludeAnswerd) {
        this.answersIncludeAnswersQuest = answersIncludeAnswerd;
    }

    public void setAnswersIncludeAnswersType(int answersIncludeAnswersType) {
        this.answersIncludeAnswersType = answersIncludeAnswersType;
    }

    public void setAutoCompletionList(String autoCompletionList) {
        this.autoCompletionList = autoCompletionList;
    }

    public void setChapterid(int chapterid) {
        this.chapterid = chapterid;
    }

    public void setCharacters(int characters) {
        this.characters = characters;
    }

    public void setChoicetype(int choicetype) {
        this.choicetype = choicetype;
    }

    public void setCommands(Hashtable commands) {
        // The table is stored as given, so later changes to it by the caller are visible here.
        this.questionCommands = commands;
    }

    /**
     * Sets the conditions.     <br>
     *
     * @param conditions The conditions to set <br>
     */
    public void setConditions(Condition[] conditions) {
        this.conditions = conditions;
    }

    public void setDefaultvalue(String defaultvalue) {
        this.defaultvalue = defaultvalue;
    }

    /**
     * Sets the dynchoiceorder.     <br>
     *
     * @param dynchoiceorder The dynchoiceorder to set   <br>
     */
    public void setDynchoiceorder(int dynchoiceorder) {
        this.dynchoiceorder = dynchoiceorder;
    }

    /**
     * Sets the header.         <br>
     *
     * @param header The header to set   <br>
     */
    public void setHeader(String header) {
        this.header = header;
    }

    public void setHelp(String help) {
        this.help = help;
    }

    public void setHiddeninput(boolean hiddeninput) {
        this.hiddeninput = hiddeninput;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setPersistId(int id) {
        this.persistId = id;
    }

    public void setImageData(byte[] imageData) {
        // The array is stored as given, not copied.
        this.imageData = imageData;
    }

    public void setHelpImageId(long lng) {
        // -1 means no help image id is set.
        helpImageId = lng;
    }

    public void setImageId(long lng) {
        // -1 means no image id is set.
        imageId = lng;
    }

    /**
     * @return long - the question's helpImageId
     */
    public long getHelpImageId() {
        return helpImageId;
    }

    /**
     * @return long - the question's imageId
     */
    public long getImageId() {
        return imageId;
    }

    public void setHelpImageData(byte[] helpImageData) {
        this.helpImageData = helpImageData;
    }

    public void setMaxchoice(int maxchoice) {
        this.maxchoice = maxchoice;
    }

    /**
     * Sets the maxvalue.       <br>
     *
     * @param maxvalue The maxvalue to set   <br>
     */
    public void setMaxvalue(String maxvalue) {
        this.maxvalue = maxvalue;
    }

    public void setMinchoice(int i) {
        this.minchoice = i;
    }

    /**
     * Sets the minvalue.       <br>
     *
     * @param minvalue The minvalue to set   <br>
     */
    public void setMinvalue(String minvalue) {
        this.minvalue = minvalue;
    }

    public void setMore(String more) {
        this.more = more;
    }

    /**
     * Sets the precision.  <br>
     *
     * @param precision The precision to set <br>
     */
    public void setPrecision(int precision) {
        this.precision = precision;
    }

    /**
     * Sets the precondition.   <br>
     *
     * @param precondition The precondition to set   <br>
     */
    public void setPrecondition(Precondition precondition) {
        this.precondition = precondition;
    }

    /**
     * Sets the quickclick.     <br>
     *
     * @param quickclick The quickclick to set   <br>
     */
    public void setQuickclick(boolean quickclick) {
        this.quickclick = quickclick;
    }

    /**
     * Sets the required.       <br>
     *
     * @param required The required to set   <br>
     */
    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * Sets the requiredMOutOfN.        <br>
     *
     * @param requiredMOutOfN The requiredMOutOfN to set <br>
     */
    public void setRequiredMOutOfN(boolean requiredMOutOfN) {
        this.requiredMOutOfN = requiredMOutOfN;
    }

    public void setScale(int i) {
        this.scale = i;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Sets the textContainsLink.   <br>
     *
     * @param textContainsLink
     */
    public void setTextContainsLink(boolean textContainsLink) {
        this.textContainsLink = textContainsLink;
    }

    public void setType(int i) {
        // BCompositeQuestion sets type 9 here in its list constructor.
        this.type = i;
    }

    /**
     * Sets the updateallowed.  <br>
     *
     * @param updateallowed The updateallowed to set <br>
     */
    public void setUpdateallowed(boolean updateallowed) {
        this.updateallowed = updateallowed;
    }

    public void setUsedforident(boolean b) {
        this.usedforident = b;
    }

    /**
     * Sets the varname.        <br>
     *
     * @param varname The varname to set <br>
     */
    public void setVarname(String varname) {
        this.varname = varname;
    }

    /**
     * Returns the codedAnswers.    <br>
     *
     * @return IBChoiceAnswer[]  <br>
     */
    public IBChoiceAnswer[] getCodedAnswers() {
        return codedAnswers;
    }

    /**
     * Sets the codedAnswers.   <br>
     *
     * @param codedAnswers The codedAnswers to set <br>
     */
    public void setCodedAnswers(IBChoiceAnswer[] codedAnswers) {
        this.codedAnswers = codedAnswers;
    }

    public void setDirectAnswers(IBChoiceAnswer[] directAnswers) {
        this.directAnswers = directAnswers;
    }

    public void setAnswerCodings(int[] answerCodings) {
        this.answerCodings = answerCodings;
    }

    /**
     * Returns the answerCodings.   <br>
     *
     * @return int[] <br>
     */
    public int[] getAnswerCodings() {
        return answerCodings;
    }

    /**
     * Returns the includedAnswers.     <br>
     *
     * @return IBChoiceAnswer[]  <br>
     */
    public IBChoiceAnswer[] getIncludedAnswers() {
        return includedAnswers;
    }

    /**
     * Sets the includedAnswers.    <br>
     *
     * @param includedAnswers The includedAnswers to set <br>
     */
    public void setIncludedAnswers(IBChoiceAnswer[] includedAnswers) {
        this.includedAnswers = includedAnswers;
    }

    /**
     * @see de.dalvorio.mQuest.base.ui.model.IQuestion#getResponse()
     */
    public IResponse getResponse() {
        // Returns the stored IBResponse through its IResponse type. The setter accepts only
        // IBResponse.
        return this.response;
    }

    public void setResponse(IBResponse response) {
        this.response = response;
    }

    /**
     * Getter for message vector.   <br>
     *
     * @return Vector    <br>
     */
    public Vector getMessages() {
        // Returns the internal vector itself, not a copy.
        return this.messages;
    }

    public void addMessage(IMessage message) {
        // Adds to the end of the list. Duplicates are kept.
        this.messages.addElement(message);
    }

    public void deleteMessages() {
        // Clears the vector in place, so any vector previously returned by getMessages is emptied
        // too.
        this.messages.removeAllElements();
    }

    /**
     * Getter for disabledCommands.     <br>
     *
     * @return Hashtable <br>
     */
    public Hashtable getDisabledCommands() {
        return disabledQnCommands;
    }

    public void setDisabledCommands(Hashtable disabledCommands) {
        this.disabledQnCommands = disabledCommands;
    }

    /**
     * Returns the helpImageData.    <br>
     *
     * @return byte[] <br>
     */
    public byte[] getHelpImage() {
        return this.helpImageData;
    }

    public int getPersistId() {
        return this.persistId;
    }

    public boolean hasAttachment() {
        // A null file name and an empty file name both mean there is no attachment.
        return !StringUtil.isNullOrEmptyString(attachmentFile);
    }

    /**
     * @return String
     */
    public String getAttachment() {
        return this.attachmentFile;
    }

    public void setAttachment(String attachmentFile) {
        this.attachmentFile = attachmentFile;
    }

    public String getAutoCompletionFilter() {
        return this.autoCompletionFilter;
    }

    public void setAutoCompletionFilter(String autoCompletionFilter) {
        this.autoCompletionFilter = autoCompletionFilter;
    }

    public boolean isAclEntryRequired() {
        return aclEntryRequired;
    }

    public void setAclEntryRequired(boolean aclEntryRequired) {
        this.aclEntryRequired = aclEntryRequired;
    }

    public int getSurveyElementId() {
        // A question has no separate survey element id. It reuses its question id.
        return getQuestionId();
    }

    public String getElementProperties() {
        return elementProperties;
    }

    public void setElementProperties(String elementProperties) {
        this.elementProperties = elementProperties;
    }

    public int getParentId() {
        // The parent of a question is its chapter, so this is chapterid, which stays -1 until
        // setChapterid is called.
        return this.chapterid;
    }
}
