/*
 * Holds the description of a program call passed to IDBManager.call, in one of two forms: a
 * program with its library and parameters, or a command with an EntityManager. Each constructor
 * sets the other form's fields to null, so a caller can tell the forms apart.
 */
package com.pelladex.common.db;

import jakarta.persistence.EntityManager;

public class ProgramDefinition {
	
	private final String program;
	private final String library;
	private final Object[] parms;
	
	private final String command;
	private final EntityManager em;

	public ProgramDefinition(String program, String library, Object... parms) {
		this.program = program;
		this.library = library;
		this.parms = parms;

		command = null;
		em = null;
	}

	public ProgramDefinition(String command, EntityManager em) {
		this.program = null;
		this.library = null;
		this.parms = null;

		this.command = command;
		this.em = em;
	}

	public String getProgram() {
		return program;
	}

	public String getLibrary() {
		return library;
	}

	public Object[] getParms() {
		return parms;
	}

	public String getCommand() {
		return command;
	}

	public EntityManager getEm() {
		return em;
	}
}
