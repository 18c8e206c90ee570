/*
 * Maps a Boolean to a numeric column with inverted values, and fits the same column types as
 * SystemBooleanConverter.
 */
package com.pelladex.common.db.converters;

import jakarta.persistence.Converter;

import java.sql.Types;

@Converter
public class SystemReverseBooleanConverter extends AVelaDBConverter<Boolean,Number> {

	@Override
	public Number convertToDatabaseColumn(Boolean input) {
		// Inverted mapping: true is stored as 0, false and null as 1.
		return (byte)(input != null && input ? 0 : 1);
	}

	@Override
	public Boolean convertToEntityAttribute(Number input) {
		// Any value whose byte value is not 1 reads as true, so 0 and 2 are true while null and 1
		// are false.
		return input != null && input.byteValue() != 1;
	}

	@Override
	public boolean isApplicableTo(int sqlType, int size, int decimalDigits) {
		if (isNumeric(sqlType) && (
				(sqlType != Types.NUMERIC && sqlType != Types.DECIMAL)
				|| (size == 1 && decimalDigits == 0))) {
			return true;
		}
		return false;
	}

	@Override
	public Class<?> getResultClass() {
		return boolean.class;
	}

}
