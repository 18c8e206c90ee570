/*
 * Supplies the JTOpen driver, the DB2 type and a connection URL whose library list is the default
 * schema, then the common schema when set, then *LIBL, with the secure flag taken from the ssl
 * setting. EclipseLink iSeries options are added only when the base class accepts the parameters.
 */
package com.pelladex.common.db.internal.db2;

import com.pelladex.common.db.IDBManager;
import com.pelladex.common.db.internal.DBProperties;

import java.util.Map;

public class DB2Properties extends DBProperties {


	@Override
	protected String getJdbcURL() {
		// For example, host h with default schema A and common schema B gives libraries=A B *LIBL.
		return "jdbc:as400://" + getHost() + ";date format=iso;naming=sql;libraries="
				+ getDftSchema()+(getCommonSchema()!=null && !getCommonSchema().isEmpty()? " "+getCommonSchema():"")+" *LIBL;translate binary=true;data truncation=false;block size=512;lob threshold=5242880;prompt=false;metadata source=0;"+(isSsl()?"secure=true;":"secure=false;");
	}
	

	@Override
	protected boolean addDbParms(final Map<String,Object> parms){
		final boolean ret=super.addDbParms(parms);
		if(!ret) return false;
		parms.put("eclipselink.jdbc.native-sql", "true");
		parms.put("eclipselink.target-database", "org.eclipse.persistence.platform.database.custom.DB2UDBiSeriesPlatform");
		parms.put("eclipselink.weaving", "static");
		return ret;
	}
	
	@Override
	protected String getJdbcDriver() {
		return "com.ibm.as400.access.AS400JDBCDriver";
	}
	
	@Override
	protected IDBManager.DBType getDBType(){
		return IDBManager.DBType.DB2;
	}

}
