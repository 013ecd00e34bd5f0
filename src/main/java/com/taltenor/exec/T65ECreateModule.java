package com.taltenor.exec;

import com.taltenor.appl.T65EApplication;
import com.taltenor.cons.T65EStringRes;
import com.taltenor.libr.T65EJavaLibrary;
import com.taltenor.mdle.T65EModule;
import com.documentum.com.DfClientX;
import com.documentum.com.IDfClientX;
import com.documentum.fc.client.IDfClient;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSessionManager;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfLoginInfo;

import java.util.logging.Logger;

/**
 * <p>
 * Clase principal para la creación de módulos.
 * </p>
 * <p>
 * Crea el módulo y su librería de Java asociada en la aplicación indicada, dentro de una
 * sesión transaccional.
 * </p>
 * La clase consta de 6 parámetros obligatorios. Todos ellos de tipo <code>String</code>:
 * <blockquote>
 * <ul>
 * <li><code>Docbase</code></li>
 * <li><code>User</code></li>
 * <li><code>Password</code></li>
 * <li><code>Application</code></li>
 * <li><code>Module</code></li>
 * <li><code>Module jars path</code></li>
 * </ul>
 * </blockquote>
 */
public class T65ECreateModule
{
	/** Clase java para hacer logg */
	private static Logger logger = Logger.getLogger( T65ECreateModule.class.getName() );
	/** Gestor de sesiones transacional*/
	private IDfSessionManager m_dfSessionManager = null;
	/** Sesion transacional directa*/
	private IDfSession m_dfSession = null;
	
