/*
 * Converts an Integer year to and from a NUMERIC or DECIMAL column of size 2 with no decimals,
 * through DateHelper's system-year conversion.
 */
package com.pelladex.common.db.converters;

import com.pelladex.common.utils.DateHelper;

import jakarta.persistence.Converter;

import java.sql.Types;

@Converter
public class XcondaYearConverter extends AVelaDBConverter<Integer,Number> {

	@Override
	public Number convertToDatabaseColumn(Integer input) {
		if (input == null)
			return 0;
		return DateHelper.toSystemYear(input);
	}

	@Override
	public Integer convertToEntityAttribute(Number input) {
		// Null becomes 0 in both directions without passing through DateHelper, so a null column
		// reads as year 0, not as null.
		if (input == null)
			return 0;
		return DateHelper.fromSystemYear(input.intValue());
	}

	@Override
	public boolean isApplicableTo(int sqlType, int size, int decimalDigits) {
		if ((sqlType == Types.NUMERIC || sqlType == Types.DECIMAL) && size == 2 && decimalDigits == 0) {
			return true;
		}
		return false;
	}

	@Override
	public Class<?> getResultClass() {
		return int.class;
	}

}
