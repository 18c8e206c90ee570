/*
 * Maps a Boolean to a one-character column holding "1" or "0". Reading is true only for exactly
 * "1", so null, "0" or any other text reads as false. Any character type of size 1 qualifies.
 */
package com.pelladex.common.db.converters;

import jakarta.persistence.Converter;

@Converter
public class SystemCharBooleanConverter extends AVelaDBConverter<Boolean,String> {

	@Override
	public String convertToDatabaseColumn(Boolean input) {
		return (input != null && input ? "1" : "0");
	}

	@Override
	public Boolean convertToEntityAttribute(String input) {
		return "1".equals(input);
	}

	@Override
	public boolean isApplicableTo(int sqlType, int size, int decimalDigits) {
		if (isChar(sqlType) && size == 1) {
			return true;
		}
		return false;
	}

	@Override
	public Class<?> getResultClass() {
		return boolean.class;
	}

}
