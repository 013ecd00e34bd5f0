package com.taltenor.exec;

import com.taltenor.depl.T65EWebServiceDeployer;
import com.documentum.com.DfClientX;
import com.documentum.com.IDfClientX;
import com.documentum.fc.client.IDfClient;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSessionManager;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfLoginInfo;

import java.util.logging.Logger;

/**
 * <br>
 * <br>
 * Command-line utility that deploys a module into a repository as Web Service.
 * <ul>
 * <li>1) makes the connection</li>
 * <br>
 * <li>2) passes the module and war to the web service deployer class.</li>
 * <br>
 * <li>3) releases the connection.</li>
 * <br>&#160;
 * <li>Parameters (in this order):
 * <br>
 * repositoryName: docbase to connect.
 * <br>
 * repositoryUser: username to connect to the docbase.
 * <br>
 * repositoryPassword: password to connect to the docbase.
 * <br>
 * module: module name.
 * <br>
 * warName: web service war that contains the module.
 * <br>
 * sharedDir: path to the shared directory.
 * <br>
 * develDir: path to devws.
 * <br>
 * logsDir: logs path
 * <br>&#160;</li>
 * </ul>
 */
public class T65EDeployWarModule {
    private static Logger logger = Logger.getLogger(T65EDeployWarModule.class
            .getName());
    // classes variables
    private IDfSessionManager m_dfSessionManager = null;
    /**
     * Stays null until beginSession runs, so getSession returns null before connecting or after a
     * failed connection.
     */
    private IDfSession m_dfSession = null;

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
     * 
     * @throws DfException
     */
    public T65EDeployWarModule(String pStrDocbase, String pStrUser,
            String pStrPwd) throws DfException {
        // Initialize classes vars
        m_dfSessionManager = createSessionManager(pStrDocbase, pStrUser,
                pStrPwd);
    }

    /**
     * @param pStrDocbase
     * @param pStrUser
     * @param pStrPwd
     * @throws DfException
     */
    private IDfSessionManager createSessionManager(String pStrDocbase,
            String pStrUser, String pStrPwd) throws DfException {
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
    protected void beginSession(String pStrDocbase) throws DfException {
        // retireve the session from the manager
        m_dfSession = m_dfSessionManager.newSession(pStrDocbase);
    }

    /**
     * Release a session, when necessary.
     * 
     * @param pDfSession
     *            , an opened session.
     */
    public void releaseSession(IDfSession pDfSession) {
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
     * Checks that all required parameters are given and logs them.
     * 
     * @param args
     *            , arguments passed on command line.
     * @return int, numbers of parameters.
     * @throws Exception
     */
    public static int checkEntryParams(String[] args) throws Exception {
        int iLength = args.length;
        // Eight arguments are required; the war name sits at index 4, so every path after it is
        // one position later than in the plain module deployer.
        if (iLength < 8) {
            throw new Exception(
                    "ERROR: Required params not found: \n\tDocbase\n\tUser\n\tPassword\n\tModule"
                            + "\n\tWar\n\tShared path\n\tDevws path\n\tLogs path\n");
        }
        logger.info("Execution parameters: ");
        logger.info("\tDocbase: " + args[0]);
        logger.info("\tUser: " + args[1]);
        // The password in args[2] is never written to the log.
        logger.info("\tPassword: *******");
        logger.info("\tModule: " + args[3]);
        logger.info("\tWar: " + args[4]);
        logger.info("\tShared path: " + args[5]);
        logger.info("\tDevws path: " + args[6]);
        logger.info("\tLogs path: " + args[7]);
        // Returns the full count, extra arguments included.
        return iLength;
    }

    /**
     * Method type "main" to instantiate the T65EDeployWarModule class, and
     * performs connection and disconnection in doc base.
     */
    public static void main(String[] args) {
        T65EDeployWarModule deployUtil = null;
        T65EWebServiceDeployer mdleWSDeployer = null;

        String strDocbase = null;
        String strUser = null;
        String strPwd = null;
        String strModule = null;
        String strWarName = null;
        String strDctmSharedPath = null;
        String strDctmDevwsPath = null;
        String strLogsPath = null;

        try {
            logger.info("****** DEPLOY MODULE AS WS APP. STARTED ******");
            // Check entrance fields
            checkEntryParams(args);
            // Assigning param values
            strDocbase = args[0];
            strUser = args[1];
            strPwd = args[2];
            strModule = args[3];
            // Index 4 is the war name here; the shared, devws and logs paths follow at 5, 6 and 7.
            strWarName = args[4];
            strDctmSharedPath = args[5];
            strDctmDevwsPath = args[6];
            strLogsPath = args[7];
            // Create session manager
            deployUtil = new T65EDeployWarModule(strDocbase, strUser, strPwd);
            // Connect to docbase
            deployUtil.beginSession(strDocbase);
            // The web service deployer takes the session opened just above, so it must be built
            // after beginSession or it receives null.
            mdleWSDeployer = new T65EWebServiceDeployer(strModule, strWarName,
                    strDctmSharedPath, strDctmDevwsPath, strLogsPath,
                    deployUtil.getSession());
            mdleWSDeployer.deployModule();
            logger.info("Module " + strModule
                    + " succesfully deployed as Web Service.");
        } catch (ArrayIndexOutOfBoundsException oif) {
            logger.severe("ERROR APP: " + oif.toString());
            oif.printStackTrace();
            // On Unix-like systems the exit status keeps only the low 8 bits, so 1000 is seen as
            // 232; every failure path uses this same code.
            System.exit(1000);
        } catch (DfException dfe) {
            logger.severe("ERROR DFC: " + dfe.toString());
            dfe.printStackTrace();
            System.exit(1000);
        } catch (Exception e) {
            logger.severe("ERROR: " + e.toString());
            e.printStackTrace();
            System.exit(1000);
        } finally {
            // deployUtil is null when argument checking or session manager creation failed, and
            // then there is no session to release.
            if (deployUtil != null) {
                deployUtil.releaseSession(deployUtil.getSession());
                logger.info("Session succesfully released.");
            } else {
                logger
                        .severe("Session could not be released as "
                                + "'deployUtil' has null value.");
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
