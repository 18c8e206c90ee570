/*
 * Stand-in: the database platform for DB2 on IBM i that DB2Properties names as
 * eclipselink.target-database. No EclipseLink served from Maven Central holds it, so this plain
 * DB2 platform lets the DB2 unit deploy. It is compiled into the bundle from stubs/.
 */
package org.eclipse.persistence.platform.database.custom;

import org.eclipse.persistence.platform.database.DB2Platform;

public class DB2UDBiSeriesPlatform extends DB2Platform {

	private static final long serialVersionUID = 1L;
}
