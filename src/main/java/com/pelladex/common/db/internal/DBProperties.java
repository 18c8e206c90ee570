/*
 * Holds the connection settings for one database type and builds the JPA and EclipseLink
 * properties used to open that database. Settings load lazily: addDbParms and the getters of
 * loaded settings call getProperties until a load succeeds. getProperties reads a preferences node
 * named after the database type and may show a dialog to choose or enter a connection. A failed or
 * cancelled load leaves init false, so the next access tries again. get creates the subclass for
 * each type.
 */
package com.pelladex.common.db.internal;

import com.pelladex.common.db.IDBManager;
import com.pelladex.common.db.internal.db2.DB2Properties;
import com.pelladex.common.db.internal.mysql.MySqlProperties;
import com.pelladex.common.db.internal.sqlserver.SqlserverProperties;
import com.pelladex.common.utils.DateHelper;

import java.util.Map;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.osgi.service.prefs.Preferences;

public abstract class DBProperties {

	protected String host;
	protected String user;
	protected String password;
	protected String schema;
	/**
	 * Not loaded from preferences; when it is set and non-empty, getDftSchema returns it in place
	 * of schema.
	 */
	protected String forcedSchema;
	protected String commonSchema;
	private boolean xconda;
	private boolean ssl;
	private String printer;
	private String printerPc;

	/**
	 * Set only from getProperties' result and cleared by retry; while it is false, every loading
	 * getter tries again.
	 */
	protected boolean init = false;
	/**
	 * Set by retry(); on the next load it changes the flow in getProperties and is passed to the
	 * entry dialog.
	 */
	protected boolean retry = false;

	/**
	 * When this system property is "true" (case-insensitive), addDbParms asks for table creation;
	 * absent or any other value counts as false.
	 */
	private static final String REBUILD_PROPERTY = "com.pelladex.db.update";
	
	protected abstract String getJdbcURL();
	protected abstract IDBManager.DBType getDBType();
	
	protected boolean isRebuildDB() {
		return Boolean.parseBoolean(System.getProperty(REBUILD_PROPERTY, "false"));
	}
	
	/**
	 * Copies the active connection into the fields and returns true, or returns false when the
	 * entry dialog is not confirmed.
	 */
	protected boolean getProperties() {
		// recupero il percorso delle proporietà relative al tipo di database
		// utilizzato
		final Preferences preferences = InstanceScope.INSTANCE.getNode("com.pelladex.common.db." + getDBType());

		// The flags and the stored and active connections tested below all come from this
		// PropertiesMgr, built over the node for this database type.
		PropertiesMgr propMgr = new PropertiesMgr(preferences);

		// On a retry where intAccess is false, the thread waits 10 seconds and then clears retry,
		// so the load continues like a first attempt; an interrupt only ends the wait early.
		if (retry && !propMgr.intAccess) {
			System.err.println("Non è stato possibile ottenere un accesso valido il sistema attenderà 10 secondi prima di effettuare un nuovo tentativo");
			try {
				Thread.sleep(10000);
			} catch (InterruptedException ie) {
				// do nothing
			}
			retry = false;
		}

		// With autologon and more than one stored connection, the chooser dialog runs first; its
		// return value is not checked, and the code below reads propMgr.actConnection.
		if (!retry && propMgr.autologon && propMgr.dbConnections.size() > 1) {
			chooseProperties(propMgr);
		}

		// The entry dialog is shown on a retry, without autologon, or when no active connection is
		// set; if it is not confirmed, the method returns before any field is changed.
		if ((retry || !propMgr.autologon || propMgr.actConnection == null) && !initProperties(propMgr)) {
			return false;
		}

		// Reaching here counts as success, so retry is cleared and the connection settings are
		// copied from actConnection.
		retry = false;
		setHost(propMgr.actConnection.host);
		setUser(propMgr.actConnection.user);
		setPassword(propMgr.actConnection.password);
		setSchema(propMgr.actConnection.schema);
		setCommonSchema(propMgr.actConnection.commonSchema);
		setPrinter(propMgr.actConnection.printer);
		// This same xconda flag is passed to DateHelper.init just below, so date conversion
		// follows the loaded connection.
		setXconda(propMgr.actConnection.xconda);
		setSsl(propMgr.actConnection.ssl);
		
		// si valorizza la libreria default da richiamare una volta che si è definito
		// se usare il formato xconda oppure no
		DateHelper.init(propMgr.actConnection.xconda);
		
		setPrinterPc(propMgr.printerPc);
		
		return true;
	}

	/**
	 * Opens the dialog directly on the UI thread. From any other thread it goes through syncExec,
	 * which blocks until the dialog closes. A return of OK from open counts as confirmed.
	 */
	protected boolean initProperties(PropertiesMgr propMgr) {
		if (Display.getCurrent() != null) {
			// bisogna far comparire il finestrone con la richiesta delle proprietà
			PropertiesUI pui = new PropertiesUI(
					(Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault()).getActiveShell(),
					propMgr, getDBType(), retry);
			if (pui.open() == Window.OK) {
				return true;
			} else {
				return false;
			}
		} else if (Display.getDefault() != null) {
			Display d = Display.getDefault();

			// status is read only after syncExec returns, which waits for run to finish, so it
			// holds the dialog's result.
			class OpenDialog implements Runnable {
				public boolean status = false;

				@Override
				public void run() {
					PropertiesUI pui = new PropertiesUI(
							(Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault())
									.getActiveShell(),
							propMgr, getDBType(), retry);

					status = pui.open() == Window.OK;
				}
			}

			OpenDialog openDialog = new OpenDialog();

			d.syncExec(openDialog);

			return openDialog.status;
		}

		// Reached when neither a current nor a default display is available.
		throw new RuntimeException("Impossibile avviare in modo corretto il la richiesta delle proprietà a video");
	}

