/*
 * Integer action ids for the about and settings actions.
 */
package de.dalvorio.mQuestSurvey._mq.tools;

public interface ActionId {

    int ABOUT = 101;
    int SETTINGS = 102;

}
