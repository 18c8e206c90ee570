/*
 * Runs once when the component activates, taking the database type and an optional command from
 * system properties. The entity manager is closed in a finally block whatever the queries do. A
 * RuntimeException is printed rather than rethrown. The system bundle is then stopped even after a
 * failure, so the JVM ends after a single run, which is what StartIT waits for.
 */
package com.pelladex.example;

import com.pelladex.common.db.IDBManager;
import com.pelladex.common.db.IDBManager.DBType;
import com.pelladex.common.db.ProgramDefinition;

import jakarta.persistence.EntityManager;

import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Plays the application: opens an entity manager through IDBManager, prints the connection's user,
 * schema and AccessLog row count, runs the command given in com.pelladex.example.command, then
 * stops the framework.
 */
@Component(immediate = true)
public class Example {

	@Reference
	private IDBManager dbManager;

	@Activate
	void activate(BundleContext context) {
		// valueOf is case-sensitive and needs the exact name of a DBType constant; with the
		// property unset, MYSQL is used.
		DBType type = DBType.valueOf(System.getProperty("com.pelladex.example.type", "MYSQL"));
		String command = System.getProperty("com.pelladex.example.command");
		try {
			EntityManager em = dbManager.getEntityManager(type, Example.class.getClassLoader());
			if (em == null) {
				// Nothing else runs on a null manager, but the framework is still stopped below.
				System.out.println("No connection: the settings were not confirmed");
			} else {
				try {
					System.out.println("User: " + dbManager.getConnectionUser(type));
					System.out.println("Schema: " + dbManager.getConnectionSchema(type));
					System.out.println("AccessLog rows: " + em.createQuery("SELECT COUNT(a) FROM AccessLog a").getSingleResult());
					if (command != null) {
						// The commit is reached only if call returns; if call throws, the
						// exception skips the commit and reaches the catch below once em is
						// closed.
						em.getTransaction().begin();
						boolean result = dbManager.call(DBType.DB2, new ProgramDefinition(command, em));
						em.getTransaction().commit();
						System.out.println("Command " + command + ": " + result);
					}
				} finally {
					em.close();
				}
			}
		} catch (RuntimeException e) {
			// Only runtime exceptions are caught here, so the stop below still runs after a
			// persistence failure.
			System.out.println("Failed: " + e);
			e.printStackTrace();
		}
		try {
			// Bundle 0 is the OSGi system bundle, and stopping it shuts down the whole framework.
			context.getBundle(0).stop();
		} catch (BundleException e) {
			e.printStackTrace();
		}
	}
}
