/*
 * Packages and deploys a BOF module that already exists in the repository by running the
 * BOFPackaging Ant task inside this process. The constructor stores the session and the paths, and
 * marks the module as SBO unless its name ends in State. deployModule looks the dmc_module up by
 * name and builds an Ant Project. The project carries the repository name, the session's user and
 * login ticket, and the shared, devws, JDK and log paths. It then configures and executes the
 * packaging task. Subclasses reuse the protected fields together with escapeDql and getJavaHome.
 */
package com.taltenor.depl;

import com.taltenor.cons.T65EAttributes;
import com.taltenor.cons.T65EStringRes;
import com.taltenor.exec.T65EDeployModule;
import com.documentum.bof.ant.BOFPackaging;
import com.documentum.bof.ant.types.AddToPackage;
import com.documentum.bof.ant.types.NamedDataType;
import com.documentum.bof.ant.types.RemoveFromPackage;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;

import java.util.logging.Logger;

import org.apache.tools.ant.Project;

public class T65EModuleDeployer
{
    /**
     * Named after the T65EDeployModule class, so messages from this class are logged under that
     * name.
     */
    private static Logger logger = Logger.getLogger( T65EDeployModule.class.getName() );

    /**
     * Protected so a subclass that overrides deployModule can build the same project from these
     * values.
     */
    protected IDfSession m_dfSession = null;
    protected String m_strModuleName = null;
    protected String m_strLogsPath = null;
    protected String m_strDctmDevwsPath = null;
    protected String m_strDctmSharedPath = null;

    /**
     * Set only by the full constructor; the no-argument constructor leaves it false and every
     * other field null.
     */
    private boolean m_bSBOModule = false;

    public T65EModuleDeployer()
    {
        super();
    }


    public T65EModuleDeployer( String pStrModuleName, String pStrSharedPath, String pStrDevwsPath, String pStrLogsPath,
                               IDfSession pDfSession )
                               throws DfException
    {
        logger.info( "Initializing module deployer..." );
        m_dfSession = pDfSession;
        m_strModuleName = pStrModuleName;
	m_strLogsPath = pStrLogsPath;
        m_strDctmSharedPath = pStrSharedPath;
        m_strDctmDevwsPath = pStrDevwsPath;

        // Example: OrderState gets no module type, while OrderService is packaged as SBO.
        if( pStrModuleName.endsWith( T65EStringRes.SUFIX_STATE ) )
        {
            m_bSBOModule = false;
            logger.info( "Module is not SBO" );
        }
        else
        {
            m_bSBOModule = true;
            logger.info( "Module is SBO" );
        }
    }



    public void deployModule() throws Exception
    {
        // A qualification that matches nothing gives a null module, which reaches the exception in
        // the else branch.
        IDfSysObject dfModule = (IDfSysObject )m_dfSession.
                                                getObjectByQualification( 
                                                T65EAttributes.TYPE_MODULE + " where " + T65EAttributes.ATTR_OBJECT_NAME + " = \'" + escapeDql( m_strModuleName ) + "\'" );
        Project project = null;
        BOFPackaging packaging = null;
        NamedDataType dataType = null;
        AddToPackage addToPackage = null;
        RemoveFromPackage removeFromPackage = null;
        if( dfModule != null )
        {
            packaging = new BOFPackaging();
            project = new Project();
            // The base directory is the current working directory; the default target and the
            // project name come from T65EStringRes.
            project.setBasedir( T65EStringRes.DOT );
            project.setDefault( T65EStringRes.PRJ_DEFAULT );
            project.setName( T65EStringRes.PRJ_NAME );
            project.setProperty( T65EStringRes.PRJ_KEY_LOGFILE, 
                                 m_strLogsPath + T65EStringRes.SLASH + T65EStringRes.BOF_LOG_FILE );
            project.setProperty( T65EStringRes.PRJ_KEY_DOCBASE, m_dfSession.getDocbaseName() );
            project.setProperty( T65EStringRes.PRJ_KEY_USER, m_dfSession.getLoginInfo().getUser() );
            // The task gets this session's user name and login ticket, so it works as the same
            // repository user.
            project.setProperty( T65EStringRes.PRJ_KEY_TICKET, m_dfSession.getLoginTicket() );
            project.setProperty( T65EStringRes.PRJ_KEY_SHARED, m_strDctmSharedPath );
            project.setProperty( T65EStringRes.PRJ_KEY_DEVWS, m_strDctmDevwsPath );
            project.setProperty( T65EStringRes.PRJ_KEY_JDK_HOME, getJavaHome() );
            packaging.setProject( project );
            packaging.init();
            packaging.setContactInfo( T65EStringRes.BLANK );
            packaging.setDescription( T65EStringRes.BLANK );
            packaging.setMinVMVersion( T65EStringRes.BLANK );
            
            // Web service generation is off here; T65EWebServiceDeployer turns it on in its own
            // deployModule.
            packaging.setGenerateWebService( false );
            packaging.setNamespace( T65EStringRes.BOF_URL_NAMESPACE );
            if( m_bSBOModule )
            {
                packaging.setModuleType( T65EStringRes.SBO_MODULE );
            }
            else
            {
                packaging.setModuleType( null );
            }
            packaging.setModuleName( dfModule.getObjectName() );
            // The primary class comes from the module's primary_class attribute.
            dataType = packaging.createPrimaryClass();
            dataType.setName( dfModule.getString( T65EAttributes.ATTR_PRIMARY_CLASS ) );
            addToPackage = packaging.createAddToPackage();
            addToPackage.setVersionPolicy( T65EStringRes.VERSION_MINOR );       
            removeFromPackage = packaging.createRemoveFromPackage();

            // Only SBO modules set the javadoc.zip object spec; other modules still get a
            // RemoveFromPackage, but with no spec set.
            if( m_bSBOModule )
            {
                removeFromPackage.setObjSpec( T65EStringRes.BOF_OBJ_SPEC );
            }
            packaging.execute();
        }
        else
        {
            throw new Exception( "Module " + m_strModuleName + " cannot be deployed as it does not exist in docbase." );        
        }

    }

    // Doubles single quotes so the value can be used inside a DQL string literal.
    protected static String escapeDql( String pStrValue )
    {
        // Example: it's becomes it''s, so the quoted literal in the qualification stays intact.
        return pStrValue == null ? null : pStrValue.replace( "'", "''" );
    }

    /**
     * Returns java.home with a trailing /jre removed, and throws when the property is unset.
     * Example: /opt/jdk/jre becomes /opt/jdk, and /opt/jdk stays as it is.
     */
    protected String getJavaHome() throws Exception {
	String strJavaHome =  System.getProperty("java.home");

        if ( strJavaHome != null ) {
            // java.home may point to the jre dir; strip it to get the jdk dir
	    if (strJavaHome.endsWith("/jre")){
		strJavaHome = strJavaHome.substring(0, strJavaHome.length()-4);
	    }
        } else {
	    throw new Exception("java.home not found!!");
	}
	
	return strJavaHome;
    }

}
