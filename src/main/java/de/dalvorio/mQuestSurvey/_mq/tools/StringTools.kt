/*
 * Builds a code of codeLength random letters a to z; a zero or negative length yields an empty
 * string.
 */
package de.dalvorio.mQuestSurvey._mq.tools

class StringTools
{

    companion object
    {
        fun randomLowerCaseCode(codeLength: Int) : String
        {
            val chars: CharRange = 'a'..'z'

            var code = ""
            for (i in 0 until codeLength)
                code += chars.random()
            return code
        }
    }

}
