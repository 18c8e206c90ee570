/*
 * Runs IBM i programs and CL commands for one database configuration. A definition that carries a
 * command goes through the EntityManager's JDBC connection via QCMDEXC. Any other definition goes
 * through a JTOpen ProgramCall that init() builds on first use, sets up once with its programs,
 * library list and output queue, and then reuses. PgmParms converts the String and BigDecimal
 * arguments into program parameters and writes the returned values back into the same array.
 */
package com.pelladex.common.db.internal.db2;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400DataType;
import com.ibm.as400.access.AS400PackedDecimal;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.ErrorCompletingRequestException;
import com.ibm.as400.access.ObjectDoesNotExistException;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.QSYSObjectPathName;
import com.ibm.as400.access.SecureAS400;
import com.pelladex.common.db.IDBManager;
import com.pelladex.common.db.ProgramDefinition;
import com.pelladex.common.db.internal.DBProperties;

import jakarta.persistence.EntityManager;

import java.beans.PropertyVetoException;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;

public class DB2CallManager  {

	private final DBProperties properties;
	/**
	 * Cached across calls; null until the first program call, and reset to null after any failure
	 * so the next attempt reconnects.
	 */
	private ProgramCall programCall = null;



	public DB2CallManager(final IDBManager.DBType type,final String defaultSchema){
		properties=DBProperties.get(type);
		properties.setForcedSchema(defaultSchema);
	}

	/**
	 * Synchronized because the cached ProgramCall is shared. Returns the program's run result, or
	 * true after a command; a second consecutive failure is rethrown as a RuntimeException.
	 */
	public synchronized boolean call(final ProgramDefinition pgmDef) {
		// on failure the connection is dropped and the call is retried once
		for(int i=0;i<2;i++){
			try {
				if (pgmDef.getCommand() != null)
					return commandCall(pgmDef);
				if(programCall==null)
					this.programCall=init();
				QSYSObjectPathName path=new QSYSObjectPathName(pgmDef.getLibrary(),pgmDef.getProgram(),"PGM");
				if(pgmDef.getParms()==null || pgmDef.getParms().length==0) {
					programCall.setProgram(path.getPath());
					return programCall.run();
				}else{
					final PgmParms pp=new PgmParms(pgmDef.getParms());
					programCall.setProgram(path.getPath(),pp.getAsParms());
					if(!programCall.run())
						return false;
					pp.returnAsParms();
					return true;
				}
			} catch (final Exception e) {
				// Dropping every service of the broken system and clearing the cache makes the
				// retry build a fresh connection through init().
				if(programCall!=null)
					programCall.getSystem().disconnectAllServices();
				programCall=null;
				e.printStackTrace();
				if(i==0){
					System.out.println("Rilevato errore durante lancio programma a sistema viene ritentata una seconda elaborazione");
				}else{
					throw new RuntimeException("Impossibile elaborare il programma a sistema causa "+(e.getMessage()!=null?e.getMessage():e.toString()));
				}
			}
		}
		return false;
	}

	/**
	 * Repeats init()'s setup on the JDBC connection, because the command runs there and not on the
	 * cached ProgramCall's system. With a common schema, that schema becomes the current library
	 * and the default schema is added after it.
	 */
	private boolean commandCall(final ProgramDefinition pgmDef) {
		pgmDef.getEm().createNativeQuery("CALL SAGAGEN.XADDLI").executeUpdate();
		pgmDef.getEm().createNativeQuery("CALL INTVIEW2.INTVIEWENV").executeUpdate();
		if(properties.getCommonSchema()!=null && !properties.getCommonSchema().isEmpty()){
			executeCmd("CHGCURLIB "+properties.getCommonSchema(),pgmDef.getEm());
			executeCmd("ADDLIBLE "+properties.getDftSchema(),pgmDef.getEm());
		}else{
			executeCmd("CHGCURLIB "+properties.getDftSchema(),pgmDef.getEm());
		}
		final String outq=properties.getPrinter();
		if(outq!=null && !outq.isEmpty()){
			executeCmd("CHGJOB OUTQ("+outq+")",pgmDef.getEm());
		}
		executeCmd(pgmDef.getCommand(),pgmDef.getEm());
		return true;
	}

