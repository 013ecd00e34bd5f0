/*
 * Updates an existing module and its companion Java library in a Documentum docbase, driven by six
 * command-line arguments. main validates the arguments, builds a session manager bound to the
 * given user, then opens a transaction and a session that it hands to T65EApplication, T65EModule
 * and T65EJavaLibrary. Only after the application, module and library are all confirmed to exist
 * are the library jar and the module jars removed and recreated, and then the transaction is
 * committed. Any failure aborts the transaction and exits with code 1000. The session is stored in
 * a field shared by the transaction methods and getSession.
 */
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

/******************************************************************************
 * Clase: Realiza la actualización de una librería cualquiera dentro del
 *        repositorio documental.
 * 
 *****************************************************************************/
public class T65EUpdateModule {

   /**
    * Logger de la aplicación
    */
   private static Logger logger = Logger.getLogger(T65EUpdateModule.class.getName());
   
   /**
    * Session manager
    */
   private IDfSessionManager m_dfSessionManager = null;

   /**
    * Session 
    */
   private IDfSession m_dfSession = null;


   /**
    *  Constructor de la clase.
    * 
    * @param pStrDocbase
    * @param pStrUser
    * @param pStrPwd
    * @throws DfException
    */
   public T65EUpdateModule(String pStrDocbase, String pStrUser, String pStrPwd)
   throws DfException {
      
      // Only the identity is registered here; no session exists yet, so getSession returns null
      // until beginTransactionalSession runs.
      m_dfSessionManager = createSessionManager(pStrDocbase, pStrUser, pStrPwd);    
      m_dfSession = null;
      
      logger.info("Module succesfully initilized.");
   }

   
   /**
    * Crea un sessionManager.
    * 
    * @param pStrDocbase
    * @param pStrUser
    * @param pStrPwd
    * @return objeto sessionManager
    * @throws DfException
    */
   @SuppressWarnings("deprecation")
private IDfSessionManager createSessionManager(String pStrDocbase,
         String pStrUser, String pStrPwd)
   throws DfException{

      IDfSessionManager dfSessionManager = null;   
      
      IDfClientX dfClientX = new DfClientX();
      IDfClient client = dfClientX.getLocalClient();
      dfSessionManager = client.newSessionManager();
      // The login info is tied to the docbase name through setIdentity, so a later newSession for
      // that same docbase name authenticates as this user with no domain.
      IDfLoginInfo loginInfoObj = dfClientX.getLoginInfo();
      loginInfoObj.setUser(pStrUser);
      loginInfoObj.setPassword(pStrPwd);
      loginInfoObj.setDomain(null);
      dfSessionManager.setIdentity(pStrDocbase, loginInfoObj);
      
      return dfSessionManager; 
   }
   
   
   /**
    * Comienza una transacción de sesión
    * 
    * @param pStrDocbase
    * @throws DfException
    */
   protected void beginTransactionalSession(String pStrDocbase) 
   throws DfException{
      // The transaction is started before the session is taken from the manager, so the session
      // used by main's remove and create calls takes part in the transaction that commit or abort
      // later ends.
      m_dfSessionManager.beginTransaction();
      m_dfSession = m_dfSessionManager.newSession(pStrDocbase);
   }

   
   /**
    * Hace commit de la transacción de sesión
    * 
    * @throws DfException
    */
   protected void commitTransactionalSession() 
   throws DfException{
      // Commit does not release the session; main's finally block does that.
      m_dfSessionManager.commitTransaction();
   }
   
   
   /**
    * Hace rollback de la transacción de sesión
    */
   protected void abortTransactionalSession() {
      // Errors are printed and swallowed so that the catch blocks in main always go on to
      // System.exit after trying the rollback.
      try {
         m_dfSessionManager.abortTransaction();
         }
      catch (Exception e) { e.printStackTrace();}
   }

   
   /**
    * Libera una sesión 
    * 
    * @param pDfSession
    */
   public void releaseSession(IDfSession pDfSession) {
      try {
         // A null or disconnected session is skipped, and release goes through the session's own
         // manager; any exception during release is ignored.
         if (pDfSession != null && pDfSession.isConnected())
            pDfSession.getSessionManager().release(pDfSession);
      } catch (Exception e) {}
   }  
   
   
   /******************************************************************************
    * Método que compruieba la correcta entrada de parámetros
    * 
    * @param args argumentos de entrada
    * @return número de argumentos de entrada
    * @throws Exception
    *****************************************************************************/
   public static int checkEntryParams(String args[])
   throws Exception {
      
      int iLength =args.length;
      
      // Fewer than six arguments is an error, while any arguments beyond the sixth are accepted
      // and ignored.
      if (iLength < 6) {
         throw new Exception( "ERROR: " +
               "Required params not found: " +
               "\n\tDocbase" +
               "\n\tUser" +
               "\n\tPassword" +
               "\n\tApplication" +
               "\n\tModule" +
               "\n\tModule Jars path" +
               "\n");
      }
      
      logger.info("Execution parameters: ");
      logger.info("\tDocbase: " + args[0]);
      logger.info("\tUser: " + args[1]);
      // The password in args[2] is masked rather than logged.
      logger.info("\tPassword: *******");
      logger.info("\tApplication: " + args[3]);
      logger.info("\tModule: " + args[4]);
      logger.info("\tModule Jars path: " + args[5]);


      return iLength;
  }
   
