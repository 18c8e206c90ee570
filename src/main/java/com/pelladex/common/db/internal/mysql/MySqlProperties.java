package com.pelladex.common.db.internal.mysql;

import com.pelladex.common.db.IDBManager;
import com.pelladex.common.db.internal.DBProperties;

public class MySqlProperties extends DBProperties {
	
	@Override
	protected String getJdbcURL() {
		return "jdbc:mariadb://" + getHost() + "/" +getDftSchema() +"?characterEncoding=UTF-8";

	}
	


	@Override
	protected String getJdbcDriver() {
		return "org.mariadb.jdbc.Driver";
	}
		
	@Override
	protected IDBManager.DBType getDBType() {
		return IDBManager.DBType.MYSQL;
	}

}
