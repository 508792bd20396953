package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.TreeType;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;

import java.util.ArrayList;
import java.util.List;

/**
 * IReplacementSolver implementation for references to the responses of photo and multi photo questions.
 * The reference matcher could contain no or one {@link AnswerReferenceMatcher#second()}. <br>
 * In the first case all photos of the question, if it is a multi photo question, otherwise the unique
 * photo are referenced. <br>
 * In the case a second counter is present in the matcher, a reference to the single photo at that position
 * of the question {@link AnswerReferenceMatcher#first()} is returned.
 *
 */
public class PhotoReferenceResolver implements IReplacementSolver {

  public static final String IMG_REF_URL_PROTOCOL = "img-ref://";
  public static final String MULTI_PHOTO_FILE_INDEX_DELIM = "_";
  private final IBQuestionnaire qnnaire;
  private final IBResult result;
  private final int subContextId;
  private final DependencyInjection di;

  /**
   * @param qnnaire
   * @param result
   * @param subContextId 
   * @param di
   */
  public PhotoReferenceResolver(IBQuestionnaire qnnaire, IBResult result, int subContextId, DependencyInjection di) {
    this.qnnaire = qnnaire;
    this.result = result;
    this.subContextId = subContextId;
    this.di = di;
  }

  /**
   * 
   * @param key
   * @param content
   * @return the replaced string for the given content
   * 
   * @see de.dalvorio.mQuest.base.businesslogic.expressionsolver.IReplacementSolver#solve(java.lang.String, java.lang.String)
   */
  public String solve(String key, String content) {
    // The resulting "???" covers a null matcher, an unsupported question and a missing response.
    AnswerReferenceMatcher matcher = AnswerReferenceMatcher.fromString(content);
    String uri = getMediaFilePath(matcher);
    if (uri == null){
      uri = "???";//TODO: what to show to better indicate failure?
    }
    return uri;
  }

  /**
   * Determines if the given {@link AnswerReferenceMatcher} references a supported question.
   * If so, a reference url to the photo(s) is returned in the form:<br>
   *  <pre>img-ref://questionnaire_id/result_id/question_varname/choiceType/file_index/timestamp</pre>  
   *  For a multi photo question without a second counter, an html img tag is returned for every photo.<br> 
   *   
   * @param matcher the matcher possibly referencing an answer
   * @return the reference url or the img tags, or null on error
   */
  private String getMediaFilePath(AnswerReferenceMatcher matcher) {
    // getReferencedQuestion already returns null for a null matcher, so this lookup may precede
    // the null check.
    IBQuestion question = getReferencedQuestion(matcher);
    if (matcher == null || question == null || !isSupportedQuestion(question)){
      return null;
    }

    String qnnaireId = this.qnnaire.getQuestionnaireId();
    // Results with status 9 are addressed by their server-side id, all others by the local persist
    // id.
    String resultId = this.result.getStatus() == 9 ? String.valueOf(this.result.getServersideGeneratedId()) : String
        .valueOf(this.result.getPersistId());
    // A subContextId of -1 uses the plain varname. Otherwise the media varname is derived for that
    // sub context.
    String mediaVarname = this.subContextId == -1 ? question.getVarname() : this.di.bl().responseValueBL().getMediaVarname(this.qnnaire, this.result, subContextId, question.getVarname());
    int mediaType = question.getChoiceType();
    String baseRef = IMG_REF_URL_PROTOCOL + qnnaireId + "/" + resultId + "/" + mediaVarname + "/" + mediaType + "/";
    
    // multi photo question
    if (mediaType == 30) {
      String responseText = getQuestionResponse(matcher.first());
      if (responseText == null) {
        return null;
      }
      
      if (matcher.second() != null) {
        String fileIndex = getFileIndex(matcher, responseText);
        if (fileIndex == null){
          return null;
        }else{
          // The current time as the last segment makes each resolution produce a different URL.
          return baseRef + fileIndex + "/"  + System.currentTimeMillis();          
        }
      }else{
        String[] fileIndices = getFileIndices(responseText);
        StringBuffer buffer = new StringBuffer();
        //every file index is mapped to original img sort order
        for (int i = 0; i < fileIndices.length; i++) {
          buffer.append("<img src=\"");
          buffer.append(baseRef);
          // For status 9, the 1-based position replaces the stored index. Stored indices "4;7"
          // become 1 and 2.
          buffer.append(this.result.getStatus() == 9 ? i + 1 : fileIndices[i]);
          buffer.append("/");
					buffer.append(System.currentTimeMillis());
          buffer.append("\"/><br>");
          // Every tag ends with a <br>. All but the last get a second one.
          if (i < fileIndices.length - 1){
            buffer.append("<br>");            
          }
        }
        return buffer.toString();
      }
    }else{
      // A single photo always uses file index 0.
      return baseRef + "0/" + System.currentTimeMillis();      
    }
  }

