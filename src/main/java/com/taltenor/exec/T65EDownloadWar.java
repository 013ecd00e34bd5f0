package com.taltenor.exec;

import com.taltenor.cons.T65EAttributes;
import com.taltenor.cons.T65EStringRes;
import com.documentum.com.DfClientX;
import com.documentum.com.IDfClientX;
import com.documentum.fc.client.IDfClient;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSessionManager;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfLoginInfo;

import java.util.logging.Logger;

/**
 * <br>
 * <br>
 * This class downloads a war document stored in the repository.
 * <ul>
 * <li>1) makes the connection.</li>
 * <br>
 * <li>2) looks up the war document by name and saves its content to the download path.</li>
 * <br>
 * <li>3) releases the connection.</li>
 * <br>&#160;
 * <li>Parameters (in this order):
 * <br>
 * 	repositoryName: docbase to connect.
 * <br>
 * 	repositoryUser: username to connect to the docbase.
 * <br>
 * 	repositoryPassword: password to connect to the docbase.
 * <br>
 * 	warName: name of the war to download.
 * <br>
 * 	downloadPath: directory where the war is saved.
 * <br>&#160;</li>
 * </ul>
 */
public class T65EDownloadWar {
    private static Logger logger = Logger.getLogger(T65EDownloadWar.class.getName());
    // classes variables
    private IDfSessionManager m_dfSessionManager = null;
    private IDfSession m_dfSession = null;
    /**
     * Set once in the constructor; used both as the object name in the query and as the name of
     * the saved file.
     */
    private String m_strWarName = null;
    
    private String m_strDownloadPath = null;
    
    /**
     * public constructor Builds the sessionManager object with the given
     * connection parameters.
     *
     * @param pStrDocbase
     *            , repository to connect
     * @param pStrUser
     *            , user to connect to the repository
     * @param pStrPwd
     *            , password to connect to the repository
     * @param pStrWarName
     *            , name of the war to download
     * @param pStrDownloadPath
     *            , directory where the war is saved
     * 
     * @throws DfException
     */
    private T65EDownloadWar(String pStrDocbase, String pStrUser, String pStrPwd, String pStrWarName, String pStrDownloadPath)
            throws DfException {
        // Initialize classes vars
        m_dfSessionManager = createSessionManager(pStrDocbase, pStrUser, pStrPwd);
        // No session yet; beginSession must run before downloadWarModule, which calls through this
        // field.
        m_dfSession = null;
        m_strWarName = pStrWarName;
        m_strDownloadPath = pStrDownloadPath;
    }

    /**
     * @param pStrDocbase  docbase.
     * @param pStrUser user name.
     * @param pStrPwd password.
     * @throws DfException
     */
    private IDfSessionManager createSessionManager(String pStrDocbase, String pStrUser, String pStrPwd)
            throws DfException {
        IDfSessionManager dfSessionManager = null;
        // get client object
        IDfClientX clientx = new DfClientX();
        IDfClient client = clientx.getLocalClient();

        // call newSessionManager to get IDfSessionManager
        dfSessionManager = client.newSessionManager();

        // create a login object
        IDfLoginInfo loginInfoObj = clientx.getLoginInfo();

        // set the name, password, and domain of the login object:
        loginInfoObj.setUser(pStrUser);
        loginInfoObj.setPassword(pStrPwd);
        // No domain is set, so only the user name and password are sent with the login.
        loginInfoObj.setDomain(null);

        // bind the session manager to the login object:
        dfSessionManager.setIdentity(pStrDocbase, loginInfoObj);
        // The identity is registered for this docbase only, so beginSession must be given the same
        // docbase name or no credentials apply.
        return dfSessionManager;
    }

    /**
     * Connects to the <i>pStrDocbase</i> repository.
     *
     * @param pStrDocbase
     * @throws DfException
     */
    private void beginSession(String pStrDocbase) throws DfException {
        // retireve the session from the manager
        m_dfSession = m_dfSessionManager.newSession(pStrDocbase);
    }

