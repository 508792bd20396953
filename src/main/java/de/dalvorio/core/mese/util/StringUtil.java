package de.dalvorio.core.mese.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This class offers some useful methods for String manipulation.
 */
public abstract class StringUtil
{
	/**
	 * string2Hashtable splits entries on this character. hashtable2String writes "; ", and
	 * string2Hashtable trims the space away. Keys or values that contain ';' do not survive a
	 * round trip.
	 */
	protected static final char HASHTABLE_DELIM = ';';
	protected static final char KEY_VALUE_DELIM = '=';
	
	
	
	/**
	 * Wraps a string in an XML element construct.
	 * 
	 * @param 	elementName - the name of the element that should wrap the string
	 * @param 	str	- the string that should be wrapped
	 * @return	the wrapped string
	 */
	
	public static String wrapWithElement(String elementName, String str)
	{
		if(str==null)
			str = "";
		if(elementName==null)
			elementName = "";
			
		// str is inserted as is, without XML escaping.
		return "<"+elementName+">"+str+"</"+elementName+">";
	}
	
	/**
	 * Wraps a long value in quotation marks.
	 * 
	 * @param 	original - the long variable to be wrapped
	 * @return 	the long variable wrapped with "'s
	 */
	 
	public static String wrapWithQuotationMarks(long original)
	{
	    return "\""+original+"\"";
	}
	
	/**
	 * Wraps a string in quotation marks.
	 * 
	 * @param 	original - the string to be wrapped
	 * @return 	the string wrapped with "'s
	 */
	
	public static String wrapWithQuotationMarks(String original)
	{
		if(original==null)
			original = "";
		
	    // Quotes inside original are not escaped.
	    return "\""+original+"\"";
	}
	
	/**
	 * Turns a Hashtable into a displayable String.
	 * Iterates the hashtable keys and appends key, delimiter and value.
	 * Example: Hashtable<br>
	 *   a -> b<br>
	 *   c -> d<br>
	 *   e -> f
	 * will result in a string: a=b; c=d; e=f
	 * The hashtable should contain primitives or strings.
	 * 
	 * @param 	ht - the hashtable to be dumped
	 * @return 	the hashtable turned to a string
	 */
	 
