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
 * Clase principal para la eliminación de módulos.
 * 
 * <p>Para eliminar un módulo se realizan las siguientes operaciones:</p>
 * <blockquote>
 * <ul>
 * <li>Borrar el jar de la librería de java.</li>
 * <li>Quitar la librería del docapp y sus relaciones.</li>
 * <li>Borrar la librería del docbase.</li>
 * <li>Borrar los jars y el WebService del módulo.</li>
 * <li>Quitar el módulo del docapp y sus relaciones.</li>
 * <li>Borrar el módulo del docbase.</li>
 * <li>Quitar las referencias al módulo y a la librería en la aplicación.</li>
 * </ul>
 * </blockquote>
 */
public class T65EDeleteModule
{
	/** Clase java para hacer logg */
	private static Logger logger = Logger.getLogger( T65EDeleteModule.class.getName() );
	/** Gestor de sesiones transacional*/
	private IDfSessionManager m_dfSessionManager = null;
	/** Sesssion transaccional directa*/
	private IDfSession m_dfSession = null;
	/**
	 * Constructor de la clase. Crea el gestor de sesiones.
	 * @param pStrDocbase String. Docbase.
	 * @param pStrUser String. Usuario
	 * @param pStrPwd String. Password
	 * @throws DfException
	 */
	public T65EDeleteModule( String pStrDocbase, String pStrUser, String pStrPwd ) throws DfException
	{
		// Only the manager is created. m_dfSession stays null until beginTransactionalSession
		// runs.
		m_dfSessionManager = createSessionManager( pStrDocbase, pStrUser, pStrPwd );			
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

		// The identity is bound to this docbase name only, so beginTransactionalSession must
		// receive the same name.
		dfSessionManager.setIdentity( pStrDocbase, loginInfoObj );
		
		return dfSessionManager;
	}
	
