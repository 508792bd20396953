package de.dalvorio.mQuest.base.businesslogic.impl;

/**
 * One counter operation of an element property, e.g. counter.ns.visits += 2 (namespace ns, name
 * visits, operator ADD, value 2). Group operations (counters.ns = none) have no name.
 */
public class CounterOperation
{
	/**
	 * The operators with their operator and function forms.
	 */
	public enum Operator
	{
		SET("=", "set"), ADD("+=", "add"), SUBTRACT("-=", "sub"), INCREMENT("++", "inc"), DECREMENT("--", "dec"),
		MULTIPLY("*=", "mul"), DIVIDE("/=", "div"), DELETE(null, "del");

		private final String operator;
		private final String function;

		private Operator(String operator, String function) {
			this.operator = operator;
			this.function = function;
		}

		/**
		 * @return true if the text is the operator or function form of this operator
		 */
		public boolean matches(String text) {
			return text != null && (text.equals(operator) || text.equals(function));
		}
	}

	public final String namespace;
	public final String name;
	public final Operator operator;
	public final Double value;

	public CounterOperation(String namespace, String name, Operator operator, Double value) {
		this.namespace = namespace;
		this.name = name;
		this.operator = operator;
		this.value = value;
	}

	/**
	 * @return true if the operation names a counter and has the value its operator needs
	 */
	public boolean isValid() {
		return name != null && name.length() > 0 && hasNeededValue();
	}

	/**
	 * @return true if the group operation names a namespace and has the value its operator needs
	 */
	public boolean isValidGroupOperation() {
		return namespace != null && namespace.length() > 0 && hasNeededValue();
	}

	private boolean hasNeededValue() {
		if (operator == null) {
			return false;
		}
		switch (operator) {
		case INCREMENT:
		case DECREMENT:
		case DELETE:
			return true;
		default:
			return value != null && !value.isNaN();
		}
	}

	@Override
	public String toString() {
		return "CounterOperation[" + namespace + "." + name + " " + operator + " " + value + "]";
	}
}
