package com.pelladex.common.db;

import jakarta.persistence.EntityManager;

public interface IDBManager {

	/**
	 * Persistence unit used when the caller names none.
	 */
	final static String MAIN_PU = "main";
	enum DBType {DB2, MYSQL, SQLSERVER};
	/**
	 * Opens an entity manager for the given database, class loader, persistence unit and schema.
	 */
	EntityManager getEntityManager(DBType type, ClassLoader cl, String persistenceUnit, String schema);
	
	/**
     * Crea un entity manager associato al database e alla persistence unit specificata.<br>
     * <br>  
     * @param type database scelto per la gestione
     * @return l'entityManager attivo.
     */
	default EntityManager getEntityManager(DBType type, ClassLoader cl, String persistenceUnit) {
		// Without a schema argument, null is passed on as the schema.
		return getEntityManager(type, cl, persistenceUnit, null);
	}

	/**
     * Crea un entity manager su PU Main associato al database specificato.<br>
     * <br>  
     * @param type database scelto per la gestione
     * @return l'entityManager attivo.
     */
	default EntityManager getEntityManager(DBType type, ClassLoader cl) {
		return getEntityManager(type, cl, MAIN_PU);
	}

	/**
	 * Chiamata a programma tramite una connessione andata a buon fine (oppure un EntityManager valido)
	 * @param type tipologia di db utilizzato
	 * @param pgmDef definizione del programma richiamato
	 */
    boolean call(DBType type, ProgramDefinition pgmDef, String defaultSchema);

    /**
     * Same as the three-argument call with a null default schema.
     */
    default boolean call(DBType type, ProgramDefinition pgmDef) {
    	return call(type, pgmDef, null);
    }

	/**
	 * Identifica il nome dell'utente utilizzato per la connessione al db
	 *
	 * @return il nome dell'utente connesso 
	 */
    String getConnectionUser(DBType type);

    String getConnectionSchema(DBType type);
}
