package com.pelladex.common.utils;

import java.time.LocalDate;
import java.util.Calendar;

/**
 * Dates and years as the system stores them in numeric columns. In the compact format a date is
 * YYMMDD and a year YY, and a two-digit year reads as the system reads it: 40-99 are 1940-1999,
 * 00-39 are 2000-2039. Otherwise a date is YYYYMMDD and a year has four digits.
 */
public class DateHelper {

	private static boolean xconda = true;

	/**
	 * Sets the format asked for by the loaded connection. Until called, the compact format holds.
	 */
	public static void init(boolean xconda) {
		DateHelper.xconda = xconda;
	}

	public static int toSystemDate(Calendar date) {
		return toSystemDate(LocalDate.of(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH)));
	}

	public static int toSystemDate(LocalDate date) {
		return toSystemYear(date.getYear()) * 10000 + date.getMonthValue() * 100 + date.getDayOfMonth();
	}

	public static Calendar fromSystemDate(int date) {
		LocalDate ld = fromSystemDateToLD(date);
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(ld.getYear(), ld.getMonthValue() - 1, ld.getDayOfMonth());
		return c;
	}

	public static LocalDate fromSystemDateToLD(int date) {
		return LocalDate.of(fromSystemYear(date / 10000), date / 100 % 100, date % 100);
	}

	public static int toSystemYear(int year) {
		return xconda ? year % 100 : year;
	}

	public static int fromSystemYear(int year) {
		if (!xconda)
			return year;
		return year >= 40 ? 1900 + year : 2000 + year;
	}
}
