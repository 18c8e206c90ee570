/*
 * Checks how DB2CallManager's inner PgmParms turns call arguments into ProgramParameter values,
 * with null as the second constructor argument. Strings and BigDecimals are converted, and an
 * argument of any other type makes the PgmParms constructor throw.
 */
package com.pelladex.common.db.internal.db2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelladex.common.db.IDBManager;

import com.ibm.as400.access.ProgramParameter;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class DB2CallManagerTest {

	private final DB2CallManager manager = new DB2CallManager(IDBManager.DBType.DB2, null);

	@Test
	void stringsAndDecimalsAreEncodedForTheCall() throws Exception {
		// PgmParms is an inner class, so it is created through an instance of the manager.
		ProgramParameter[] parms = manager.new PgmParms(new Object[] { "AB", new BigDecimal("-12.34") }).getAsParms();
		// AS400Text: EBCDIC, sized to the string
		assertArrayEquals(new byte[] { (byte) 0xC1, (byte) 0xC2 }, parms[0].getInputData());
		// The output length matches the two-character input.
		assertEquals(2, parms[0].getOutputDataLength());
		// packed decimal of 30 digits: 16 bytes, negative sign nibble last
		byte[] packed = parms[1].getInputData();
		// 30 digits plus a sign nibble need 31 nibbles, which round up to 16 bytes.
		assertEquals(16, packed.length);
		assertArrayEquals(new byte[] { 0x01, 0x23, 0x4D }, Arrays.copyOfRange(packed, 13, 16));
	}

	@Test
	void otherTypesAreRefusedBeforeTheCall() {
		RuntimeException e = assertThrows(RuntimeException.class, () -> manager.new PgmParms(new Object[] { "A", 7 }));
		// The message names the value it refused, here the Integer 7.
		assertEquals("Tipo di parametro passato 7 non previsto dal programma", e.getMessage());
	}
}
