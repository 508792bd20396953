/*
 * Question made up of sub-questions, kept in one Vector together with action events and a compare
 * model. Callers read the sub-questions either all at once or with hidden ones filtered out
 * through ElementPropertiesReader, and the no-argument list getter filters. The list constructor
 * sets the composite type, while the no-argument constructor leaves the type and list unset.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.ui.model.ICompositeQuestion;
import de.dalvorio.mQuest.mese.types.CompositeCompareModel;

import java.util.Enumeration;
import java.util.Vector;

public class BCompositeQuestion
        extends BQuestion
        implements ICompositeQuestion {

    private static final long serialVersionUID = 1L;

    private Vector compositeQnList = null;
    private Vector actionEvents = null;
    private CompositeCompareModel compareModel;

    public BCompositeQuestion(Vector compositeQuestionList) {
        // 9: composite question type
        setType(9);
        setCompositeQnList(compositeQuestionList);
    }

    public BCompositeQuestion() {
        super();
    }

    /**
     * @param includeHiddenQns true -> return list also with 'hidden' questions
     * @return Vector that contains all the questions in this composite question
     * @see ICompositeQuestion#getCompositeQnList(boolean)
     */
    public Vector getCompositeQnList(boolean includeHiddenQns) {
        if (includeHiddenQns) {
            // Hands back the stored Vector itself, so changes through it alter this question's
            // list.
            return compositeQnList;
        } else {
            // Builds a fresh Vector of non-hidden sub-questions in the stored order; needs a
            // non-null list, which the no-argument constructor does not set.
            Vector vQns = new Vector();
            Enumeration enu = compositeQnList.elements();
            while (enu.hasMoreElements()) {
                // Each element is cast to IBQuestion, so the list must hold only questions.
                IBQuestion q = (IBQuestion) enu.nextElement();
                if (!ElementPropertiesReader.isHiddenUiQuestion(q, null)) {
                    vQns.addElement(q);
                }
            }
            return vQns;
        }
    }

    public Vector getCompositeQnList() {
        return getCompositeQnList(false);
    }

    public void setCompositeQnList(Vector vList) {
        compositeQnList = vList;
    }

    public Vector getCompositeQnListWithHiddens() {
        return (getCompositeQnList(true));
    }

    /**
     * Writes the same field as setCompositeQnList; there is no separate list with hidden
     * questions.
     */
    public void setCompositeQnListWithHiddens(Vector vList) {
        compositeQnList = vList;
    }

    /*
     * @return Vector with actionevents on this composite question's subquestions
     * @see ICompositeQuestion#getActionEvents()
     */
    public Vector getActionEvents() {
        return actionEvents;
    }

    public void setActionEvents(Vector actionEvents) {
        this.actionEvents = actionEvents;
    }

    /*
     * @return the compare model of this composite question
     * @see ICompositeQuestion#getCompositeCompareModel()
     */
    public CompositeCompareModel getCompositeCompareModel() {
        return compareModel;
    }

    public void setCompositeCompareModel(CompositeCompareModel compareModel) {
        this.compareModel = compareModel;
    }
}