   /******************************************************************************
    * Método principal de la APP.
    * 
    * @param args argumentos de entrada al programa
    *****************************************************************************/
   public static void main(String[] args) {
      T65EUpdateModule moduleUtil = null; 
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
      
      try {
         logger.info("****** UPDATE MODULES APP. STARTED ******");
         checkEntryParams(args);
         
         strDocbase = args[0];
         strUser = args[1];
         strPwd = args[2];
         strDocapp = args[3];
         strModule = args[4];
         strJarsPath = args[5];
         
         // The library name is the module name with the suffix constant appended, so the library
         // always follows the module's name.
         strLibrary = strModule + T65EStringRes.SUFIX_LIBRARY_NAME;
          
         moduleUtil = new T65EUpdateModule(strDocbase, strUser, strPwd);
         
         // This must come before any getSession call, because the session is only created here.
         moduleUtil.beginTransactionalSession(strDocbase);
         
         application = new T65EApplication(strDocapp, moduleUtil.getSession());
         
         // A missing application raises DfException, which is caught below so the open transaction
         // is aborted.
         if (application == null || !application.isExistingApplication()) {
            throw new DfException("ERROR: No application found.");           
         }
         
         module = new T65EModule(strModule, strJarsPath, moduleUtil.getSession());
         library = new T65EJavaLibrary(strLibrary, strJarsPath, moduleUtil.getSession());
         
         // Both existence checks run before anything is removed, so a missing module or library
         // stops the run with the docbase unchanged.
         if (!module.isExistingModule()){
            throw new DfException("Module cannot be modified as it does not exists in docbase.");
         }
         
         if (!library.isExistingLibrary()){
            throw new DfException("Library cannot be modified as it does not exists in docbase.");
         }
         
         // The library jar is replaced before the module jars, and each remove is followed by its
         // create inside the same transaction.
         library.removeLibraryJar();
         library.createLibraryJar();
         
         logger.info("Library " + strLibrary + " succesfully updated.");
         
         module.removeModuleJars();
         module.createModuleJars();
         
         logger.info("Module " + strModule + " succesfully updated.");

         // The commit comes before the registry check, so the registry result is only logged and
         // cannot undo the update.
         moduleUtil.commitTransactionalSession();
         
         // Se comprueba si el modulo está o no registrado
         if (module.isModuleRegisteredInRegistry()) {
         	logger.info("Module registered in Global Registry");
         } else {
         	logger.info("Module not registered in Global Registry");
         }

         logger.info("****** UPDATE MODULES APP. SUCCESSFULLY FINISHED ******");
      } catch (ArrayIndexOutOfBoundsException oif) {
         logger.severe("ERROR APP: "+oif.toString() );
         oif.printStackTrace();
         // moduleUtil is still null only if the failure happened before the session manager was
         // built, in which case there is no transaction to abort.
         if (moduleUtil!=null) moduleUtil.abortTransactionalSession();
         // Every error path exits with 1000; because System.exit does not return, the finally
         // block below does not run on these paths.
         System.exit(1000);
      } catch (DfException dfe) {
         logger.severe("ERROR DFC: "+dfe.toString() );
         dfe.printStackTrace();
         if (moduleUtil!=null) moduleUtil.abortTransactionalSession();
         System.exit(1000);
      } catch (Exception e) {
         logger.severe("ERROR: "+e.toString() );
         if (moduleUtil!=null) moduleUtil.abortTransactionalSession();
         e.printStackTrace();
         System.exit(1000);
      } finally {
         // In practice this runs only after a successful run, and it releases the session opened
         // by beginTransactionalSession.
         if (moduleUtil != null) {
            moduleUtil.releaseSession(moduleUtil.getSession());
            logger.info("Session succesfully released.");
         }
         else
            logger.severe("Session could not be released as 'moduleUtil' has null value.");
      }
   }

   /**
    * Returns null before beginTransactionalSession has been called.
    */
   public IDfSession getSession() {
      return m_dfSession;
   }

   /**
    * Replaces the stored session; a later getSession or main's releaseSession call then uses this
    * one.
    */
   public void setM_dfSession(IDfSession session) {
      m_dfSession = session;
   }

}