	/**
	 * Devuelve la sesion recuperada.
	 * @return m_dfSession. Sesion.
	 */
	private IDfSession getSession()
	{
		return m_dfSession;
	}
	/**
	 * abre una sesión transaccional definiendo el docbase.
	 * 
	 * @param pStrDocbase docbase.
	 * @throws DfException si hay algún problema.
	 */
	protected void beginTransactionalSession( String pStrDocbase ) throws DfException
	{
		// The transaction is begun before newSession, so that every removal below is committed or
		// aborted as one unit.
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
		try
		{
			// Errors while aborting are only printed, so the catch blocks in main still reach
			// System.exit.
			m_dfSessionManager.abortTransaction();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Libera la sesión.
	 */
	public void releaseSession()
	{
		try
		{
			if ( m_dfSession != null )
			{
				if ( m_dfSession.isConnected() )
				{
					// Any failure here is printed and not rethrown, so the finally block in main
					// completes.
					m_dfSessionManager.release( m_dfSession );
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Método de chequeo del número de parámetros de entrada y log de los mismos.
	 * @param args - array de strings con los parámetros de entrada.
	 * @throws Exception si no se han sprecificado todos parámetros de entrada.
	 */
	public static void checkEntryParams( String[] args ) throws Exception
	{
		int iLength = args.length;
		// Five arguments are required because no jars path is needed for deletion. Extra arguments
		// are ignored.
		if ( iLength < 5)
		{
			throw new Exception( "ERROR: Required params not found: \n\tDocbase\n\tUser\n\tPassword\n\tApplication\n\tModule\n" );
		}
			
		/* Mostramos los parámetros de entrada de la aplicación */
		logger.info( "Parameters: ");
		logger.info( "Docbase: " + args[0] );
		logger.info( "User: " + args[1] );
		logger.info( "Password: " + "*******" );
		logger.info( "Application: " + args[3] );
		logger.info( "Module: " + args[4] );
	}
	/**
	 * Metódo principal, comanda la ejecución del programa.
	 * @param args Array con los parametros de entrada.
	 */
	public static void main( String[] args )
	{
		
		T65EDeleteModule moduleUtil = null;
		T65EApplication application = null;
		T65EModule module = null;
		T65EJavaLibrary library = null;
				
		
		String strDocbase = null;
		String strUser = null;
		String strPwd = null;
		String strDocapp = null;
		String strModule = null;		
		String strLibrary = null;
		
		try
		{
			logger.info( "****** DELETE MODULES APP. STARTED ******" );
			
			/* Realizamos un chequeo de los parámetros de entrada.*/
			checkEntryParams( args );
			
			/* Cargamos los parámetros en sus respectivas variables. */
			strDocbase = args[0];
			strUser = args[1];
			strPwd = args[2];			
			strDocapp = args[3];
			strModule = args[4];			
			// This must match the create tool's derivation, module name plus the same suffix, or
			// the library will not be found.
			strLibrary = strModule + T65EStringRes.SUFIX_LIBRARY_NAME;
			
			/* Creamos la sesión transaccional. */
			moduleUtil = new T65EDeleteModule( strDocbase, strUser, strPwd );
			moduleUtil.beginTransactionalSession( strDocbase );
						
			/* Inicializamos las utilidades de trabajo. */
			application =  new T65EApplication( strDocapp, moduleUtil.getSession() );
			
			/* Chequeamos si existe la aplicación */
			if ( !application.isExistingApplication() )
			{
				throw new DfException( "ERROR: No application found." );
			}
			
			/* Creamos los objetos de trabajo */
			module = new T65EModule( strModule, moduleUtil.getSession() );
			library = new T65EJavaLibrary( strLibrary, moduleUtil.getSession() );
			
			/* Comprobamos si se ha definido el módulo en el docbase */
			if ( !module.isExistingModule() )
			{
				// Both the module and the library must exist, and both checks run before any
				// removal. A module without its library cannot be removed by this tool.
				throw new DfException( "Module cannot be removed from docbase since it doesn't exist" );
			}
			
			/* Comprobamos si se ha definido la librería en el docbase */
			if ( !library.isExistingLibrary() )
			{
				throw new DfException( "Java Library cannot be removed from docbase since it doesn't exist" );
			}

			/* Borramos el jar de la librería. */
			library.removeLibraryJar();
			
			/* Quitamos la entrada de la librería del docapp. */
			library.removeLibraryFromDocapp( application.getApplicationId() );
			
			/* Quitamos las relaciones con la libreria y el docapp. */
			library.removeLibraryFromDocappRels();
			
			/* Borramos la entrada de la libreria del docbase */
			library.removeLibraryFromDocbase();
			
			logger.info( "Library " + strLibrary + "  removed from doccapp and docbase.");
			
			/* Borramos los jars del módulo */
			module.removeModuleJars();
			
			/* Eliminamos el WebService del módulo */
			module.removeModuleWebService( application.getApplicationId() );
			
			/* Quitamos el módulo del docapp*/
			module.removeModuleFromDocapp( application.getApplicationId() );

			/* Quitamos las relaciones entre el módulo y la aplicación */
			module.removeModuleFromDocappRels();

			/* Eliminamos la entrada del módulo del docbase */
			module.removeModuleFromDocbase();

			logger.info( "Module " + strModule + " removed from doccapp and docbase.");
			
			/* Actualizamos la referencias en la apliación. */
			application.removeVirtualReferences( new String[] {module.getModuleId(), library.getLibraryId() } );
			
			logger.info( "Application " + strDocapp + " references succesfully updated.");

			/* Commiteamos los cambios en docbase */
			moduleUtil.commitTransactionalSession();
			
			/* Comprobamos que el modulo ha sido dado de baja en el Global Registry. */
			if ( module.isModuleRemovedFromRegistry( strModule ) )
			{
				logger.info( "Module succesfully unregistered from Global Registry.");
			}
			else
			{
				logger.info( "Module not unregistered from Global Registry");
			}
			logger.info( "****** DELETE MODULES APP. SUCCESSFULLY FINISHED ******" );
		}
		catch (ArrayIndexOutOfBoundsException oif)
		{
			logger.severe( "ERROR APP: " + oif.toString() );
			if ( moduleUtil != null )
			{
				moduleUtil.abortTransactionalSession();
			}
			oif.printStackTrace();
			// A POSIX shell sees 208 (2000 - 7*256). System.exit does not return, so the finally
			// block is skipped on this path.
			System.exit( 2000 );
		}
		catch (DfException dfe)
		{
			logger.severe( "ERROR DFC: " + dfe.toString() );
			if ( moduleUtil != null )
			{
				moduleUtil.abortTransactionalSession();
			}
			dfe.printStackTrace();
			System.exit( 2000 );
		}
		catch (Exception e) 
		{
			logger.severe( "ERROR: " + e.toString() );
			if ( moduleUtil != null )
			{
				moduleUtil.abortTransactionalSession();
			}
			e.printStackTrace();
			System.exit( 2000 );
		}
		finally
		{
			if ( moduleUtil != null )
			{
				// This is reached only when the try completes or an Error escapes, because every
				// catch exits first.
				moduleUtil.releaseSession();
			}
			else
			{
				logger.severe( "Session could not be released as 'moduleUtil' has null value.");
			}
		}
	}

}