	private void executeCmd(final String cmd,final EntityManager em) {
		// quotes are doubled for the SQL literal; the length passed is that of the command itself
		em.createNativeQuery("CALL QSYS.QCMDEXC('"+cmd.replace("'", "''")+"', "+StringUtils.leftPad(Integer.toString(cmd.length()), 10, '0')+".00000)").executeUpdate();
	}

	/**
	 * Connects with SSL when configured and runs XADDLI, returning null if that program reports
	 * failure; the INTVIEWENV result is not checked. It then sets the library list and output
	 * queue through a CommandCall on the same AS400 object.
	 */
	private ProgramCall init() throws PropertyVetoException,AS400SecurityException, ErrorCompletingRequestException,IOException, InterruptedException,ObjectDoesNotExistException{
		final AS400 system =properties.isSsl()?new SecureAS400(properties.getHost(),
				properties.getUser(), properties.getPassword()):new AS400(properties.getHost(),
				properties.getUser(), properties.getPassword());
		final ProgramCall pc = new ProgramCall(system);
		QSYSObjectPathName path=new QSYSObjectPathName("SAGAGEN","XADDLI","PGM");
		pc.setProgram(path.getPath());
		if(!pc.run()) {
			system.disconnectAllServices();
			return null;
		}
		path=new QSYSObjectPathName("INTVIEW2","INTVIEWENV","PGM");
		pc.setProgram(path.getPath());
		pc.run();
		final CommandCall cc = new CommandCall(system);
		if(properties.getCommonSchema()!=null && !properties.getCommonSchema().isEmpty()){
			cc.run("CHGCURLIB "+properties.getCommonSchema());
			cc.run("ADDLIBLE "+properties.getDftSchema());
		}else{
			cc.run("CHGCURLIB "+properties.getDftSchema());
		}
		final String outq=properties.getPrinter();
		if(outq!=null && !outq.isEmpty()){
			cc.run("CHGJOB OUTQ("+outq+")");
		}
		return pc;
	}

	/**
	 * Holds parallel arrays in which parms[i] and types[i] describe iparams[i], so they follow the
	 * program's parameter order.
	 */
	class PgmParms{
		private ProgramParameter[] parms;
		private AS400DataType[] types;
		private final Object[] iparams;
		PgmParms(final Object[] _parms){
			this.iparams=_parms;
			innerInit();
		}
		/**
		 * Must run after the program; each converted output replaces the input value in place, so
		 * a BigDecimal comes back with the scale it was sent with.
		 */
		public void returnAsParms() throws PropertyVetoException {
			for(int i=0;i<parms.length;i++){
				iparams[i]=types[i].toObject(parms[i].getOutputData());
			}
		}
		public ProgramParameter[] getAsParms() throws PropertyVetoException {
			for(int i=0;i<parms.length;i++){
				parms[i].setInputData(types[i].toBytes(iparams[i]));
			}
			return parms;
		}
		private void innerInit(){
			parms=new ProgramParameter[iparams.length];
			types=new AS400DataType[iparams.length];
			for(int i=0;i<parms.length;i++){
				Object o=iparams[i];
				if(o instanceof String){
					String s=(String)o;
					parms[i]=new ProgramParameter(s.length());
					types[i]=new AS400Text(s.length());
				}else if(o instanceof BigDecimal){
					BigDecimal b=(BigDecimal)o;
					// A packed decimal of 30 digits takes 30/2+1 = 16 bytes, which matches the
					// buffer size; the scale comes from the value passed in, so 12.50 is sent with
					// scale 2.
					parms[i]=new ProgramParameter(16);
					types[i]=new AS400PackedDecimal(30,b.scale());
				}else{
					// Any other type, null included, is rejected before the program is called.
					throw new RuntimeException(MessageFormat.format("Tipo di parametro passato {0} non previsto dal programma",o));
				}
			}
		}
	}


}
