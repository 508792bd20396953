package de.dalvorio.mQuestSurvey.survey.attachment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.mese.types.MediaType;
import de.dalvorio.mQuestSurvey._mq.ui.generic.ImageWebviewActivity;
import de.dalvorio.mQuestSurvey._mq.ui.survey.HelpAndHintActivity;
import de.dalvorio.mQuestSurvey._mq.ui.survey.ProjectDescriptionActivity;
import de.dalvorio.mQuestSurvey._mq.ui.survey.SurveyNotesActivity;
import de.dalvorio.mQuestSurvey._mq.ui.survey.language.SurveyLanguageSelectActivity;
import de.dalvorio.mQuestSurvey._mq.ui.survey.navigation.NavigationSelect;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.survey.text.SurveyText;
import de.dalvorio.mQuestSurvey.ui.commands.ShowProjectDataCommand;
import de.dalvorio.mQuestSurvey.ui.controller.IQuestionTypeController;
import de.dalvorio.mQuestSurvey.ui.controller.MediaAttachmentController;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

import java.io.File;

/**
 * New fullscreen stuff here
 */
public class SurveyViewControl {


    private static SurveyViewControl instance;



    /**
     * Private so that instance() is the only way to get an instance.
     */
    private SurveyViewControl() {
        super();
    }


    /**
     * Lazily created shared instance. Holds no state; every method starts an activity or dialog on
     * the activity it is given.
     */
    public static SurveyViewControl instance() {
        if (instance == null) {
            instance = new SurveyViewControl();
        }

        return instance;
    }




