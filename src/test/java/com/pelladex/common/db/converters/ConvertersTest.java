/*
 * Unit tests of the converters for numeric and character booleans, yes/no flags, and compact and
 * full dates and years. DateHelper.init sets a static flag that the date converters read, so it is
 * state shared by every test in the JVM. The AfterEach reset to true keeps the full format set in
 * fullDates from reaching tests that expect the compact default. The column checks take a
 * java.sql.Types code and two numbers.
 */
package com.pelladex.common.db.converters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelladex.common.utils.DateHelper;

import java.math.BigDecimal;
import java.sql.Types;
import java.time.LocalDate;
import java.util.Calendar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ConvertersTest {

	@AfterEach
	void compactDates() {
		// Restores the compact format after every test, whatever order the tests run in.
		DateHelper.init(true);
	}

	@Test
	void numericBooleans() {
		SystemBooleanConverter b = new SystemBooleanConverter();
		// Any nonzero value reads true, for example 2, while null reads false and writes 0.
		assertTrue(b.convertToEntityAttribute(2));
		assertFalse(b.convertToEntityAttribute(0));
		assertFalse(b.convertToEntityAttribute(null));
		assertEquals((byte) 1, b.convertToDatabaseColumn(true));
		assertEquals((byte) 0, b.convertToDatabaseColumn(null));
		// INTEGER with 10 and NUMERIC with 1 are accepted, but DECIMAL with 2 and any CHAR column
		// are refused.
		assertTrue(b.isApplicableTo(Types.INTEGER, 10, 0));
		assertTrue(b.isApplicableTo(Types.NUMERIC, 1, 0));
		assertFalse(b.isApplicableTo(Types.DECIMAL, 2, 0));
		assertFalse(b.isApplicableTo(Types.CHAR, 1, 0));

		// Inverted: 0 and 2 read true and only 1 reads false; null writes 1, which reads back as
		// false.
		SystemReverseBooleanConverter r = new SystemReverseBooleanConverter();
		assertFalse(r.convertToEntityAttribute(1));
		assertTrue(r.convertToEntityAttribute(0));
		assertTrue(r.convertToEntityAttribute(2));
		assertFalse(r.convertToEntityAttribute(null));
		assertEquals((byte) 0, r.convertToDatabaseColumn(true));
		assertEquals((byte) 1, r.convertToDatabaseColumn(false));
		assertEquals((byte) 1, r.convertToDatabaseColumn(null));
		// A nonzero third argument is refused even for NUMERIC with 1.
		assertFalse(r.isApplicableTo(Types.NUMERIC, 1, 1));
	}

	@Test
	void charBooleans() {
		SystemCharBooleanConverter c = new SystemCharBooleanConverter();
		// Only "1" reads true; "S" and null read false, and null writes "0".
		assertTrue(c.convertToEntityAttribute("1"));
		assertFalse(c.convertToEntityAttribute("S"));
		assertFalse(c.convertToEntityAttribute(null));
		assertEquals("0", c.convertToDatabaseColumn(null));
		assertEquals("1", c.convertToDatabaseColumn(true));

		SystemYesNoConverter yn = new SystemYesNoConverter();
		assertTrue(yn.convertToEntityAttribute("S"));
		// The match is case-sensitive: only an upper-case "S" reads true, and null writes "N".
		assertFalse(yn.convertToEntityAttribute("s"));
		assertFalse(yn.convertToEntityAttribute(null));
		assertEquals("N", yn.convertToDatabaseColumn(null));
		assertEquals("S", yn.convertToDatabaseColumn(true));
		assertTrue(yn.isApplicableTo(Types.VARCHAR, 1, 0));
		assertFalse(yn.isApplicableTo(Types.CHAR, 2, 0));
		assertFalse(yn.isApplicableTo(Types.NUMERIC, 1, 0));
	}

	@Test
	void compactDates_windowAndEmpty() {
		XcondaLocalDateConverter ld = new XcondaLocalDateConverter();
		// In compact form 2024 becomes 24, so 24*10000 + 3*100 + 5 = 240305.
		assertEquals(new BigDecimal(240305), ld.convertToDatabaseColumn(LocalDate.of(2024, 3, 5)));
		// 39 and 40 are the two edges of the two-digit window, giving 2039 and 1940.
		assertEquals(LocalDate.of(2039, 12, 31), ld.convertToEntityAttribute(new BigDecimal(391231)));
		assertEquals(LocalDate.of(1940, 1, 1), ld.convertToEntityAttribute(new BigDecimal(400101)));
		// Zero stands for no date: null writes 0 and 0 reads back as null.
		assertEquals(BigDecimal.ZERO, ld.convertToDatabaseColumn(null));
		assertNull(ld.convertToEntityAttribute(BigDecimal.ZERO));
		assertNull(ld.convertToEntityAttribute(null));
		// Six digits fit the compact YYMMDD date; eight are refused.
		assertTrue(ld.isApplicableTo(Types.NUMERIC, 6, 0));
		assertFalse(ld.isApplicableTo(Types.NUMERIC, 8, 0));

		XcondaDateConverter cal = new XcondaDateConverter();
		Calendar c = cal.convertToEntityAttribute(new BigDecimal(991231));
		assertEquals(1999, c.get(Calendar.YEAR));
		assertEquals(Calendar.DECEMBER, c.get(Calendar.MONTH));
		assertEquals(31, c.get(Calendar.DAY_OF_MONTH));
		// Writing the Calendar that was read gives back 991231, so the round trip keeps the value.
		assertEquals(new BigDecimal(991231), cal.convertToDatabaseColumn(c));
		assertNull(cal.convertToEntityAttribute(BigDecimal.ZERO));

		XcondaYearConverter y = new XcondaYearConverter();
		assertEquals(24, y.convertToDatabaseColumn(2024));
		assertEquals(2039, y.convertToEntityAttribute(39));
		assertEquals(1940, y.convertToEntityAttribute(40));
		// The year converter uses 0, not null, for an empty value in both directions.
		assertEquals(0, y.convertToDatabaseColumn(null));
		assertEquals(0, y.convertToEntityAttribute(null));
		assertTrue(y.isApplicableTo(Types.DECIMAL, 2, 0));
		assertFalse(y.isApplicableTo(Types.DECIMAL, 4, 0));
	}

	@Test
	void fullDates() {
		// Full format: four-digit years pass through unchanged, so 1939, which the compact window
		// cannot express, reads back as written.
		DateHelper.init(false);
		XcondaLocalDateConverter ld = new XcondaLocalDateConverter();
		assertEquals(new BigDecimal(20240305), ld.convertToDatabaseColumn(LocalDate.of(2024, 3, 5)));
		assertEquals(LocalDate.of(1939, 12, 31), ld.convertToEntityAttribute(new BigDecimal(19391231)));
		// 20240229 is a valid leap day in the full format.
		Calendar c = new XcondaDateConverter().convertToEntityAttribute(new BigDecimal(20240229));
		assertEquals(2024, c.get(Calendar.YEAR));
		assertEquals(29, c.get(Calendar.DAY_OF_MONTH));

		XcondaYearConverter y = new XcondaYearConverter();
		assertEquals(2024, y.convertToDatabaseColumn(2024));
		assertEquals(1939, y.convertToEntityAttribute(1939));
	}
}