	/**
	 * Shows the connection chooser on the UI thread the same way initProperties shows its dialog,
	 * and returns whether it closed with OK.
	 */
	protected boolean chooseProperties(PropertiesMgr propMgr) {
		if (Display.getCurrent() != null) {
			// bisogna far comparire il finestrone con la richiesta delle proprietà
			PropertiesChooserUI pui = new PropertiesChooserUI(
					(Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault()).getActiveShell(),
					propMgr);
			if (pui.open() == Window.OK) {
				return true;
			} else {
				return false;
			}
		} else if (Display.getDefault() != null) {
			Display d = Display.getDefault();

			class OpenDialog implements Runnable {
				public boolean status = false;

				@Override
				public void run() {
					PropertiesChooserUI pui = new PropertiesChooserUI(
							(Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault())
									.getActiveShell(),
							propMgr);

					status = pui.open() == Window.OK;
				}
			}

			OpenDialog openDialog = new OpenDialog();

			d.syncExec(openDialog);

			return openDialog.status;
		}

		throw new RuntimeException("Impossibile avviare in modo corretto il la richiesta delle proprietà a video");
	}

	protected abstract String getJdbcDriver();

	/**
	 * Loads the properties first if needed; when the load fails it returns false and leaves parms
	 * untouched, otherwise it adds the JDBC driver, URL, credentials and EclipseLink settings.
	 */
	protected boolean addDbParms(Map<String, Object> parms) {
		
		if (!init)
			init = getProperties();
		
		if (!init) {
			return false;
		}

		parms.put("jakarta.persistence.jdbc.driver", getJdbcDriver());
		parms.put("jakarta.persistence.jdbc.url", getJdbcURL());
		parms.put("jakarta.persistence.jdbc.user", getUser());
		parms.put("jakarta.persistence.jdbc.password", getPassword());

		// Setting the system property com.pelladex.db.update to true creates or extends tables using
		// META-INF/persistence-build.xml. Otherwise no DDL runs.
		if (isRebuildDB()) {
			parms.put("eclipselink.ddl-generation", "create-or-extend-tables");
			parms.put("eclipselink.persistencexml", "META-INF/persistence-build.xml");
		} else {
			parms.put("eclipselink.ddl-generation", "none");
		}
		// Any generated DDL is executed against the database rather than written to scripts; with
		// generation set to none there is nothing to execute.
		parms.put("eclipselink.ddl-generation.output-mode", "database");
		parms.put("eclipselink.flush-clear.cache", "DropInvalidate");

		parms.put("jakarta.persistence.lock.timeout", "4000"); // 4 secondi di attesa sul lock
		// Static weaving tells EclipseLink the entity classes are already woven, so no weaving
		// happens at runtime.
		parms.put("eclipselink.weaving", "static");

		return true;
	}

	/**
	 * Returns the field as it stands, which is null if no load has ever succeeded.
	 */
	public String getHost() {
		if (!init)
			init = getProperties();

		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getUser() {
		if (!init)
			init = getProperties();

		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		if (!init)
			init = getProperties();

		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSchema() {
		if (!init)
			init = getProperties();

		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	/**
	 * Each call builds a new instance that has not loaded anything yet, so loaded settings are not
	 * shared between calls.
	 */
	public static DBProperties get(IDBManager.DBType type) {
		switch (type) {
		case DB2:
			return new DB2Properties();
		case MYSQL:
			return new MySqlProperties();
		case SQLSERVER:
			return new SqlserverProperties();
		default:
			throw new RuntimeException("Tipologia di DB non definita");
		}
	}

	public String getCommonSchema() {
		if (!init)
			init = getProperties();

		return commonSchema;
	}

	public void setCommonSchema(String commonSchema) {
		this.commonSchema = commonSchema;
	}

	/**
	 * Returns false, not an error, when no load has succeeded.
	 */
	public boolean isXconda() {
		if (!init)
			init = getProperties();

		return xconda;
	}

	public void setXconda(boolean xconda) {
		this.xconda = xconda;
	}

	public String getPrinter() {
		if (!init)
			init = getProperties();

		return printer;
	}

	public void setPrinter(String printer) {
		this.printer = printer;
	}

	/**
	 * Ottiene la stampante defualt di locale.
	 */
	public String getPrinterPc() {
		if (!init) {
			init = getProperties();
		}

		return printerPc;
	}

	public void setPrinterPc(String printerPc) {
		this.printerPc = printerPc;
	}

	/**
	 * Makes the next loading getter or addDbParms reload through the retry path in getProperties;
	 * fields keep their old values until that load succeeds.
	 */
	public void retry() {
		init = false;
		retry = true;
	}

	public String getForcedSchema() {
		return forcedSchema;
	}

	public void setForcedSchema(String forcedSchema) {
		this.forcedSchema = forcedSchema;
	}

	/**
	 * A non-empty forced schema wins; otherwise getSchema is used, which loads the properties on
	 * first use.
	 */
	public String getDftSchema() {
		if (forcedSchema != null && !forcedSchema.isEmpty()) {
			return getForcedSchema();
		} else {
			return getSchema();
		}
	}

	public boolean isSsl() {
		if (!init) {
			init = getProperties();
		}		
		return ssl;
	}

	public void setSsl(boolean ssl) {
		this.ssl = ssl;
	}

}
