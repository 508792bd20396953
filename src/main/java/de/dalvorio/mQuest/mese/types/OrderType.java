package de.dalvorio.mQuest.mese.types;

/**
 * Defines all ordering algorithms. Currently there are three algorithms.<br>
 * <li>{@link OrderType#NONE NONE}: process childs in Document-Order</li>
 * <li>
 * {@link OrderType#RANDOM RANDOM}: process childs in random order</li>
 * <li>{@link OrderType#ROTATE ROTATE}: ringbuffer like order.</li>
 * 
 */
public class OrderType {

	public final static int NONE = 1;

	public final static int RANDOM = 2;

	public final static int ROTATE = 3;

	public final static int UNASSIGNED = -1;

	/**
	 * Built during static initialization as {"none", "random", "rotate"}. The int constants are
	 * compile-time constants, so they are already set when this runs.
	 */
	public final static String[] ORDERTYPEARRAY = {matchType(NONE), matchType(RANDOM), matchType(ROTATE)};
		
	/**
	 * Maps the name of an ordering algorithm to its constant.
	 * @param type name of the ordering algorithm
	 * @return constant of the ordering algorithm, or UNASSIGNED if unknown
	 */
	public static int matchType(String type) {
		if (type.equals("none")) {
			return NONE;
		}
		if (type.equals("random")) {
			return RANDOM;
		}
		if (type.equals("rotate")) {
			return ROTATE;
		}
		return UNASSIGNED;
	}
	
	public static String matchType(int type) {
		switch (type) {
		case NONE:
			return "none";
		case RANDOM:
			return "random";
		case ROTATE:
			return "rotate";
		default:
			return null;
		}
	}
	
	/**
	 * @param type name of the ordering algorithm
	 * @return true if the children order varies, false if it is static.
	 */
	public static boolean isDynamic(String type) {
		// Every name other than exactly "none" counts as dynamic, including unknown names and
		// "None". A null type throws.
		boolean result = !(type.equals("none"));
		return result;
	}
}
