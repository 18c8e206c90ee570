/*
 * Converts a Calendar to and from a numeric column through DateHelper's system-date conversion. It
 * fits only NUMERIC or DECIMAL columns of size 6 with no decimals.
 */
package com.pelladex.common.db.converters;

import com.pelladex.common.utils.DateHelper;

import jakarta.persistence.Converter;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Calendar;

@Converter
public class XcondaDateConverter extends AVelaDBConverter<Calendar,BigDecimal> {

	@Override
	public BigDecimal convertToDatabaseColumn(Calendar input) {
		// A null Calendar is stored as zero, and zero or null reads back as null, so an empty date
		// survives a round trip.
		if (input == null)
			return BigDecimal.ZERO;
		return new BigDecimal(DateHelper.toSystemDate(input));
	}

	@Override
	public Calendar convertToEntityAttribute(BigDecimal input) {
		if (input == null || input.compareTo(BigDecimal.ZERO) == 0)
			return null;
		return DateHelper.fromSystemDate(input.intValue());
	}

	@Override
	public boolean isApplicableTo(int sqlType, int size, int decimalDigits) {
		if ((sqlType == Types.NUMERIC || sqlType == Types.DECIMAL) && size == 6 && decimalDigits == 0) {
			return true;
		}
		return false;
	}

	@Override
	public Class<?> getResultClass() {
		return Calendar.class;
	}

}