  /**
   * @param matcher
   * @return the {@link IBQuestion} object refrenced by the matcher's first in the questionnaire
   */
  private IBQuestion getReferencedQuestion(AnswerReferenceMatcher matcher){
    return matcher != null ? this.di.dao().questionnaireDao().getQuestion(matcher.first(), this.qnnaire): null;
  }

  /**
   * @param question the question to check
   * @return whether the question is supported by the resolver
   */
  private boolean isSupportedQuestion(IBQuestion question){
    return isPhotoQuestion(question) || isMultiPhotoQuestion(question);
  }
  
  /**
   * @param question the question to check
   * @return whether the question is a photo question
   */
  private boolean isPhotoQuestion(IBQuestion question){
    return question.getType() == 8 && question.getChoiceType() == 13;    
  }
  
  /**
   * @param question the question to check
   * @return whether the question is a multi photo question
   */
  private boolean isMultiPhotoQuestion(IBQuestion question){
    return question.getType() == 8 && question.getChoiceType() == 30;
  }
  
  /**
   * Returns the the file index residing at position second() of the given response text fileIndices delimited by ";"
   * 
   * @param matcher the previously parsed {@link AnswerReferenceMatcher} 
   * @param responseText the actual response text of the question
   * @return the desired image index, or null if there is none at that position 
   */
  private String getFileIndex(AnswerReferenceMatcher matcher, String responseText){
    // Empty segments are kept, so they count as positions. For "3;;5", second 3 gives "5" and
    // second 2 gives null. split drops trailing empty segments.
    String[] fileIndices = responseText.split(";");
    int targetIndexPosition = matcher.second().intValue() - 1;
    if (targetIndexPosition < fileIndices.length && !StringUtil.isNullOrEmptyString(fileIndices[targetIndexPosition])) {
      return fileIndices[targetIndexPosition];
    }
    return null;
  }

  /**
   * @param responseText
   * @return the non empty parts of the responseText splitted by ";"
   */
  private String[] getFileIndices(String responseText){
    // Unlike getFileIndex, empty segments are dropped here, so "3;;5" gives ["3", "5"].
    String[] fileIndices = responseText.split(";");
    List indices = new ArrayList();
    for (String fileIndex : fileIndices) {
      if (!StringUtil.isNullOrEmptyString(fileIndex)){
        indices.add(fileIndex);
      }
    }
    return (String[]) indices.toArray(new String[0]);
  }

  private String getQuestionResponse(int questionId) {
    String toBeReturned = null;
    // Questions outside the result's sequence yield null even if a response exists.
    if (this.di.bl().sequenceBL().isElementInSequence(questionId, TreeType.RESULT, this.result.getResultTree(), this.qnnaire, this.result)) {
      IBResponse response = this.di.bl().sequenceBL().getResponse(questionId, this.result, this.qnnaire);
      if (response != null) {
        toBeReturned = response.getResponseText();
      }
    }
    return toBeReturned;
  }
}
