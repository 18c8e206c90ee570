/*
 * Runs a caller-supplied function against an EntityManager opened for DB2 on the main persistence
 * unit, and closes it when done. When ro is false, the function runs in a transaction that commits
 * on success and rolls back on a PersistenceException.
 */
package com.pelladex.common.db;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceException;

import java.sql.SQLException;
import java.util.function.Function;

public abstract class AJpaService {

	public abstract IDBManager getDbService();

	protected <T> T wrap(Function<EntityManager, T> function, boolean ro) {
		try {
			try (EntityManager em = getDbService().getEntityManager(IDBManager.DBType.DB2, AJpaService.class.getClassLoader())) {
				if (ro) {
					return function.apply(em);
				} else {
					try {
						em.getTransaction().begin();
						T obj = function.apply(em);
						em.getTransaction().commit();
						return obj;
					} catch (PersistenceException pe) {
						// Rollback runs only if the transaction is still active, because a failed
						// commit may already have ended it.
						if (em.getTransaction().isActive()) {
							em.getTransaction().rollback();
						}
						throw pe;
					}
				}
			}
		} catch (PersistenceException pe) {
			// An SQLException cause is rethrown wrapped in a RuntimeException; any other
			// persistence error propagates unchanged.
			if (pe.getCause() != null && pe.getCause() instanceof SQLException) {
				throw new RuntimeException(pe.getCause());
			} else {
				throw pe;
			}
		}
	}
}