	public static String hashtable2String(Hashtable ht)
	{
		StringBuffer sb = new StringBuffer("");
		if (ht != null)
		{
			// Entry order follows the Hashtable enumeration, not insertion order.
			Enumeration e = ht.keys();
			while (e.hasMoreElements())
			{
				Object key = e.nextElement();
				sb.append(key);
				sb.append(KEY_VALUE_DELIM);
				sb.append(ht.get(key)); // uses toString() method.
				if (e.hasMoreElements())
					sb.append("; ");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Turns the string from {@link #hashtable2String(Hashtable ht)} back into a Hashtable.
	 * 
	 * @param 	htString - the string to be turned into a Hashtable
	 * @return 	the resulting Hashtable
	 */
	 
	public static Hashtable string2Hashtable(String htString)
	{
		Hashtable ht       = new Hashtable();
		// string2Vector returns null for null or empty input, which leaves the Hashtable empty.
		Vector	  htVector = string2Vector(htString, HASHTABLE_DELIM);
		
		if(htVector!=null)
		{
			for(int i=0; i<htVector.size(); i++)
			{
				String hStr = (String) htVector.elementAt(i);
				
				// Entries without '=' are skipped. The split is at the first '=', so a value may
				// itself contain '='. Both sides are trimmed, and a repeated key keeps its last
				// value.
				if(hStr.indexOf(KEY_VALUE_DELIM)>=0)
					ht.put(hStr.substring(0, hStr.indexOf(KEY_VALUE_DELIM)).trim(),
					 	   hStr.substring(hStr.indexOf(KEY_VALUE_DELIM)+1, hStr.length()).trim());
			}
		}
		
		return ht;
	}
	
	/**
	 * Turns a Vector into a String representation.
	 * The delim String is added between the vectors elements except for the last one.
	 * 
	 * @param 	v - the Vector to be turned into a String
	 * @param 	delim - the delimiter
	 * @return 	the Vector turned into a String
	 */
	
	public static String vector2String(Vector v, String delim)
	{
		StringBuffer sb = new StringBuffer("");
		if (v != null)
		{
		   // A null Vector gives "". Elements are appended through String.valueOf, so a null
		   // element prints as "null".
		   for(int i=0; i<v.size(); i++)
		      if(i>0)
		         sb.append(delim).append(v.elementAt(i));
		      else
		         sb.append(v.elementAt(i));
		}
		return sb.toString();
	}
	 
	/**
	 * This method turns a string with tokens delimited by delim into a Vector.
	 * The object representation of the tokens are java.lang.String.
	 * 
	 * @param 	str - the string to be turned into a vector
	 * @param 	delim - the delimiter between the tokens
	 * @return 	a Vector representing the string
	 */
	 
    public static Vector string2Vector(String str, char delim)
    {
        Vector string2VectorResult = null;
        
        // Null or empty input returns null rather than an empty Vector.
        if ((str != null) && (str.length() != 0))
        {
            Vector temp = new Vector();
            int begin = 0;
            do
            {
                int index = str.indexOf(delim, begin);
                
                if (index != -1) 
                {
                    temp.addElement(str.substring(begin, index));
                    begin = index + 1;
                }
                else 
                {
                    // No delimiter follows begin, so lastIndexOf(delim) + 1 equals begin and this
                    // takes the rest of the string, possibly empty: "a;;b;" with ';' gives [a, "",
                    // b, ""].
                    temp.addElement(str.substring(str.lastIndexOf(delim) + 1));
                    // With no delimiter left, begin becomes -1 + 1 = 0, which ends the do-while.
                    begin = index + 1;
                }
                
            } while (begin != 0);
            
            temp.trimToSize();
           
            if ((temp.size() != 1) || !temp.elementAt(0).equals(""))
            {
            	string2VectorResult = temp;
            }
        }
        
        return string2VectorResult;
    }

	/**
	 * Turns an array of integers into a String.
	 * The array is separated by an "; ".
	 * 
	 * @param 	a - the array to be turned into a String
	 * @return 	the array as a String
	 */
	
	public static String array2String(int[] a)
	{
		return array2String(a, "; ");
	}
	
	/**
	 * Turns an array of integers into a String.
	 * The array is separated by the parameter delim.
	 * 
	 * @param 	a - the array to be turned into a String
	 * @return 	the array as a String
	 */
	 
	public static String array2String(int[] a, String delim)
	{
		StringBuffer sb = new StringBuffer("");
		if(a!=null)
		{
			for(int i=0; i<a.length; i++)
				if(i>0)
					sb.append(delim).append(a[i]);
				else
					sb.append(a[i]);		
		}
		return sb.toString();
	}
	
	 
	
	/**
	 * Turns an array of Objects into a String.
	 * The array is separated by an "; ".
	 * 
	 * @param 	a - the array to be turned into a String
	 * @return 	the array as a String
	 */
	 
	public static String array2String(Object[] a)
	{
		return array2String(a, "; ");
	}
	
	/**
	 * Turns an array of Objects into a String.
	 * The array is separated by the parameter delim.
	 * 
	 * @param 	a - the array to be turned into a String
	 * @param 	delim - the string the excerpts should be separated by
	 * @return 	the array as a String
	 */
	 
	public static String array2String(Object[] a, String delim)
	{
		StringBuffer sb = new StringBuffer("");
		if(a!=null)
		{
			for(int i=0; i<a.length; i++)
				if(i>0)
					sb.append(delim).append(a[i]);
				else
					sb.append(a[i]);		
		}

		return sb.toString();
	}
	
	/** Returns an empty String, if str == null, otherwise str.*/
	 
	public static String getEmptyStringIfNull(String str)
	{
		return (str == null) ? "" : str;
	}
	
	/** Returns true if the String is null or of length 0, else false. */
	
	public static boolean isNullOrEmptyString(String str)
	{
		return ((str == null) || (str.length() == 0));
	}
	
	/**
	 * Creates a leading digit String.
	 * Function example: i = 1234, length = 8 -> 00001234
	 * 
	 * @param 	i - the integer to convert to a string
	 * @param 	length - the resulting string length
	 * @return 	the digit string
	 */
	
	public static String fillUpWithLeadingZeros(int i, int length)
	{
	    StringBuffer sb = new StringBuffer("");
	    
	    // The sign counts toward length and the zeros go in front of it: i = -5, length = 4 gives
	    // "00-5". Longer numbers are never truncated.
	    String s = Integer.toString(i);
	    if(s.length()<length)
	        for(int j=0; j<length-s.length(); j++)
	            sb.append('0');

	    return sb.append(s).toString();
	}
	
	/**
	 * Checks a string for containing only asterisks.
	 * 
	 * @param 	s - the string to be checked
	 * @return 	true, if the string consists of only asterisks, else false
	 */

	public static boolean isAsterisksOnly(String s)
	{
		boolean isAsterisksOnly = true;
		
		// Null or empty input returns false.
		if ((s != null) && (s.length() != 0))
		{
			for (int i=0; i<s.length(); i++)
			{
				if (s.charAt(i) != '*') 
				{
					isAsterisksOnly = false;
					break;
				}
			}
		}
		else
			isAsterisksOnly = false;
		
		return isAsterisksOnly;
	}
	
	/**
	 * Checks a string for whether it contains an asterisk.
	 * 
	 * @param s - the string to be checked
	 * @return  true, if the string contains asterisks, else false
	 */
	
	public static boolean containsAsterisks(String s)
	{
		return ((s != null) && (s.length() != 0) && (s.indexOf('*') != -1));
	}
	
	/**
	 * Checks a string for containing only digits or letters.
	 * 
	 * @param 	s - the string to be checked
	 * @return 	true, if the string consists of only digits or letters, else false
	 */
	 
	public static boolean isDigitsAndLettersOnly(String s)
	{
		boolean isDigitsOrLettersOnly = true;

		// Null or empty input returns false.
		if ((s != null) && (s.length() != 0))
			
		{
			// Bytes come from the platform default charset. With an ASCII-compatible charset, any
			// non-ASCII character yields bytes outside the ranges below, so "ä" gives false.
			byte sAsBytes[] = s.getBytes();
					
			for (int i=0; i<sAsBytes.length; i++)
			{
				int c = sAsBytes[i];
				
				// The ranges are ASCII codes: 48-57 for '0'-'9', 65-90 for 'A'-'Z', 97-122 for
				// 'a'-'z'.
				if (!((c > 47) && (c < 58)) && // digits
				    !((c > 64) && (c < 91)) && // capital letters
					!((c > 96) && (c < 123))) // lowercase letters
				{
					isDigitsOrLettersOnly = false;
					break;
				}
			}
		}
		else
		    isDigitsOrLettersOnly = false;
						
		return isDigitsOrLettersOnly;
	}
	
	
	/**
	 * Checks a String whether it contains whitespaces (newline, CR, TAB, FormFeed or SPACE).
	 * 
	 * @param 	s - the string to be checked
	 * @return 	true, if at least one whitespace character has been found, else false
	 */
	
	public static boolean containsWhitespace(String s)
	{
		boolean containsWhitespace 	 = false;
		// Only these five characters count. Other whitespace, such as vertical tab or Unicode
		// spaces, is not detected.
		char	whiteSpaceSet[] 	 = {'\n', '\r', '\t', '\f', ' '};
		
		if (s != null)
		{
			for (int i=0; i<whiteSpaceSet.length; i++)
				if (s.indexOf(whiteSpaceSet[i]) != -1)
				{
					containsWhitespace = true;
				     break;
				}
		}
		
		return containsWhitespace;
	}
	
	/**
	 * Sorts an array of Strings ascending or descending.
	 * 
	 * @param 	s - the array of Strings to be sorted
	 * @param 	ascending - if this boolean is set, the array of Strings is sorted ascending, else descending
	 * @param 	ignoreCase - if this is set, the sorting ignores character case
	 * @return 	the sorted array of Strings
	 */
	
	public static String[] sortStrings(String s[], boolean ascending, boolean ignoreCase)
	{
		String sortedStrings[] = null;
		int length;
		
		if (s != null)
		{
			length         = s.length;
			sortedStrings  = new String[length];

			// Sorting works on a copy, so the caller's array stays unchanged.
			System.arraycopy(s, 0, sortedStrings, 0, s.length);
			
			// Insertion sort by adjacent swaps: pass i moves element i+1 down into the sorted
			// prefix. Only strict comparisons swap, so equal strings keep their input order. The
			// cost is O(n^2).
			for (int i=0; i<length-1; i++)
				for (int j=i; j>=0; j--)
				{
     				// Null elements are not allowed. new String(null) throws NullPointerException
     				// once the array has two or more entries.
     				String str1 = new String(sortedStrings[j]);
					String str2 = new String(sortedStrings[j+1]);
					
					// Case is ignored only for the comparison. The stored strings keep their
					// original case.
					if (ignoreCase)
					{
						str1 = str1.toLowerCase();
						str2 = str2.toLowerCase();
					}

   				    if (ascending)
					{
						if (str1.compareTo(str2) > 0)
						{
							String tmp      = sortedStrings[j];
							sortedStrings[j]	= sortedStrings[j+1];
							sortedStrings[j+1]  = tmp;  					
						}
					}
					else
					{
						if (str1.compareTo(str2) < 0)
						{
							String tmp      = sortedStrings[j];
							sortedStrings[j]	= sortedStrings[j+1];
							sortedStrings[j+1]  = tmp;  					
						}
					}
				}
		}
		
		return sortedStrings;
	}
	
	/**
	 * Sorts an array of Strings using a CompareableInterface class.
	 * Example usage:<br><br>
	 * <b>class</b> AscendingIgnoringCaseStringComp <b>implements</b> CompareableInterface<br>
	 * {<br>
	 * 	 ...<br>
	 * }<br><br>
	 *<b>class</b> ...<br>
	 *{<br>
	 *	 ...<br>
	 *	 sortedStrings = sortStrings(new String[] {"b", "a", "c"}, new AscendingIgnoringCaseStringComp());<br>
	 *	 ...<br>
	 *}<br>
	 * 
	 * @param 	s - the array of Strings to be sorted
	 * @param 	comparatorInterface - the comparator used to sort the strings
	 * @return 	the sorted array of Strings
	 */
	 
	public static String[] sortStrings(String s[], CompareableInterface comparatorInterface)
	{
		String sortedStrings[] = null;
		int length;
		
		if (s != null)
		{
			length         = s.length;
			sortedStrings  = new String[length];

			System.arraycopy(s, 0, sortedStrings, 0, s.length);
			
			for (int i=0; i<length-1; i++)
				for (int j=i; j>=0; j--)
				{
				    String str1 = new String(sortedStrings[j]);
					String str2 = new String(sortedStrings[j+1]);

   				    // Neighbours are swapped when compare returns a negative value. The result
   				    // therefore keeps compare(a[k], a[k+1]) >= 0 for every adjacent pair, and ties
   				    // stay in input order.
   				    if (comparatorInterface.compare(str1, str2) < 0)
					{
						String tmp      	    = sortedStrings[j];
						sortedStrings[j]        = sortedStrings[j+1];
						sortedStrings[j+1]      = tmp;  					
					}
				}
		}
		
		return sortedStrings;
	}
	
	/**
	 * The method turns a vector of Strings into an array of Strings.
	 * 
	 * @param 	v - the vector to be turned into a string array
	 * @return 	the string array
	 */
	
	public static String[] vector2StringArray(Vector v)
	{
		String a[] = null;
		
		// A null Vector returns null, not an empty array.
		if (v != null)
		{
			a = new String[v.size()];
			
			for (int i=0; i<v.size(); i++)
			{
				// Every element must be a String, otherwise a ClassCastException is thrown.
				a[i] = (String) v.elementAt(i);
			}
		}
		
		return a;
	}
	
	/**
	 * This method returns the digital representation of a value preceded by zeros. 
	 * The number of digits is determined by the second method parameter.
	 * @param   value - the value to be digitized
	 * @param	noOfDigits - the number of digits
	 * @return	the digits
	 */
	 
	public static String digits(int value, int noOfDigits)
	{
		String digits = value + "";
		
		// value = 7, noOfDigits = 3 gives "007". A minus sign is padded in front of, as in
		// fillUpWithLeadingZeros.
		while (digits.length() < noOfDigits)
		{
			digits = "0" + digits;
		}
		
		return digits;
	}

	/**
	 * This method returns a string of spaces (&quot;SP_ACEs&quot;), followed 
	 * by a value. 
	 * The number of SP_ACEs is determined by the second method parameter.
	 * @param   value - the value to be turned into a string
	 * @param	noOfChars - the number of chars
	 * @return	the SP_ACEs
	 */
	
	public static String spaces(int value, int noOfChars)
	{
		String spaces = value + "";
		
		// value = 42, noOfChars = 5 gives "   42". Longer values are returned unshortened.
		while (spaces.length() < noOfChars)
		{
			spaces = " " + spaces;
		}
		
		return spaces;
	}
	
	/**
	 * Replaces oldPattern in string str by newPattern.
	 * 
	 * @param 	str - the string in which the old is replaced by the new pattern
	 * @param 	oldPattern - the pattern to be replaced
	 * @param 	newPattern - the pattern to replace the old one
	 * @return 	the new string
	 * @throws 	IllegalArgumentException - if oldPattern equals null or ""
	 */
	
	public static String replace(String str, String oldPattern, String newPattern) throws IllegalArgumentException
	{
		// An empty oldPattern must be rejected. indexOf("", i) returns i, so startIdx would never
		// advance and the loop would not end.
		if (oldPattern == null || oldPattern.equals( "" ))
			throw new IllegalArgumentException( "Old pattern must have content." );

		final StringBuffer result = new StringBuffer();
		//  Startindex und idx-v des gefundenen Musters 
		int startIdx  = 0;
		int idxOld    = 0;
		// Matches are replaced left to right and the search resumes after each one, so matches
		// never overlap: replace("aaa", "aa", "b") gives "ba".
		while ((idxOld = str.indexOf( oldPattern, startIdx )) >= 0)
		{
			//  Ersetze das Muster mit dem String
			result.append( str.substring( startIdx, idxOld ) );
			result.append( newPattern );
			
			//  Setze die Suche hinter dem Muster fort
			startIdx = idxOld + oldPattern.length();
		}
		//  Haenge noch das Reststring an
		result.append( str.substring( startIdx ) );
		return result.toString();
	}
	
	/**
	 * Returns a Vector showing the exclusive subset of source minus exclude.
	 * Example: source {a, b, c}, exclude {b, c, d} -> result {a}.
	 * 
	 * @param 	source - the source array
	 * @param 	exclude - the exclusion array
	 * @return 	the Vector representing the resulting subset
	 */
	
	public static Vector getExclusiveSubset(String source[], String exclude[])
	{
		Vector v = new Vector();
		
		// Both arrays must be non-null.
		for(int i=0; i<source.length; i++)
		{
			String sourceStr = source[i];
			boolean write = true;
			
			for(int j=0; j<exclude.length; j++)
				if(exclude[j].equals(sourceStr))
				{
					write = false;
					break;
				}
			
			if(write)
				v.addElement(sourceStr);
		}
		
		return v;
	}
	
	/**
	 * Splits a String into an array of Strings. The spliting is performed at occurrences of delim.
	 * 
	 * @param 	originalString - the String to be splitted and turned into an array
	 * @param 	delim - the delimiter to split the String at
	 * @return 	the array representing the provided String
	 */
	 
	public static String[] splitString(String originalString, String delim)
	{
		String result[];
		Vector v = new Vector();
		int index;
		
		index = originalString.indexOf(delim);
		while(index!=-1)
		{
			v.addElement(originalString.substring(0, index));
			// delim must be non-empty; with "" indexOf keeps returning 0 and the loop never ends.
			// Matching is literal, not a regex.
			originalString = (index<=originalString.length()-1) ? originalString.substring(index+delim.length()) : "";
			index = originalString.indexOf(delim);
		}
		// A trailing delimiter adds no empty element, but leading or doubled ones do: ";a;;b;"
		// with ";" gives ["", "a", "", "b"].
		if(!originalString.equals(""))
			v.addElement(originalString);
		
		result = new String[v.size()];
		v.toArray(result);	
		return result;
	}
	
	/**
	 * This method parses an int value from a String representation. 
	 * If this is impossible a default value is returned.
	 * 
	 * @param   str 	  - the string representation of the int to be parsed
	 * @param 	defaultValue  - the value to be returned if the string cannot be parsed into an int
	 * @return	the string as parsed into an int or a default value
	 */
	
	public static int intFromString(String str, int defaultValue)
	{
		try
		{
			// parseInt throws NumberFormatException for null, for surrounding spaces and for
			// values outside the int range. All of these return defaultValue.
			defaultValue = Integer.parseInt(str);
		}
		catch(NumberFormatException exc)
		{
			//if things don't work out, use default value.
		}
		return defaultValue;
	}
	
	
	/**
	 *	<p>Splits a string and returns the components in a list.</p>
	 *
	 *	<p>For a null parameter an empty List is returned
	 *	and for a String without splittable content just a List Object with only one String object
	 *	containing the same value as the original String.</p>
	 *	<p>there are several rules that the splitting is based on:
	 * 		<ul>
	 * 			<li>the order of the components in the string is the order of the components in the List</li>
	 * 			<li>if two delimiters come directly after each other this is interpreted as delimiter one,
	 * 				empty string, delimiter two and so on.</li>
	 * 			<li>a delimiter at the beginning of the string produces an empty string at 0 index.</li>
	 * 			<li>a delimiter at the end of the string is ignored if the rest of the string doesn't
	 * 				contain further delimiters.</li>
	 * 		</ul>
	 *	</p>
	 *	<p>This method accepts also an regular expression as delimiter but it will not do any quoting.</p>
	 *	<p>So if there are regular expression related characters in the delimiter and
	 *	the regular expression who should be used it needs to be quoted in advance.</p>
	 *	<p>The method {@link java.util.regex.Pattern#quote(String)} can help you with that.</p>
	 *
	 *	@param s the string to split
	 *	@param delimiter A regular expression which defines the delimiter where the string should be split.
	 *	If you provide a regular expression which matches an empty string the string will be split in single
	 *	characters.
	 *	@param discardEmpty If set to true the empty splitted Strings will be discarded.
	 *
	 *	@return a List with the components as single parts.
	 */
	public static List<String> split2List(final String s, final String delimiter, final boolean discardEmpty)
	{
		// The empty list returned here is immutable.
		if(s == null)
			return Collections.emptyList();

		// String.split drops trailing empty strings, which is why a trailing delimiter is ignored.
		// Arrays.asList is fixed-size, so only the discardEmpty result can be resized.
		final List<String> splitted = Arrays.asList(s.split(delimiter));

		if(discardEmpty)
		{
			final List<String> cleanedResult = new ArrayList<String>();
			for(String splitResult : splitted)
				if(splitResult.length() > 0)
					cleanedResult.add(splitResult);

			return cleanedResult;
		}

		return splitted;
	}

	/**
	 *	Joins a List of Strings into a single String.
	 *
	 *	@param list The List whose content should be combined to a String.
	 *	@param delimiter The separator which should be placed between every List component.
	 *
	 *	@return String with the function parameter concatenated to a single String.
	 */
	public static String join(final List<String> list, final String delimiter)
	{
		final StringBuffer combined = new StringBuffer();
		
		// Each part is followed by the delimiter, and the last delimiter is cut off afterwards:
		// ["a", "b"] with "," builds "a,b," and returns "a,b". A null list throws
		// NullPointerException.
		for(String part : list)
		{
			combined.append(part);
			combined.append(delimiter);
		}

		// drop the trailing delimiter
		if (combined.length() > 0)
			combined.delete(combined.length() - delimiter.length(), combined.length());

		return combined.toString();
	}


	/**
	 *	Joins a Map of string keys and values into a single String.
	 *	@param map to concatenate
	 *	@param entrySeperator e.g.: ";"
	 *	@param keyValueSeperator e.g.: "="
	 *
	 *	@return String with the function parameter concatenated to a single String.
	 */
	public static String join(final Map<String, String> map, final String entrySeperator, final String keyValueSeperator)
	{
		if (map == null || map.isEmpty())
			return "";

		final StringBuffer combined = new StringBuffer();

		// Order follows the map's iteration order, and a null value is written as "null".
		for(String key : map.keySet())
		{
			combined.append(key);
			combined.append(keyValueSeperator);
			combined.append(map.get(key));
			combined.append(entrySeperator);
		}

		// drop the trailing entry separator
		combined.delete(combined.length() - entrySeperator.length(), combined.length());

		return combined.toString();
	}
}
