/*
 * Builds the survey's bottom navigation bar by turning a set of button models into the left, right
 * and centered views of a bar that already exists in the activity's layout. The public initialize
 * methods first make the bar visible. A private builder then picks
 * QuestioningNavigationBarButtonModel instances, either from a fixed set or from the current
 * element's command table plus optional extra buttons, and hands them to buildNavigationBar, which
 * binds icons, labels and click listeners. Each click is forwarded to the held activity by casting
 * it to AbstractQuestionTypeActivity. The static helpers work on the same views later, to
 * recompute centered-button margins or to enable and disable the whole bar.
 */
package de.dalvorio.mQuestSurvey.survey.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.base.views.UI;
import de.dalvorio.mQuestSurvey.custom.AbstractAndroidQningModule;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractMQuestBaseActivity;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractQuestionTypeActivity;
import de.dalvorio.mQuestSurvey.ui.utils.FontUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The navigation bar where you navigate { back, forward, ...} and associated views
 *
 */
public class SurveyNavigationBar {

    /**
     * Host activity used for view lookups, drawables and click forwarding. Every forwarding helper
     * casts it to AbstractQuestionTypeActivity, and the custom module button also casts it to
     * AbstractMQuestBaseActivity, so a different activity type fails with a ClassCastException on
     * click or build.
     */
    private final Activity context;
    /**
     * Optional module; when it is null or inactive, no custom module button is added.
     */
    private final AbstractAndroidQningModule custQningModule;

    public SurveyNavigationBar(final Activity context, final AbstractAndroidQningModule custQningModule) {
        this.context = context;
        this.custQningModule = custQningModule;
    }

    /**
     * Searches the activity's whole view hierarchy, not just the navigation bar.
     */
    private View findViewById(int id) {
        return this.context.findViewById(id);
    }

    private void beforeProcess() {
        ((AbstractQuestionTypeActivity) context).beforeProcess();
    }

    private void processCommand(int commandType) {
        ((AbstractQuestionTypeActivity) context).processCommand(commandType);
    }

    private void processAction(int actionType) {
        ((AbstractQuestionTypeActivity) context).processAction(actionType);
    }

    /**
     * Shows the bar and fills it with the fixed two-button layout used while a composite reaction
     * is pending.
     */
    public void initializePendingCompositeReactionNavBar() {
        View navigationBar = findViewById(R.id.mquest_questioning_navigation_bar);
        navigationBar.setVisibility(View.VISIBLE);

        buildPendingCompositeReactionNavBar(navigationBar);
    }

