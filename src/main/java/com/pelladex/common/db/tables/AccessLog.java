package com.pelladex.common.db.tables;

import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;

import java.time.LocalDateTime;

/**
 * Last access of one client to one software, with the version it ran.
 */
@Entity
public class AccessLog {

	@EmbeddedId
	private AccessLogPk key;
	private LocalDateTime lastAccess;
	private String version;

	public void setKey(AccessLogPk key) {
		this.key = key;
	}

	public void setLastAccess(LocalDateTime lastAccess) {
		this.lastAccess = lastAccess;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
