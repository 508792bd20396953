package de.dalvorio.core.mese.util;

import java.math.BigDecimal;

/**
 * A decimal number read from user input (decimal point or comma) that can be compared and checked
 * against precision (number of digits) and scale (digits after the decimal separator).
 */
public class ComparableFloat
{
	private final BigDecimal value;

	/**
	 * @throws NumberFormatException if the text is no number
	 */
	public ComparableFloat(String text)
	{
		if (text == null)
			throw new NumberFormatException("null");
		value = new BigDecimal(text.trim().replace(',', '.'));
	}

	public boolean isEqualTo(ComparableFloat other)
	{
		return value.compareTo(other.value) == 0;
	}

	public boolean isGreaterThan(ComparableFloat other)
	{
		return value.compareTo(other.value) > 0;
	}

	public boolean isGreaterThanOrEqualTo(ComparableFloat other)
	{
		return value.compareTo(other.value) >= 0;
	}

	public boolean isLessThan(ComparableFloat other)
	{
		return value.compareTo(other.value) < 0;
	}

	public boolean isLessThanOrEqualTo(ComparableFloat other)
	{
		return value.compareTo(other.value) <= 0;
	}

	/**
	 * @return true if the number has at most the given count of digits
	 */
	public boolean fitsPrecision(int precision)
	{
		BigDecimal abs = value.abs();
		int digits = abs.precision();
		// precision() of 0.05 is 1: the leading zeros after the point count as digits as well
		if (abs.scale() > digits)
			digits = abs.scale();
		return digits <= precision;
	}

	/**
	 * @return true if the number has at most the given count of digits after the decimal separator
	 */
	public boolean fitsScale(int scale)
	{
		return Math.max(value.scale(), 0) <= scale;
	}

	/**
	 * @param pointDecimal true for a decimal point, false for a decimal comma
	 */
	public String toString(boolean pointDecimal)
	{
		String s = value.toPlainString();
		return pointDecimal ? s : s.replace('.', ',');
	}

	@Override
	public String toString()
	{
		return toString(true);
	}
}