    /**
     * Release a session, when necessary.
     *
     * @param pDfSession
     *            , an opened session.
     */
    private void releaseSession(IDfSession pDfSession) {
        // Exceptions are swallowed so that cleanup in a finally block never replaces the error
        // that ended the run.
        try {
            // Accepts the null session left when connecting failed, and skips a session that is no
            // longer connected.
            if (pDfSession != null && pDfSession.isConnected()) {
                pDfSession.getSessionManager().release(pDfSession);
            }
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Downloads the war document with the configured name from the repository
     * to the download path.
     *
     * @throws DfException
     */
    private void downloadWarModule() throws DfException {
        IDfSysObject dfSysObject = null;
        String strQualification = null;
        String strDownloadPath = null;
        // single quotes are doubled so the name stays a DQL literal
        strQualification = T65EAttributes.TYPE_DOCUMENT + " WHERE " + T65EAttributes.ATTR_OBJECT_NAME + " = '"
                + m_strWarName.replace("'", "''") + "'";
        // The saved file keeps the war's object name, placed directly under the download path with
        // the SLASH separator between them.
        strDownloadPath = m_strDownloadPath + T65EStringRes.SLASH + m_strWarName;
		// For a war named a'b.war the qualification ends in = 'a''b.war'; one object is returned
		// for it.
		dfSysObject = (IDfSysObject) this.m_dfSession.getObjectByQualification(strQualification);
        logger.info("Download path: " + strDownloadPath);
        dfSysObject.getFile(strDownloadPath);
    }

    /**
     * Checks that all required parameters are given and logs them.
     *
     * @param args
     *            , arguments passed on command line.
     * @return int, numbers of parameters.
     * @throws Exception
     */
    private static int checkEntryParams(String[] args) throws Exception {
        int iLength = args.length;
        // Five arguments are required in the documented order; any beyond the fifth are accepted
        // and ignored.
        if (iLength < 5) {
            throw new Exception("ERROR: Required params not found: \n\tDocbase\n\tUser"
                    + "\n\tPassword\n\tWar name\n\tDownload path\n");
        }
        logger.info("\tParameters: ");
        logger.info("\tDocbase: " + args[0]);
        logger.info("\tUser: " + args[1]);
        // The password in args[2] is never written to the log.
        logger.info("\tPassword: *******");
        logger.info("\tWar name: " + args[3]);
        logger.info("\tDownload path: " + args[4]);
        return iLength;
    }

    /**
     * Method type "main" to instantiate the T65EDownloadWar class, and performs
     * connection and disconnection in doc base.
     */
    public static void main(String[] args) {
        // The constructor is private, so this method is the only place an instance is created.
        T65EDownloadWar docappUtil = null;
        
        try {
            logger.info("****** DOWNLOAD WAR APP. STARTED ******");
            // Check entrance fields
            checkEntryParams(args);
            // Arguments go in by position: docbase, user, password, war name, download path.
            docappUtil = new T65EDownloadWar(args[0], args[1], args[2], args[3], args[4]);
            
            // Uses args[0], the same docbase given to the constructor, which the login identity
            // was registered for.
            docappUtil.beginSession(args[0]);

            docappUtil.downloadWarModule();

            logger.info("****** WAR DOWNLOADED SUCCESSFULLY ******");

        } catch (ArrayIndexOutOfBoundsException oif) {
            logger.severe("ERROR APP: " + oif.toString());
            oif.printStackTrace();
            // On Unix-like systems the exit status keeps only the low 8 bits, so 4000 is seen as
            // 160; every failure path uses this same code.
            System.exit(4000);
        } catch (DfException dfe) {
            logger.severe("ERROR DFC: " + dfe.toString());
            dfe.printStackTrace();
            System.exit(4000);
        } catch (Exception e) {
            logger.severe("ERROR: " + e.toString());
            e.printStackTrace();
            System.exit(4000);
        } finally {

            // docappUtil is null when argument checking or session manager creation failed, and
            // then there is no session to release.
            if (docappUtil != null) {
                docappUtil.releaseSession(docappUtil.getSession());
            } else {
                logger.severe("Session could not be released as 'docappUtil' has null value.");
            }
        }
    }

    /**
     * @return IDfSession
     */
    public IDfSession getSession() {
        return m_dfSession;
    }

    /**
     * @param session
     */
    public void setM_dfSession(IDfSession session) {
        m_dfSession = session;
    }
}
