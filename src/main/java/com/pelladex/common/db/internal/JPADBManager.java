package com.pelladex.common.db.internal;

import com.pelladex.common.db.IDBManager;
import com.pelladex.common.db.ProgramDefinition;
import com.pelladex.common.db.internal.db2.DB2CallManager;
import com.pelladex.common.db.tables.AccessLog;
import com.pelladex.common.db.tables.AccessLogPk;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.PersistenceException;

import java.net.InetAddress;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.Platform;
import org.eclipse.persistence.jpa.PersistenceProvider;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
    service = IDBManager.class,
    property = {
        "osgi.command.scope=test",
        "osgi.command.function=dbManager"
    })
public class JPADBManager implements IDBManager {

  // One factory is kept per DBParms key. Writes to this map happen inside synchronized
  // (factories), and the same lock is held when the factories are closed on deactivation. Reads
  // take no lock, so the map is a concurrent one.
  private Map<DBParms, EntityManagerFactory> factories = new ConcurrentHashMap<>();
  private Map<String, DB2CallManager> callManagers = Collections.synchronizedMap(new HashMap<>());

  @Activate
  protected void activateService() {
  }
  
  @Deactivate
  protected void deactivateService() {
    synchronized (factories) {
      factories.values().stream().filter(emf -> emf.isOpen()).forEach(f -> f.close());
      factories.clear();
    }
  }

  @Override
  public EntityManager getEntityManager(DBType type, ClassLoader cl, String persistenceUnit, String forcedSchema) {
    // i counts failed attempts. Attempt 0 reuses the cached factory and every later attempt
    // rebuilds it. The fifth PersistenceException raises i to 5 and is rethrown.
    int i = 0;
    while (true) {
      try {
        DBParms parms = new DBParms(type, cl, persistenceUnit, forcedSchema);
        EntityManagerFactory emf = null;
        // Al primo errore la factory viene ricreata, fino a 5 tentativi
        if ((emf = factories.get(parms)) == null || i > 0) {
          synchronized (factories) {
            // On the first attempt another thread may have built the factory while this one waited.
            if (i == 0 && (emf = factories.get(parms)) != null)
              return emf.createEntityManager();
            // Only a factory that is being replaced gets retry() on its properties and is closed
            // before the rebuild. Its key is dropped, so that the new one, whose properties build
            // the new factory, is cached.
            if (emf != null) {
              parms.getProperties().retry();
              factories.remove(parms);
              emf.close();
            }
            emf = buildFactory(parms);
              // A null factory is not cached, and the caller gets null instead of an exception.
              if (emf == null)
                return null;
            factories.put(parms, emf);

            // Runs once for each newly built factory, rebuilds included.
            logAccess(parms, emf, type, cl);
          }
        }
        return emf.createEntityManager();
      } catch (PersistenceException e) {
        if (++i > 4)
          throw e;
      }
    }
  }

  /*
   * Registra l'ultimo accesso del client nella tabella di log (solo DB2)
   */
  private void logAccess(DBParms parms, EntityManagerFactory emf, DBType type, ClassLoader cl) {
    if (type != DBType.DB2)
      return;
    try {
      // Throws IllegalArgumentException when AccessLog is not an entity of this unit. That
      // exception is swallowed below, so such units skip logging.
      emf.getMetamodel().entity(AccessLog.class);
      EntityManager em = null;
      try {
        em = emf.createEntityManager();
        em.getTransaction().begin();
        AccessLogPk key = new AccessLogPk();
        key.setClientId(InetAddress.getLocalHost().getHostName());
        key.setSoftwareId(Platform.getProduct().getName());
        // There is one row per host name and product name. The first access inserts it and later
        // accesses update it.
        AccessLog log = em.find(AccessLog.class, key);
        if (log == null) {
          log = new AccessLog();
          log.setKey(key);
          em.persist(log);
        }

        log.setLastAccess(LocalDateTime.now());
        log.setVersion(Platform.getProduct().getDefiningBundle().getVersion().toString());
        em.getTransaction().commit();
      } finally {
        // The transaction is still active here only when commit was not reached, so a partial
        // write is undone.
        if (em != null && em.getTransaction().isActive())
          em.getTransaction().rollback();
        if (em != null)
          em.close();
      }
    } catch (IllegalArgumentException e) {
    } catch (Exception e) {
      // A logging failure never stops the factory from being cached and used.
      e.printStackTrace();
    }
  }

  private EntityManagerFactory buildFactory(DBParms parms) {

    Map<String, Object> map = new HashMap<String, Object>();

    map.put(org.eclipse.persistence.config.PersistenceUnitProperties.CLASSLOADER,
        new MergedClassLoader(parms.getCl(), this.getClass().getClassLoader()));

    if (!parms.getProperties().addDbParms(map))
      return null;

    return new PersistenceProvider().createEntityManagerFactory(parms.getPersistenceUnit(), map);
  }

  @Override
  public boolean call(DBType type, ProgramDefinition pgmDef, String defaultSchema) {
    if (type != DBType.DB2)
      throw new RuntimeException("Operazione possibile solo per DB2");

    // One DB2CallManager is kept per default schema, created on first use and then reused.
    if (!callManagers.containsKey(defaultSchema))
      synchronized (this) {
        if (!callManagers.containsKey(defaultSchema))
          callManagers.put(defaultSchema, new DB2CallManager(type, defaultSchema));
      }
    return callManagers.get(defaultSchema).call(pgmDef);
  }

  @Override
  public String getConnectionUser(DBType type) {
    try {
      // A PersistenceException here yields an empty string instead of being thrown.
      return getDftConnection(type).getProperties().getUser();
    } catch (PersistenceException e) {
      return "";
    }
  }

  @Override
  public String getConnectionSchema(DBType type) {
    try {
      return getDftConnection(type).getProperties().getSchema();
    } catch (PersistenceException e) {
      return "";
    }
  }

  private DBParms getDftConnection(DBType type) {
    // Takes the first cached key of that type, in the map's hash order. If there is none, it uses
    // the main unit with this bundle's class loader and no forced schema.
    Optional<DBParms> o = factories.keySet().stream().filter(p -> p.getType() == type).findFirst();
    if (o.isPresent())
      return o.get();
    else
      return new DBParms(type, this.getClass().getClassLoader(), MAIN_PU, null);
  }
}