	/**
	 * Constructor de la clase. Crea el gestor de sesiones.
	 * @param pStrDocbase String. Docbase.
	 * @param pStrUser String. Usuario
	 * @param pStrPwd String. Password
	 * @throws DfException
	 */
	public T65ECreateModule( String pStrDocbase, String pStrUser, String pStrPwd ) throws DfException
	{
		// Only the session manager is built here. The session stays null until
		// beginTransactionalSession runs, so getSession returns null before that call.
		m_dfSessionManager = createSessionManager( pStrDocbase, pStrUser, pStrPwd );			
		m_dfSession = null;
		
		logger.info( "Module succesfully initilized.");
	}
	/**
	 * Método que crea el Session Manager.
	 * 
	 * @param pStrDocbase String. Docbase. 
	 * @param pStrUser String. Usuario. 
	 * @param pStrPwd String. Password.
	 * @return IDfSessionManager. Gestor de sesiones.
	 * @throws DfException. Si hay algún problema
	 */
	private IDfSessionManager createSessionManager( String pStrDocbase, String pStrUser, String pStrPwd ) throws DfException
	{
		IDfSessionManager dfSessionManager = null;
		IDfClientX clientx = null;
		IDfClient client = null;
		
		/* Obtenemos el gestor de sessiones. */
		clientx = new DfClientX();
		client = clientx.getLocalClient();			
		dfSessionManager = client.newSessionManager();


		/* Configuramos el identiti del Manager */
		IDfLoginInfo loginInfoObj = null;
		loginInfoObj = clientx.getLoginInfo();			
		loginInfoObj.setUser( pStrUser );			
		loginInfoObj.setPassword( pStrPwd );			
		loginInfoObj.setDomain( null );			

		// The identity is registered for this docbase name only. beginTransactionalSession must be
		// given the same name, or the new session has no login for it.
		dfSessionManager.setIdentity( pStrDocbase, loginInfoObj );
		
		return dfSessionManager;
	}
	
	
	/**
	 * abre una sesión transaccional definiendo el docbase.
	 * 
	 * @param pStrDocbase docbase.
	 * @throws DfException si hay algún problema.
	 */
	protected void beginTransactionalSession( String pStrDocbase ) throws DfException
	{
		// The transaction is opened before the session is requested, so that the session takes
		// part in it and every later write is committed or aborted together.
		m_dfSessionManager.beginTransaction();
		m_dfSession = m_dfSessionManager.newSession( pStrDocbase );
		
	}
	/**
	 * Confirma la transacción.
	 * @throws DfException si hay error.
	 */
	protected void commitTransactionalSession() throws DfException
	{
		m_dfSessionManager.commitTransaction();
	}
	/**
	 * Deshace la transacción.
	 */
	protected void abortTransactionalSession() 
	{
		// Failures while aborting are printed, not thrown, so the catch blocks in main still reach
		// System.exit.
		try
		{
			m_dfSessionManager.abortTransaction();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Libera la sesión.
	 * @param pDfSession sesión a liberar.
	 */
	public void releaseSession( IDfSession pDfSession )
	{
		try
		{
			if ( pDfSession != null )
			{
				if ( pDfSession.isConnected() )
				{					
					// The session is released through its own manager. Any exception is swallowed,
					// so the finally block in main never throws from here.
					pDfSession.getSessionManager().release( pDfSession );
				}
			}
		}
		catch (Exception e) 
		{
			
		}
	}
	
	/**
	 * Método de chequeo del número de parámetros de entrada y log de los mismos.
	 * 
	 * @param args - array de strings con los parámetros de entrada.
	 * @return número de parámetros de entrada.
	 * @throws Exception si no se han sprecificado todos parámetros de entrada.
	 */
	public static int checkEntryParams( String[] args ) throws Exception
	{
		int iLength = args.length;
		// Extra arguments are ignored. With fewer than six, the exception reaches the generic
		// catch in main and the process exits with 1000.
		if ( iLength < 6)
		{
			throw new Exception( "ERROR: Required params not found: \n\tDocbase\n\tUser\n\tPassword\n\tApplication\n\tModule\n\tModule Jars path\n" );
		}
			
		/* Mostramos los parámetros de entrada de la aplicación */
		logger.info( "Execution parameters: ");
		logger.info( "\tDocbase: " + args[0] );
		logger.info( "\tUser: " + args[1] );
		// args[2] is never written to the log.
		logger.info( "\tPassword: " + "*******" );
		logger.info( "\tApplication: " + args[3] );
		logger.info( "\tModule: " + args[4] );
		logger.info( "\tModule Jars path: " + args[5] );
		return iLength;
	}
	/**
	 * Metódo principal, comanda la ejecución del programa.
	 * @param args Array con los parametros de entrada.
	 */
	public static void main( String[] args )
	{
		
		T65ECreateModule moduleUtil = null;
		T65EApplication application = null;
		T65EModule module = null;
		T65EJavaLibrary library = null;
				
		
		String strDocbase = null;
		String strUser = null;
		String strPwd = null;
		String strDocapp = null;
		String strModule = null;
		String strJarsPath = null;
		String strLibrary = null;
		
		try
		{
			logger.info( "****** CREATE MODULES APP. STARTED ******" );
			
			
			/* Realizamos un chequeo de los parámetros de entrada.*/
			checkEntryParams( args );
			
			/* Cargamos los parámetros en sus respectivas variables. */
			strDocbase = args[0];
			strUser = args[1];
			strPwd = args[2];
			strDocapp = args[3];
			strModule = args[4];
			strJarsPath =  args[5];
			// The library name is always derived from the module name plus a fixed suffix. The
			// delete tool derives it the same way, which is how it finds this library again.
			strLibrary = strModule + T65EStringRes.SUFIX_LIBRARY_NAME;
				
			/* Creamos la sesión transaccional. */
			moduleUtil = new T65ECreateModule( strDocbase, strUser, strPwd );
			moduleUtil.beginTransactionalSession( strDocbase );
			
			
			
			/* Inicializamos las utilidades de trabajo. */
			application =  new T65EApplication( strDocapp, moduleUtil.getSession() );
			
			/* Chequeamos si existe la aplicación */
			if ( (application == null) || (!application.isExistingApplication()) )
			{
				throw new DfException( "ERROR: No application found." );
			}
			
			/* Creamos los objetos de trabajo */
			module = new T65EModule( strModule, strJarsPath, moduleUtil.getSession() );
			library = new T65EJavaLibrary( strLibrary, strJarsPath, moduleUtil.getSession() );
			
			/* Comprobamos si se ha definido el módulo en el docbase */
			if ( module.isExistingModule() )
			{
				// Both existence checks run before any write, so a rerun for an existing module or
				// library fails without changing the docbase.
				throw new DfException( "Module already exists in docbase" );
			}
			
			/* Comprobamos si se ha definido la librería en el docbase */
			if ( library.isExistingLibrary() )
			{
				throw new DfException( "Library already exists in docbase" );
			}
			
			/* Generamos el JCO .*/
			module.createModule( application.getApplicationId(), strModule );
			
			/* Subimos los jars */
			module.createModuleJars();
			
			/* Insertamos el JCO en el Docapp */
			module.insertModuleInDocapp( application.getApplicationId() );
			
			/* Insertamos la referencia en el docbase */
			module.createModuleReference();
			
			logger.info( "Module " + strModule + " succesfully created.");
			
			/* Añadimos a la aplicación la referencia al módulo */
			application.addVirtualReference( module.getReferenceId() );
			
			logger.info( "Module reference added to application" + strDocapp + ".");
						
			/* Generamos la librería de Java. */
			library.createLibrary( application.getApplicationId(), strLibrary );
			
			/* Subimos el jar a docbase. */
			library.createLibraryJar();
						
			/* Insertamos la libreri en el docapp */
			library.insertLibraryInDocapp( application.getApplicationId() );
			
			/* Insertamos la referencia a la entrada */
			library.createLibraryReference();
			
			logger.info( "Library " + strLibrary + " succesfully created.");
			
			/* Creamos la relación entre librería y módulo */
			library.createLibraryModuleRels( module.getModuleId() );
			
			/* Actualizamos la relación de la libreria en la entrada del módulo */
			library.linkLibraryToModule( application.getApplicationId(), module.getModuleId() );
			
			logger.info( "Library " + strLibrary + " linked to module " + strModule +".");
			
			/* Actualizamos la aplicación con la referencia a la libreria */
			application.addVirtualReference( library.getReferenceId() );
			
			logger.info( "Library reference added to application" + strDocapp + ".");
			
			/* Commiteamos los cambios en docbase */
			moduleUtil.commitTransactionalSession();
			
			/* Comprobamos que el modulo ha sido dado de alta en el Global Registry. */
			if ( module.isModuleRegisteredInRegistry() )
			{
				logger.info( "Module registered in Global Registry");
			}
			else
			{
				logger.info( "Module not registered in Global Registry");
			}
			
			logger.info( "****** CREATE MODULES APP. SUCCESSFULLY FINISHED ******" );
		}
		catch (ArrayIndexOutOfBoundsException oif)
		{
			logger.severe( "ERROR APP: " + oif.toString() );
			oif.printStackTrace();
			if ( moduleUtil != null )
			{
				moduleUtil.abortTransactionalSession();
			}
			// On POSIX systems the status is taken modulo 256, so a shell sees 232 (1000 - 3*256).
			// System.exit does not return, so the finally block below is skipped on this path.
			System.exit( 1000 );
		}
		catch (DfException dfe)
		{
			logger.severe( "ERROR DFC: " + dfe.toString() );
			dfe.printStackTrace();
			if ( moduleUtil != null )
			{
				moduleUtil.abortTransactionalSession();
			}
			System.exit( 1000 );
		}
		catch (Exception e) 
		{
			logger.severe( "ERROR: " + e.toString() );
			if ( moduleUtil != null )
			{
				moduleUtil.abortTransactionalSession();
			}
			e.printStackTrace();
			System.exit( 1000 );
		}
		finally
		{
			// This runs when the try completes or when an Error escapes. Each catch ends in
			// System.exit, so caught failures never get here.
			if ( moduleUtil != null )
			{
				moduleUtil.releaseSession( moduleUtil.getSession() );
				logger.info( "Session succesfully released.");
			}
			else
			{
				logger.severe( "Session could not be released as 'moduleUtil' has null value.");
			}
		}
	}
	/**
	 * @return the m_dfSession
	 */
	public IDfSession getSession()
	{
		return m_dfSession;
	}
	/**
	 * @param session the m_dfSession to set
	 */
	public void setM_dfSession( IDfSession session )
	{
		// The session is replaced without releasing the previous one.
		m_dfSession = session;
	}

}