    private void toast(String message, Activity activity) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }


    private String i18n(String template) {
        return I18NTexts.getI18NText(template);
    }





    /**
     * Presents hint for the current question
     *
     * @param hintText the hint text
     * @param control the question type handler
     * @param context the context to resume after fs presentation
     */
    public void presentHint(String hintText, IQuestionTypeController control, Activity context) {

        // Without a controller there is no task id or questionnaire name to resolve image
        // references, so only a toast is shown.
        if (control == null) {
            toast("Cannot load hint", context);
            return;
        }

        String taskID = control.getTaskId();
        String qnnaireName = control.getQnnaireName();
        // Image references in the hint are processed with the task id, questionnaire name and data
        // set status before the text is handed to the activity.
        String processedHelpText = SurveyText.prepareImageReferences(context, hintText, taskID, qnnaireName, control.getDataSetStatus());
        Intent intent = new Intent(context, HelpAndHintActivity.class);
        intent.putExtra("screen-title", i18n("QUESTIONING_HINT_ALERT_TITLE"));
        intent.putExtra("text", processedHelpText);
        intent.putExtra("questionnaire-name", qnnaireName);
        context.startActivityForResult(intent, 99);
    }




    /**
     *
     * Presents help for the current question. If the help text points to a resource file,
     * the resource is displayed embedded. If the text looks more like html, the text
     * is displayed as a fullscreen information.
     *
     * If no help is available, nothing is presented.
     *
     * @param q the question
     * @param control the question type controller
     * @param context the parent activity
     */
    public void presentHelp(ISurveyElement q, IQuestionTypeController control, Activity context) {

        // q must be non-null and implement both IQuestion and IBQuestion, or these casts throw.
        // The resource and PDF branches also need a non-null control.
        String questionHelp = ((IQuestion) q).getHelp();
        String attachment = ((IBQuestion)q).getAttachment();

        // Precedence: a help text naming a resource wins over a PDF attachment, and the fullscreen
        // help text is used only when neither applies.
        if (SurveyModel.helpTextIsResource(q)) {
            if (SurveyModel.isExternalHelpResource(q)) {

                // Without external storage only a toast is shown and no help is presented.
                if (!FilePersistence.isExternalStorageAvailable()) {
                    toast("Cannot access device storage!", context);
                }
                else {
                    final File root = FilePersistence.getExternalStorageRoot();
                    // Both the project root and the reference are rewritten from "/" to
                    // File.separator. A help text of "help/map.png" then resolves to
                    // root/<prjRoot>/help/map.png.
                    String prjRoot = SurveyModel.externalResourceRoot(control.getQuestionnaire(), "Documents").replaceAll("/", File.separator);
                    String refPath = questionHelp.replaceAll("/", File.separator);

                    char fs = File.separatorChar;
                    String resourcePath = prjRoot + fs + refPath;
                    File resource = new File(root, resourcePath);

                    presentHelpResource(resource, q.getHeader(), context);
                }
            }
            else {
                // Non-external resources are looked up among the attachments of the current task
                // and questionnaire.
                File ref = MediaAttachmentController.getAttachmentFile(questionHelp, control.getTaskId(), control.getQnnaireName());
                presentHelpResource(ref, q.getHeader(), context);
            }
        }
        else if (MediaType.isPdfFile(attachment)) {
            File pdfFile = MediaAttachmentController.getAttachmentFile(attachment, control.getTaskId(), control.getQnnaireName());
            AttachmentController.getInstance().presentPdf(pdfFile, context);
        }
        else {
            presentHelpFullscreen(q, control, context);
        }
    }





    /**
     * Called to present a help resource to the user
     *
     * @param resource the resource to present
     * @param questionTitle the question title
     * @param context the activity to present in
     */
    private void presentHelpResource(File resource, String questionTitle, Activity context) {

        FilePersistence fps = new FilePersistence();

        // A missing file toasts its name and stops before the type lookup.
        if (!resource.exists()) {
            toast("Cannot find file: " + resource.getName(), context);
            return;
        }

        short fileType = fps.getFileType(resource);

        // Only images and PDFs can be shown; every other type ends in a toast.
        switch(fileType) {
            case 102: {
                // image, present full screen
                Intent intent = new Intent(context, ImageWebviewActivity.class);
                intent.putExtra("screen-title", questionTitle);
                intent.putExtra("image-uri", Uri.fromFile(resource));
                intent.putExtra("optimal-zoom", true);
                context.startActivity(intent);
                break;
            }
            case 104: {
                // PDF
                AttachmentController.getInstance().presentPdf(resource, context);
                break;
            }
            default: {
                toast("File type not supported!", context);
                break;
            }
        }
    }






    private void presentHelpFullscreen(ISurveyElement q,  IQuestionTypeController control, Activity context) {

        // Guards only this path. presentHelp has already dereferenced q before calling here.
        if (control == null || q == null) {
            toast("Cannot load help", context);
            return;
        }

        String taskID = control.getTaskId();
        String qnnaireName = control.getQnnaireName();
        IBQuestion bq = (IBQuestion) q;
        String questionHelp = bq.getHelp();
        long imageid = bq.getHelpImageId();
        String processedHelpText = SurveyText.prepareImageReferences(context, questionHelp, taskID, qnnaireName, control.getDataSetStatus());
        Intent intent = new Intent(context, HelpAndHintActivity.class);
        intent.putExtra("screen-title", i18n("QUESTIONING_HELP_ALERT_TITLE"));
        intent.putExtra("text", processedHelpText);
        intent.putExtra("questionnaire-name", qnnaireName);
        intent.putExtra("legacy-image-data", imageid);
        // Uses request code 98 while hints use 99, so the two results can be told apart in
        // onActivityResult.
        context.startActivityForResult(intent, 98);
    }





    /**
     * Presents the project data as either a dialog or a fullscreen activity.
     *
     * @param control the presenting control type controller
     * @param activity the presenting activity
     */
    public void presentProjectData(final IQuestionTypeController control, final Activity activity) {

        // control must be non-null here. It is dereferenced before the null check in
        // presentFullScreenProjectDescription.
        final IQuestionnaire qn = control.getQuestionnaire();

        if (SurveyModel.isFullScreenProjectDescription(qn)) {
            presentFullScreenProjectDescription(control, qn, activity);
        }
        else {
            // The dialog opened from here is always cancelable.
            presentProjectDataDialog(qn, activity, true);
        }
    }




    private void presentFullScreenProjectDescription(IQuestionTypeController control, IQuestionnaire qn, Activity context) {

        if (qn == null || control == null) {
            toast("Cannot load description", context);
            return;
        }

        // project data goes fullscreen
        String title = i18n("QUESTIONING_PRJDATA_TITLE");
        // Expressions are replaced first, so image reference processing sees the final text.
        String detailsText = control.getReplacedExpressionText(qn.getQuestionnairedesc());

        String taskID = control.getTaskId();
        // The questionnaire id is what is passed on as the name here, not
        // control.getQnnaireName().
        String qnnaireName = qn.getQuestionnaireId();
        String processedText = SurveyText.prepareImageReferences(context, detailsText, taskID , qnnaireName, control.getDataSetStatus());
        Intent intent = new Intent(context, ProjectDescriptionActivity.class);
        intent.putExtra("screen-title", title);
        intent.putExtra("description-text", processedText);
        intent.putExtra("questionnaire-name", qnnaireName);
        context.startActivity(intent);
    }





    /**
     * Presents project data dialog modally
     *
     * @param qn the current questionnaire
     * @param parent the parent activity
     * @param cancelable true, iff the dialog shall be closable
     */
    public void presentProjectDataDialog(IQuestionnaire qn, Activity parent, boolean cancelable) {
        ShowProjectDataCommand cmd = new ShowProjectDataCommand(parent, qn, cancelable);
        cmd.startCommand();
    }





    /**
     * Presents survey notes as fullscreen
     *
     * @param control the current question type controller
     * @param context the presenting activity
     */
    public void presentSurveyNotes(final IQuestionTypeController control, Activity context) {

        IQuestionnaire qn = control.getQuestionnaire();
        String content = getSurveyNotesText(control, qn);
        String title = SurveyModel.getSurveyNotesLabel(qn);

        // fullscreen notes text
        Intent intent = new Intent(context, SurveyNotesActivity.class);
        intent.putExtra("screen-title", title);
        intent.putExtra("notes-text", content);
        context.startActivityForResult(intent, 218);

    }


    private String getSurveyNotesText(IQuestionTypeController control, IQuestionnaire qn) {

        String surveyNotesVariable = SurveyModel.surveyNotesVariable(qn);
        try {
            // An IllegalArgumentException from this lookup chain is swallowed and the notes open
            // empty.
            return control.getResponse(control.getQuestionVariable(surveyNotesVariable).getQuestionId()).getResponseText();
        } catch (IllegalArgumentException ignore) {
            // nothing to do
        }

        // Empty string, so the notes activity always receives non-null text.
        return "";
    }






    /**
     * Presents the current survey language choice
     *
     * @param control the presenting question type controller
     * @param context the presenting activity
     */
    public void presentSurveyLanguageSelect(IQuestionTypeController control, Activity context) {

        IQuestionnaire q = control.getQuestionnaire();

        String[] localeCodes = q.getLanguages();
        String selectedLanguage = q.getCurrentLanguage();
        IMQuestPropertiesDAO mQuestPropertiesDAO = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();
        // Tells the selection activity whether the chosen language should become the default
        // survey language.
        boolean useAlwaysAsDefault = mQuestPropertiesDAO.getBoolean(MQuestConfigurationKeys.USE_SELECTED_LANG_IN_SURVEY_AS_DEFAULT_SURVEY_LANG, true, true);
        // The stored questionnaire language is passed separately from the questionnaire's current
        // language, so both reach the activity.
        String defaultLanguage = mQuestPropertiesDAO.getQnnaireLanguage();

        Intent selectLangIntent = new Intent(context, SurveyLanguageSelectActivity.class);
        selectLangIntent.putExtra("AVAILABLE_LANGUAGE_CODES", localeCodes);
        selectLangIntent.putExtra("SELECTED_LANGUAGE_CODE", selectedLanguage);
        selectLangIntent.putExtra("USE_SELECTED_LANGUAGE_AS_DEFAULT", useAlwaysAsDefault);
        selectLangIntent.putExtra("DEFAULT_LANGUAGE", defaultLanguage);
        context.startActivityForResult(selectLangIntent, 219);
    }






    /**
     * Presents the navigation list modally
     *
     * @param _activity the presenting activity
     */
    public void presentNavigation(Activity _activity) {
        Intent navigateOverviewIntent = new Intent(_activity, NavigationSelect.class);
        _activity.startActivityForResult(navigateOverviewIntent, 999);
    }

}
