/*
 * Declares read-only accessors for a questionnaire: its id, password, timestamps, languages, text
 * and localization tables, global variables, type, upload URL, version, UUID and question ids.
 */
package de.dalvorio.mQuest.base.ui.model;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Because this extends Serializable, implementations can be written with Java serialization, as
 * long as their non-transient fields are serializable as well.
 */
public interface IQuestionnaire extends Serializable {

    String getQuestionnaireId();
    
    String getPassword();
    
    long getLastSaved();
    
    String[] getLanguages();
    
    String getCurrentLanguage();
    
    long getCreated();
    
    String getQuestionnairedesc();
    
    String getElementproperties();
    
    Hashtable getTextproperties();
    
    Hashtable getLocalizations();
    
    String[] getGlobalvars();
    
    int getType();
    
    public boolean isKeepCanceledResult();
    
    public String getQuestionDefaultHeader();
    
    public String getUploadurl();
    
    public String getProperty(String propName);
    
    public int getVersion();
    
    public String getUuid();
    
    public int[] getQuestionIdList();
}
