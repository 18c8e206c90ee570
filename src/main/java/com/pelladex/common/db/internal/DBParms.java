package com.pelladex.common.db.internal;

import com.pelladex.common.db.IDBManager;

import java.util.Objects;

/**
 * Key of a cached factory: database type, class loader, persistence unit and forced schema. The
 * properties are made once here and kept, but take no part in equals and hashCode.
 */
class DBParms {

  private final IDBManager.DBType type;
  private final ClassLoader cl;
  private final String persistenceUnit;
  private final String forcedSchema;
  private final DBProperties properties;

  DBParms(IDBManager.DBType type, ClassLoader cl, String persistenceUnit, String forcedSchema) {
    this.type = type;
    this.cl = cl;
    this.persistenceUnit = persistenceUnit;
    this.forcedSchema = forcedSchema;
    properties = DBProperties.get(type);
    properties.setForcedSchema(forcedSchema);
  }

  IDBManager.DBType getType() {
    return type;
  }

  ClassLoader getCl() {
    return cl;
  }

  String getPersistenceUnit() {
    return persistenceUnit;
  }

  DBProperties getProperties() {
    return properties;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof DBParms))
      return false;
    DBParms o = (DBParms) obj;
    return type == o.type && cl == o.cl && Objects.equals(persistenceUnit, o.persistenceUnit)
        && Objects.equals(forcedSchema, o.forcedSchema);
  }

  @Override
  public int hashCode() {
    return Objects.hash(type, System.identityHashCode(cl), persistenceUnit, forcedSchema);
  }
}
