/*
 * Maps a Boolean to a one-character column holding "S" for true and "N" for false or null. Reading
 * is true only for an exact uppercase "S", so "s", "N" and null read as false.
 */
package com.pelladex.common.db.converters;

import jakarta.persistence.Converter;

@Converter
public class SystemYesNoConverter extends AVelaDBConverter<Boolean,String> {

	@Override
	public String convertToDatabaseColumn(Boolean input) {
		return (input != null && input ? "S" : "N");
	}

	@Override
	public Boolean convertToEntityAttribute(String input) {
		return "S".equals(input);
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