    /**
     * Unlike the question bar, both buttons here call processAction (codes 11 and 12) rather than
     * processCommand. The centered list stays empty, so buildNavigationBar clears any centered
     * buttons left from an earlier build.
     */
    private void buildPendingCompositeReactionNavBar(View navigationBar) {

        List<QuestioningNavigationBarButtonModel> centeredButtons = new ArrayList<>();

        QuestioningNavigationBarButtonModel leftButtonModel = new QuestioningNavigationBarButtonModel();
        leftButtonModel.setIconResource(R.drawable.baseline_clear_black_36);
        leftButtonModel.setAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processAction(11);
            }
        });
        QuestioningNavigationBarButtonModel rightButtonModel = new QuestioningNavigationBarButtonModel();
        rightButtonModel.setIconResource(R.drawable.baseline_done_black_36);
        rightButtonModel.setAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processAction(12);
            }
        });

        this.buildNavigationBar(navigationBar, leftButtonModel, rightButtonModel, centeredButtons);
    }

    /**
     * Makes the bar visible before filling it, so it also reappears after being hidden.
     */
    public void initializeQuestioningNavigationBar(int elementType, ISurveyElement element) {
        View navigationBar = findViewById(R.id.mquest_questioning_navigation_bar);
        navigationBar.setVisibility(View.VISIBLE);

        buildQuestioningNavigationBar(elementType, navigationBar, element);
    }

    /**
     * Left and right slots hold at most one model each, and a later command entry that targets the
     * same slot replaces the earlier one. Hashtable iteration order does not follow insertion
     * order, so with both codes 1 and 21 present, which right button wins depends on the table's
     * order.
     */
    private void buildQuestioningNavigationBar(int elementType, View navigationBar, ISurveyElement currentElement) {
        Hashtable<Integer, String> commands = currentElement.getCommands();

        QuestioningNavigationBarButtonModel leftButtonModel = null;
        QuestioningNavigationBarButtonModel rightButtonModel = null;
        List<QuestioningNavigationBarButtonModel> centeredButtons = new ArrayList<>();

        // Element type 4 ignores the command table and all extra buttons; both side models stay
        // null, so the bar shows only the single text button from buildCompsiteSummaryNavBar.
        if (elementType == 4) {
            this.buildCompsiteSummaryNavBar(centeredButtons);
            this.buildNavigationBar(navigationBar, leftButtonModel, rightButtonModel, centeredButtons);
            return;
        }

        // A missing command table is treated as empty, so the bar is still rebuilt and the custom
        // module, adopt and data request buttons are still added.
        if (commands == null) {
            commands = new Hashtable<>();
        }

        for (Map.Entry<Integer, String> commandsEntry : commands.entrySet()) {
            if (StringUtil.isNullOrEmptyString(commandsEntry.getValue())) {
                continue;  // Do not add empty commands
            }
            switch (commandsEntry.getKey()) {
                case 1:
                    // Codes 1, 2 and 43 call beforeProcess on the activity before sending their
                    // command; the other codes send their command directly.
                    rightButtonModel = new QuestioningNavigationBarButtonModel();
                    rightButtonModel.setIconResource(R.drawable.selector_button_navigation_bar_next);
                    rightButtonModel.setAction(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            beforeProcess();
                            processCommand(1);
                        }
                    });
                    break;
                case 2:
                    leftButtonModel = new QuestioningNavigationBarButtonModel();
                    leftButtonModel.setIconResource(R.drawable.selector_button_navigation_bar_back);
                    leftButtonModel.setAction(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            beforeProcess();
                            processCommand(2);
                        }
                    });
                    break;
                case 21:
                    // Takes the same right slot as code 1 and also sends command 1, but with a
                    // different icon and without calling beforeProcess.
                    rightButtonModel = new QuestioningNavigationBarButtonModel();
                    rightButtonModel.setIconResource(R.drawable.baseline_done_black_36);
                    rightButtonModel.setAction(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            processCommand(1);
                        }
                    });
                    break;
                case 31:
                    // The command's table value becomes the details text shown next to the label,
                    // and a click sends command 1, not 31.
                    leftButtonModel = new QuestioningNavigationBarButtonModel();
                    leftButtonModel.setIconResource(R.drawable.baseline_subdirectory_arrow_left_black_36);
                    leftButtonModel.setContentDescription("button_return_to_chapter_overview");
                    leftButtonModel.setDetails(commandsEntry.getValue());
                    leftButtonModel.setLabel(I18NTexts.getI18NText("GOTO_CHAPTER"));
                    leftButtonModel.setAction(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            processCommand(1);
                        }
                    });
                    break;
                case 5:
                    QuestioningNavigationBarButtonModel showHelpButtonModel = new QuestioningNavigationBarButtonModel();
                    showHelpButtonModel.setIconResource(R.drawable.selector_button_navigation_bar_show_help);
                    showHelpButtonModel.setAction(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            processCommand(5);
                        }
                    });
                    showHelpButtonModel.setContentDescription("button_show_help");

                    // Help and hint are both inserted at index 0, so they come before any button
                    // appended later; their order relative to each other follows the table's
                    // iteration order.
                    centeredButtons.add(0, showHelpButtonModel);
                    break;
                case 6:
                    QuestioningNavigationBarButtonModel showHintButtonModel = new QuestioningNavigationBarButtonModel();
                    showHintButtonModel.setIconResource(R.drawable.selector_button_navigation_bar_show_hint);
                    showHintButtonModel.setAction(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            processCommand(6);
                        }
                    });
                    showHintButtonModel.setContentDescription("button_show_hint");

                    centeredButtons.add(0, showHintButtonModel);
                    break;
                case 43:
                    leftButtonModel = new QuestioningNavigationBarButtonModel();
                    leftButtonModel.setIconResource(R.drawable.undo);
                    leftButtonModel.setAction(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            beforeProcess();
                            processCommand(43);
                        }
                    });
                    break;
                // Codes not listed above add no button.
                default:
                    continue;
            }
        }

        // Final centered order: the data request button (inserted at index 0) comes first, then
        // help and hint, then the custom module button, then the adopt button (both appended).
        addSurveyDataRequestAction(currentElement, centeredButtons);
        addCustomModuleButtonModel(centeredButtons);
        addAdpoptResultButtonModel(centeredButtons);

        buildNavigationBar(navigationBar, leftButtonModel, rightButtonModel, centeredButtons);
    }

    private void addCustomModuleButtonModel(final List<QuestioningNavigationBarButtonModel> centeredButtons) {
        // The module's isActive check runs on every rebuild, so a module that becomes inactive
        // loses its button on the next rebuild.
        if(this.custQningModule != null && this.custQningModule.isActive()){
            QuestioningNavigationBarButtonModel counterButtonModel = new QuestioningNavigationBarButtonModel();
            int resId = this.custQningModule.getIconId();
            // Zero is never a valid Android resource id, so a module that reports no icon gets the
            // default icon.
            if (resId == 0) {
                resId = R.drawable.selector_button_navigation_bar_count;
            }
            counterButtonModel.setIconResource(resId);
            counterButtonModel.setContentDescription("button_count");
            counterButtonModel.setAction(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((AbstractMQuestBaseActivity) context).showWaitscreen("");
                    custQningModule.setActivity(context);
                    custQningModule.startCommand();
                }
            });
            centeredButtons.add(counterButtonModel);
        }
    }

    private void addAdpoptResultButtonModel(final List<QuestioningNavigationBarButtonModel> centeredButtons) {
        AbstractQuestionTypeActivity activity = (AbstractQuestionTypeActivity) this.context;
        // Whether the button appears depends only on the activity controller's flag; a click sends
        // command 91.
        if (activity.getController().isAdoptResulsEnabled()) {
            QuestioningNavigationBarButtonModel adoptResultButtonModel = new QuestioningNavigationBarButtonModel();
            adoptResultButtonModel.setIconResource(R.drawable.navbar_copy);
            adoptResultButtonModel.setContentDescription("button_adopt");
            adoptResultButtonModel.setAction(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    processCommand(91);
                }
            });
            centeredButtons.add(adoptResultButtonModel);
        }
    }

    private void addSurveyDataRequestAction(ISurveyElement currentElement, List<QuestioningNavigationBarButtonModel> centeredButtons) {
        // Read with a default of false, so an element without this property gets no data request
        // button.
        boolean isSurveyDataRequestAvailable = SurveyModel.getBoolProperty(currentElement, "survey_data_request", false);
        if (!isSurveyDataRequestAvailable) {
            return;
        }

        QuestioningNavigationBarButtonModel showHelpButtonModel = new QuestioningNavigationBarButtonModel();
        showHelpButtonModel.setIconResource(R.drawable.ic_baseline_cloud_download_36);
        showHelpButtonModel.setAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processCommand(102);
            }
        });
        showHelpButtonModel.setContentDescription("button_show_help");

        // Inserted at index 0, and only appends follow it, so when present this is the first
        // centered button.
        centeredButtons.add(0, showHelpButtonModel);
    }

    /**
     * Rebinds every part of the bar on each call. An absent side model makes that button INVISIBLE
     * rather than GONE, so it keeps its layout space.
     */
    private void buildNavigationBar(View navigationBar, QuestioningNavigationBarButtonModel leftButtonModel, QuestioningNavigationBarButtonModel rightButtonModel, List<QuestioningNavigationBarButtonModel> centeredButtons) {
        ImageView leftButton = navigationBar.findViewById(R.id.questioning_navigation_bar_left_button);
        leftButton.setVisibility(leftButtonModel != null ? View.VISIBLE : View.INVISIBLE);
        if (leftButtonModel != null) {
            leftButton.setOnClickListener(leftButtonModel.getAction());
            int resource = leftButtonModel.getIconResource();
            // The raw icon id is wrapped by buttonSelector into a state-dependent drawable, like
            // the centered icons.
            leftButton.setImageDrawable(UI.Companion.getIt().buttonSelector(this.context, resource));

            View labelContainer = navigationBar.findViewById(R.id.questioning_navigation_bar_left_button_label_container);
            // The label container is shown when either the label or the details text is set, and
            // the container and both text views all get the button's action, so tapping the text
            // behaves like tapping the icon.
            if (leftButtonModel.getLabel() != null || leftButtonModel.getDetails() != null) {
                labelContainer.setVisibility(View.VISIBLE);
                labelContainer.setOnClickListener(leftButtonModel.getAction());
                if (leftButtonModel.getLabel() != null) {
                    TextView label = navigationBar.findViewById(R.id.questioning_navigation_bar_left_button_label);
                    label.setText(leftButtonModel.getLabel());
                    label.setOnClickListener(leftButtonModel.getAction());
                }
                if (leftButtonModel.getDetails() != null) {
                    TextView details = navigationBar.findViewById(R.id.questioning_navigation_bar_left_button_details);
                    details.setText(leftButtonModel.getDetails());
                    details.setOnClickListener(leftButtonModel.getAction());
                }
            } else {
                labelContainer.setVisibility(View.GONE);
            }
        } else {
            // A hidden left button still receives the plain back-arrow drawable.
            leftButton.setImageDrawable(this.context.getDrawable(R.drawable.ic_round_arrow_back_ios_32));
        }

        ImageView rightButton = navigationBar.findViewById(R.id.questioning_navigation_bar_right_button);
        rightButton.setVisibility(rightButtonModel != null ? View.VISIBLE : View.INVISIBLE);
        if (rightButtonModel != null) {
            rightButton.setOnClickListener(rightButtonModel.getAction());
            int resource = rightButtonModel.getIconResource();
            rightButton.setImageDrawable(UI.Companion.getIt().buttonSelector(this.context, resource));
        } else {
            rightButton.setImageDrawable(this.context.getDrawable(R.drawable.ic_round_arrow_forward_ios_32));
        }

        LinearLayout buttonContainer = navigationBar.findViewById(R.id.questioning_navigation_bar_centered_buttons_container);
        // Clearing first keeps repeated builds from stacking centered buttons from earlier
        // elements.
        buttonContainer.removeAllViews();

        ImageView button;
        StateListDrawable onClickDrawable;
        TextView labelButton;
        // Each model becomes one view: an icon id other than -42 gives an ImageView, while -42
        // with a non-empty label gives a TextView. A -42 model with an empty or null label adds
        // nothing.
        for (QuestioningNavigationBarButtonModel buttonModel : centeredButtons) {
            int resId = buttonModel.getIconResource();
            // -42 marks a text-only button
            if (resId != -42) {
                onClickDrawable = UI.Companion.getIt().buttonSelector(this.context, resId);
                button = this.getNavigationCenterButton();
                button.setImageDrawable(onClickDrawable);
                button.setOnClickListener(buttonModel.getAction());
                button.setContentDescription(buttonModel.getContentDescription());
                buttonContainer.addView(button);
            } else if (!TextUtils.isEmpty(buttonModel.getLabel())) {
                labelButton = this.getNavigationCenterLabelButton();
                labelButton.setText(buttonModel.getLabel());
                labelButton.setOnClickListener(buttonModel.getAction());
                labelButton.setContentDescription(buttonModel.getContentDescription());
                buttonContainer.addView(labelButton);
            }
        }

    }

    /**
     * Creates a new ImageView for each build, sized to wrap its icon with screen-dependent side
     * margins.
     */
    private ImageView getNavigationCenterButton() {
        ImageView button = new ImageView(this.context);
        button.setLayoutParams(getLayoutParamsForCenteredButton(this.context));
        button.setPadding(1, 1, 1, 1);
        return button;
    }

    /**
     * Text-only button that fills its parent, is centered horizontally and uses the app's font
     * size from FontUtils; setClickable makes the TextView take taps.
     */
    private TextView getNavigationCenterLabelButton() {
        TextView button = new TextView(this.context);
        button.setLayoutParams(getLayoutParamsForSingleButton(this.context));
        button.setPadding(1, 1, 1, 1);
        button.setGravity(Gravity.CENTER_HORIZONTAL);
        FontUtils.applyFontSize(button);
        button.setClickable(true);
        return button;
    }

    private static LayoutParams getLayoutParamsForCenteredButton(Context context) {
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Side margin is one eighteenth of the screen width, with 1 px above and below; on a 1080
        // px wide screen this gives 60 px left and 60 px right.
        int padding = context.getResources().getDisplayMetrics().widthPixels / 18;
        params.setMargins(padding, 1, padding, 1);
        return params;
    }

    /**
     * Uses the same width-based margins as the centered icons, but fills the parent instead of
     * wrapping content.
     */
    private static LayoutParams getLayoutParamsForSingleButton(Context context) {
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        int padding = context.getResources().getDisplayMetrics().widthPixels / 18;
        params.setMargins(padding, 1, padding, 1);
        return params;
    }

    /**
     * Reapplies the centered-button layout parameters, whose margins depend on the screen width.
     * @param context Activity holding the navigation bar, also used to measure the screen width.
     */
    public static void layoutNavigationBar(Activity context) {
        View navbar = context.findViewById(R.id.mquest_questioning_navigation_bar);
        LinearLayout buttonsContainter = navbar.findViewById(R.id.questioning_navigation_bar_centered_buttons_container);
        LayoutParams params = getLayoutParamsForCenteredButton(context);
        // Each child, whatever its type, gets the same freshly computed params instance.
        for(int i=0; i < buttonsContainter.getChildCount(); ++i) {
            View button = buttonsContainter.getChildAt(i);
            button.setLayoutParams(params);
        }
    }

    /**
     * Uses the outer container id for the background color swap, then enables or disables the
     * left, right and every centered child view.
     */
    public static void setNavigationBarEnabled(boolean enabled, Activity context) {
        View navigationBar = context.findViewById(R.id.mquest_questioning_navigation_bar_container);
        navigationBar.setBackgroundColor(context.getColor(enabled ? R.color.questioning_navigation_bar_background : R.color.questioning_navigation_bar_background_disabled));
        navigationBar.findViewById(R.id.questioning_navigation_bar_left_button).setEnabled(enabled);
        navigationBar.findViewById(R.id.questioning_navigation_bar_right_button).setEnabled(enabled);
        LinearLayout buttonsContainer = navigationBar.findViewById(R.id.questioning_navigation_bar_centered_buttons_container);
        for (int i = 0; i < buttonsContainer.getChildCount(); i++) {
            View button = buttonsContainer.getChildAt(i);
            button.setEnabled(enabled);
        }
    }

    /**
     * Builds one text-only button (icon -42) that uses the close-menu label and sends command 14
     * when clicked.
     */
    private void buildCompsiteSummaryNavBar(List<QuestioningNavigationBarButtonModel> items) {
        QuestioningNavigationBarButtonModel showHelpButtonModel = new QuestioningNavigationBarButtonModel();
        showHelpButtonModel.setLabel(I18NTexts.getI18NText("CORE_CLOSE_MENU"));
        showHelpButtonModel.setIconResource(-42);
        showHelpButtonModel.setAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processCommand(14);
            }
        });
        showHelpButtonModel.setContentDescription("exit");
        items.add(0, showHelpButtonModel);
    }
}
