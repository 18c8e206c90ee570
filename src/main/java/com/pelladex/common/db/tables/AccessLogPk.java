/*
 * Composite embedded key of AccessLog. equals and hashCode both use clientId and softwareId with
 * null-tolerant Objects calls, so keys with the same pair are equal even when fields are null.
 */
package com.pelladex.common.db.tables;

import jakarta.persistence.Embeddable;

import java.io.Serializable;
import java.util.Objects;

/**
 * Key of AccessLog: the client's host name and the software's product name.
 */
@Embeddable
public class AccessLogPk implements Serializable {

	/**
	 * An embedded id must be Serializable, which needs this constant.
	 */
	private static final long serialVersionUID = 1L;

	private String clientId;
	private String softwareId;

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setSoftwareId(String softwareId) {
		this.softwareId = softwareId;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof AccessLogPk))
			return false;
		AccessLogPk o = (AccessLogPk) obj;
		return Objects.equals(clientId, o.clientId) && Objects.equals(softwareId, o.softwareId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(clientId, softwareId);
	}
}
