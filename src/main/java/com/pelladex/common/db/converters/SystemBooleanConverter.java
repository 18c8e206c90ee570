/*
 * Maps a Boolean to a numeric column holding 1 or 0. On reading, null is false and any nonzero
 * byte value is true.
 */
package com.pelladex.common.db.converters;

import jakarta.persistence.Converter;

import java.sql.Types;

@Converter
public class SystemBooleanConverter extends AVelaDBConverter<Boolean,Number> {

	@Override
	public Byte convertToDatabaseColumn(Boolean input) {
		// Null is stored as 0, so it reads back as false.
		return (byte)(input != null && input ? 1 : 0);
	}

	@Override
	public Boolean convertToEntityAttribute(Number input) {
		return input != null && input.byteValue() != 0;
	}

	@Override
	public boolean isApplicableTo(int sqlType, int size, int decimalDigits) {
		// Any other numeric type qualifies at any size, but NUMERIC and DECIMAL qualify only at
		// size 1 with no decimals, so NUMERIC(1,0) matches and NUMERIC(6,0) does not.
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
