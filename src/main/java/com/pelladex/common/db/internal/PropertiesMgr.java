/*
 * Loads named connection settings and global flags from an OSGi Preferences node into plain fields
 * that the dialogs edit directly, and writes them all back in save. Each connection's values are
 * stored under keys prefixed with its name, and the list of names is kept as one comma-separated
 * value.
 */
package com.pelladex.common.db.internal;

import com.pelladex.common.utils.APreferences;

import java.util.LinkedHashMap;
import java.util.Map;

import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

class PropertiesMgr extends APreferences {

  private final Preferences prefs;
  boolean autologon;
  boolean intAccess;
  String printerPc;
  final Map<String, DBConnParms> dbConnections = new LinkedHashMap<>();
  DBConnParms actConnection;

  public PropertiesMgr(Preferences prefs) {
    this.prefs = prefs;
    init();
  }

  private void init() {
    // An absent or empty list splits to a single empty string, which the loop below skips, so no
    // connection gets an empty name.
    String[] connections = prefs.get("connections", "").split(",");

    autologon = prefs.getBoolean("autologon", false);
    intAccess = prefs.getBoolean("intAccess", false);
    printerPc = prefs.get("printerpc", null);

    for (String cnt : connections) {
      if (!cnt.isEmpty()) {
        DBConnParms dbc = new DBConnParms(cnt);
        dbc.host = prefs.get(cnt + ".host", "");
        dbc.user = prefs.get(cnt + ".user", "");
        dbc.password = encoder.decrypt(prefs.get(cnt + ".password", ""));
        dbc.schema = prefs.get(cnt + ".schema", "");
        dbc.commonSchema = prefs.get(cnt + ".commonSchema", "");
        // The printer and xconda defaults come from system properties; xconda falls back to true
        // when its property is unset.
        dbc.printer = prefs.get(cnt + ".printer", System.getProperty("com.pelladex.common.outq", ""));
        dbc.xconda = prefs.getBoolean(cnt + ".xconda", Boolean.valueOf(System.getProperty("com.pelladex.xconda", "true")));
        dbc.ssl = prefs.getBoolean(cnt + ".ssl", false);

        dbConnections.put(cnt, dbc);
      }
    }
    // Stays null when actParms is missing or names a connection that is no longer in the list.
    actConnection = dbConnections.get(prefs.get("actParms", ""));
  }

  static class DBConnParms {
    final String name;
    String host;
    String user;
    String password;
    String schema;
    String commonSchema;
    String printer;
    boolean xconda;
    boolean ssl;

    public DBConnParms(String name) {
      this.name = name;
    }
  }

  public void save() throws BackingStoreException {
    // Joins the names in insertion order; the first name replaces the empty seed, so keys A and B
    // give "A,B" with no leading comma.
    prefs.put("connections", dbConnections.keySet().stream().reduce("", (a, b) -> "".equals(a) ? b : a + "," + b));
    prefs.putBoolean("autologon", autologon);
    prefs.putBoolean("intAccess", intAccess);
    // Preferences.put does not accept a null value, so a missing printerPc is stored as "".
    prefs.put("printerpc", printerPc == null ? "" : printerPc);

    // With no active connection the old actParms value is left as it was. Settings of connections
    // removed from the map also stay in the node; only the name list drops them.
    if (actConnection != null)
      prefs.put("actParms", actConnection.name);
    for (DBConnParms parms : dbConnections.values()) {
      prefs.put(parms.name + ".host", parms.host);
      prefs.put(parms.name + ".user", parms.user);
      prefs.put(parms.name + ".password", encoder.encrypt(parms.password));
      prefs.put(parms.name + ".schema", parms.schema);
      prefs.put(parms.name + ".commonSchema", parms.commonSchema);
      prefs.put(parms.name + ".printer", parms.printer);
      prefs.putBoolean(parms.name + ".xconda", parms.xconda);
      prefs.putBoolean(parms.name + ".ssl", parms.ssl);
    }

    // Writes the changes to the backing store; a failure is thrown to the caller as
    // BackingStoreException.
    prefs.flush();
  }
}
