package de.dalvorio.mQuest.mese.types;

/**
 * A list of all operator types used in conditions, for example "greater".
 */
public class OperatorType {

	/**
	 * The codes 1 to 8 must stay distinct and in step with both matchType methods.
	 */
	public final static int EQUAL = 1;

	public final static int NOTEQUAL = 2;

	public final static int GREATER = 3;

	public final static int GREATEROREQUAL = 4;

	public final static int LESS = 5;

	public final static int LESSOREQUAL = 6;
	
	public final static int CODINGEQUAL = 7;
	
	public final static int CODINGNOTEQUAL = 8;

	public static final int UNASSIGNED = -1;

	/**
	 * Maps the name of an operator to its constant.
	 * @param type name of the operator
	 * @return constant of the operator, or UNASSIGNED if unknown
	 */
	public static int matchType(String type) {
		// The match is exact and case-sensitive. A null type throws NullPointerException.
		if (type.equals("equal")) {
			return EQUAL;
		}
		if (type.equals("notequal")) {
			return NOTEQUAL;
		}
		if (type.equals("greater")) {
			return GREATER;
		}
		if (type.equals("greaterorequal")) {
			return GREATEROREQUAL;
		}
		if (type.equals("less")) {
			return LESS;
		}
		if (type.equals("lessorequal")) {
			return LESSOREQUAL;
		}
		if (type.equals("codingequal")) {
			return CODINGEQUAL;
		}
		if (type.equals("codingnotequal")) {
			return CODINGNOTEQUAL;
		}
		
		return  UNASSIGNED;
	}
	
	
	/**
	 * Inverse of matchType(String). UNASSIGNED or any unknown code returns null, so callers need a
	 * null check.
	 */
	public static String matchType(int type) {
		switch (type) {
        case EQUAL:
            return "equal";
        case NOTEQUAL:
            return "notequal";
        case GREATER:
            return "greater";
        case GREATEROREQUAL:
            return "greaterorequal";
        case LESS:
            return "less";
        case LESSOREQUAL:
            return "lessorequal";
        case CODINGEQUAL:
            return "codingequal";
        case CODINGNOTEQUAL:
            return "codingnotequal";
        default:
            return null;
    }
	}
	
	/**
	 * Tests whether the passed operator requires a coding
	 * @param type for example "codingequal"
	 * @return true if the operator is a coding operator
	 */
	public static boolean isCodingOperator(String type) {
		// Only the two coding operators give true. Unknown names give false, and null throws
		// NullPointerException.
		if (type.equals("codingequal")) {
			return true;
		}
		else if (type.equals("codingnotequal")) {
			return true;
		}
		else {
			return false;
		}
	}
}
