/*
 * Saves three connections put in the order b, a, c, with a active, to an in-memory preferences
 * node, then reads them back through a new PropertiesMgr. It checks that the order survives, that
 * the stored password is not plain text, and that fields and flags round-trip.
 */
package com.pelladex.common.db.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.core.internal.preferences.EclipsePreferences;
import org.junit.jupiter.api.Test;

class PropertiesMgrTest {

	@Test
	void savedSettingsLoadBackWithTheirOrderAndAnEncryptedPassword() throws Exception {
		EclipsePreferences node = new EclipsePreferences();
		PropertiesMgr mgr = new PropertiesMgr(node);
		// The non-alphabetical order would fail the check below if loading sorted the names.
		for (String name : List.of("b", "a", "c")) {
			PropertiesMgr.DBConnParms parms = new PropertiesMgr.DBConnParms(name);
			parms.host = "host-" + name;
			parms.user = "user";
			parms.password = "secret-" + name;
			parms.schema = "schema";
			parms.commonSchema = "";
			parms.printer = "";
			mgr.dbConnections.put(name, parms);
		}
		mgr.actConnection = mgr.dbConnections.get("a");
		mgr.autologon = true;
		mgr.intAccess = true;
		mgr.save();

		// The raw stored value is read straight from the node, before any decryption.
		assertFalse(node.get("a.password", "").contains("secret"));
		PropertiesMgr loaded = new PropertiesMgr(node);
		assertEquals(List.of("b", "a", "c"), List.copyOf(loaded.dbConnections.keySet()));
		assertEquals("a", loaded.actConnection.name);
		assertEquals("secret-a", loaded.actConnection.password);
		assertEquals("host-c", loaded.dbConnections.get("c").host);
		assertTrue(loaded.autologon);
		assertTrue(loaded.intAccess);
	}
}
