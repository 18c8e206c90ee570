package com.pelladex.common.db.internal.sqlserver;

import com.pelladex.common.db.IDBManager;
import com.pelladex.common.db.internal.DBProperties;

public class SqlserverProperties extends DBProperties {
	
	@Override
	protected String getJdbcURL() {
		return "jdbc:sqlserver://" + getHost() + ";databaseName="+getDftSchema()+";";
	}
	


	@Override
	protected String getJdbcDriver() {
		return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	}
		
	@Override
	protected IDBManager.DBType getDBType() {
		return IDBManager.DBType.SQLSERVER;
	}

}
