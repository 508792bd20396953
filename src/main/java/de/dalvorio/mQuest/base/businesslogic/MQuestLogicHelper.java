/*
 * Provides static helpers for the questioning logic: deriving a ten-digit code from an integer id,
 * finding a question id by its variable name, testing whether a string parses as a number, and
 * picking one of a fixed set of sample sentences at random. None keeps state beyond the shared
 * logger, and the first two log failures instead of throwing.
 */
package de.dalvorio.mQuest.base.businesslogic;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;

public class MQuestLogicHelper
{
  private static IMQuestLoggingAdaptor cat =
    AbstractLoggingAdaptorFactory.getLoggingAdaptor("de.dalvorio.mQuest.base.businesslogic.MQuestLogicHelper");
  
  
  /**
   * Worked example: id 1 gives 61803, still 61803 after % 100000, 61804 after the increment and
   * 6944181998409736 after the multiplication; the digits at positions 1 to 10 give 9441819984.
   * Because of the negation, -1 and 1 yield the same code.
   */
  public static String calculatePUK(int id)
  {
    String puk = "1123581321";
    
    try
    { 
      String ident = String.valueOf(id);
      
      int integer = Integer.parseInt(ident);
      if (integer < 0)
        integer = - integer;

      // For a non-negative value, the modulo and increment keep pufl between 1 and 100000, so the
      // product has 12 to 17 digits, fits in a long and leaves eleven characters for substring(1,
      // 11).
      long pufl = integer * 61803L;
      pufl = pufl % 100000L;
      pufl++;
      pufl = pufl * 112358132134L;

      ident = Long.toString(pufl);
      puk = ident.substring(1, 11);
    }
    catch (Exception e)
    { 
      cat.error("calculatePUK(): error in creating puk.", e);
    }
    
    return puk;
  }
   
  public static int getQnIdOutOfVarname(IBQuestionnaire questionnaire, String var, IQuestionnaireDAO qnnaireDAO)
  {
    // Stays -1 for a null or empty name, a questionnaire without ids, no matching question, or an
    // exception before a match, which is logged.
    int ret = -1;
    
    if (var == null || "".equals(var))
      return ret;
    
    try {
      int count = 0, currentQID = -1;
      IBQuestion question = null;
      int[] qIDs = questionnaire.getQuestionIdList();
      if (qIDs != null) {
        count = qIDs.length;
        for (int i = 0; i < count; i++) {
          currentQID = qIDs[i];
          // Ids are loaded through the DAO in list order and the first question whose varname
          // equals var wins; a question with a null varname throws and ends the search with -1.
          question = qnnaireDAO.getQuestion(currentQID, questionnaire);
          if (question != null)
            if (question.getVarname().equals(var)) {
              ret = currentQID;
              break;
            }  
        }
      }
    } catch (Exception e) {
      cat.error(e);
    }   

    return ret;
  }  
  
  public static boolean isStringNumeric(String str)
  {
    if (str == null)
      return false;
    
    try {
      // Double.valueOf also accepts forms such as "NaN", "Infinity", "1e3" and surrounding
      // whitespace, so all of these count as numeric.
      Double.valueOf(str);
    }
    catch(NumberFormatException e) {
      return false;
    }
    
    return true;
  }
  
  public static String getDummyNmeaString() {
    final String[] nmeaSentences = {
        "$GPGGA,094425,5251.7610,N,01339.7065,E,1,08,10.50,100.20,M,0.00,M,,*7C",
        "$GPGGA,153219,4813.9127,N,01158.0186,E,1,07,15.00,503.20,M,0.00,M,,*79",
        "$GPGGA,160209,5094.1228,N,00695.6792,E,1,05,52.50,98.80,M,0.00,M,,*41",
        "$GPGGA,115610,4886.4879,N,00234.2872,E,1,09,78.00,30.20,M,0.00,M,,*4D",
        "$GPGGA,160209,4576.7299,N,00483.4329,E,1,08,22.50,164.60,M,0.00,M,,*70",
        "$GPGGA,083045,5151.0224,N,00017.2348,W,1,06,20.25,50.89,M,0.00,M,,*52",
        "$GPGGA,101112,4189.5466,N,01248.2324,E,1,09,30.75,30.65,M,0.00,M,,*45",
        "$GPGGA,153219,4075.2158,N,07399.9529,W,1,11,40.50,10.20,M,0.00,M,,*54",
        "$GPGGA,180001,3406.1076,N,11820.8642,W,1,05,25.50,30.65,M,0.00,M,,*5C",
        "$GPGGA,123000,3568.9488,N,13969.1706,E,1,10,9.00,35.98,M,0.00,M,,*7C",
        "$GPGGA,065940,3122.3103,N,12147.1646,E,1,06,16.50,40.98,M,0.00,M,,*4A",
        "$GPGGA,081634,3990.5074,N,11640.0275,E,1,08,22.50,60.30,M,0.00,M,,*45",
        "$GPGGA,105646,4041.7872,N,00370.9441,W,1,08,29.25,668.65,M,0.00,M,,*68"
      };
    // Math.random() is below 1, so the index runs from 0 to 12 over the thirteen sentences.
    int arrIndex = (int)(Math.random()*nmeaSentences.length) ;
    return nmeaSentences[arrIndex];
  }
  
 
}
