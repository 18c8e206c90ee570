/*
 * Base for JPA attribute converters that also report which Java type they produce and which
 * columns they fit, judged by JDBC type code, size and decimal digits.
 */
package com.pelladex.common.db.converters;

import jakarta.persistence.AttributeConverter;

import java.sql.Types;

public abstract class AVelaDBConverter<A, B> implements AttributeConverter<A, B> {
	public abstract boolean isApplicableTo(int sqlType, int size, int decimalDigits);

	/**
	 * True for the nine JDBC numeric codes listed, NUMERIC and DECIMAL among them; subclasses add
	 * their own size checks.
	 */
	protected boolean isNumeric(int sqlType) {
		if (sqlType == Types.BIGINT || sqlType == Types.DECIMAL || sqlType == Types.DOUBLE || sqlType == Types.FLOAT
				|| sqlType == Types.INTEGER || sqlType == Types.NUMERIC || sqlType == Types.REAL
				|| sqlType == Types.SMALLINT || sqlType == Types.TINYINT) {
			return true;
		}
		return false;
	}
	
	protected boolean isChar(int sqlType) {
		if (sqlType == Types.CHAR || sqlType == Types.LONGNVARCHAR || sqlType == Types.LONGVARCHAR
				|| sqlType == Types.NCHAR || sqlType == Types.NVARCHAR || sqlType == Types.VARCHAR) {
			return true;
		}
		return false;
	}
	
	public abstract Class<?> getResultClass();
}
