/*
 * Tests AJpaService.wrap against a real database. The anonymous service gives wrap an IDBManager
 * whose getEntityManager ignores its arguments and opens a manager on the shared factory; its
 * other methods throw. The factory is built once for the class with EclipseLink, straight from the
 * main unit, creating or extending tables, and it is closed after all tests. Keys take a nanoTime
 * suffix to keep them apart from rows of earlier runs.
 */
package com.pelladex.common.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelladex.common.db.tables.AccessLog;
import com.pelladex.common.db.tables.AccessLogPk;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.PersistenceException;

import java.sql.SQLException;
import java.util.Map;

import org.eclipse.persistence.jpa.PersistenceProvider;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * wrap's transaction rules on the local MariaDB (see README), with an IDBManager handed in that
 * opens the bundle's main unit there.
 */
class AJpaServiceTest {

	private static EntityManagerFactory emf;

	private final AJpaService service = new AJpaService() {
		@Override
		public IDBManager getDbService() {
			return new IDBManager() {
				@Override
				public EntityManager getEntityManager(DBType type, ClassLoader cl, String unit, String schema) {
					// Every call opens a new manager, so a find in a later wrap sees only what was
					// committed.
					return emf.createEntityManager();
				}

				@Override
				public boolean call(DBType type, ProgramDefinition pgmDef, String defaultSchema) {
					throw new UnsupportedOperationException();
				}

				@Override
				public String getConnectionUser(DBType type) {
					throw new UnsupportedOperationException();
				}

				@Override
				public String getConnectionSchema(DBType type) {
					throw new UnsupportedOperationException();
				}
			};
		}
	};

	@BeforeAll
	static void open() {
		// Built outside OSGi through the provider class; weaving off means the entity classes are
		// used as compiled.
		emf = new PersistenceProvider().createEntityManagerFactory(IDBManager.MAIN_PU, Map.of(
				"jakarta.persistence.jdbc.driver", "org.mariadb.jdbc.Driver",
				"jakarta.persistence.jdbc.url", "jdbc:mariadb://localhost:3306/pelladex_test",
				"jakarta.persistence.jdbc.user", "pelladex",
				"jakarta.persistence.jdbc.password", "pelladex",
				"eclipselink.ddl-generation", "create-or-extend-tables",
				"eclipselink.weaving", "false"));
	}

	@AfterAll
	static void close() {
		emf.close();
	}

	private static AccessLogPk key(String client) {
		AccessLogPk key = new AccessLogPk();
		key.setClientId(client);
		key.setSoftwareId("AJpaServiceTest");
		return key;
	}

	private AccessLog find(AccessLogPk key) {
		// wrap gets true here and in the SQL-cause test, and false where rows are written.
		return service.wrap(em -> em.find(AccessLog.class, key), true);
	}

	@Test
	void writeCommits() {
		AccessLogPk key = key("commit-" + System.nanoTime());
		service.wrap(em -> {
			AccessLog log = new AccessLog();
			log.setKey(key);
			em.persist(log);
			return log;
		}, false);
		// Found through a fresh manager, so the insert must have been committed.
		assertNotNull(find(key));
	}

	@Test
	void persistenceExceptionRollsBackAndIsRethrown() {
		AccessLogPk key = key("rollback-" + System.nanoTime());
		PersistenceException failure = new PersistenceException("failure");
		PersistenceException thrown = assertThrows(PersistenceException.class, () -> service.wrap(em -> {
			AccessLog log = new AccessLog();
			log.setKey(key);
			em.persist(log);
			// The flush sends the insert before the throw, so the null find below shows a rollback
			// rather than an insert that was never sent.
			em.flush();
			throw failure;
		}, false));
		// The very same instance comes back, not a wrapper.
		assertSame(failure, thrown);
		assertNull(find(key));
	}

	@Test
	void sqlCauseComesOutAsRuntimeException() {
		SQLException cause = new SQLException("sql");
		RuntimeException thrown = assertThrows(RuntimeException.class,
				() -> service.wrap(em -> { throw new PersistenceException(cause); }, true));
		// The exact class is RuntimeException, and its cause is the SQLException itself, so the
		// PersistenceException layer is gone.
		assertEquals(RuntimeException.class, thrown.getClass());
		assertSame(cause, thrown.getCause());
	}
}
