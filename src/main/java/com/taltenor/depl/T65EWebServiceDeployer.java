/*
 * Deploys a BOF module as a web service. It reuses the parent's constructor and fields, and its
 * deployModule repeats the parent's project and packaging setup with three differences. Web
 * service generation is turned on, the package targets the WAR name given at construction, and the
 * module type is always SBO. The parent constructor's State-suffix check still sets the parent's
 * private SBO flag, but this deployModule never reads that flag.
 */
package com.taltenor.depl;

import com.taltenor.cons.T65EAttributes;
import com.taltenor.cons.T65EStringRes;
import com.documentum.bof.ant.BOFPackaging;
import com.documentum.bof.ant.types.AddToPackage;
import com.documentum.bof.ant.types.NamedDataType;
import com.documentum.bof.ant.types.RemoveFromPackage;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;

import java.util.logging.Logger;

import org.apache.tools.ant.Project;

public class T65EWebServiceDeployer extends T65EModuleDeployer
{
    private static Logger logger = Logger.getLogger( T65EWebServiceDeployer.class.getName() );
    /**
     * WAR name passed to setTargetWARs; assigned after the parent constructor has run.
     */
    private String m_strWarName = null;

    public T65EWebServiceDeployer( String pStrModuleName, String pStrWarName,  String pStrSharedPath, String pStrDevwsPath, 
                                   String pStrLogsPath,
                                   IDfSession pDfSession )
        throws DfException
    {
        // Stores the session and the paths, and logs whether the name ends in State.
        super( pStrModuleName, pStrSharedPath, pStrDevwsPath, pStrLogsPath, pDfSession );
        logger.info( "Module will be deployed as Web Service" );
        m_strWarName = pStrWarName;
    }

    public void deployModule() throws Exception
    {
        // Exact-name lookup with quotes escaped; a null result skips packaging and throws the
        // exception in the else branch.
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
            packaging = new BOFPackaging( );
            project = new Project();
            project.setBasedir( T65EStringRes.DOT );
            project.setDefault( T65EStringRes.PRJ_DEFAULT );
            project.setName( T65EStringRes.PRJ_NAME );
            // Same properties as the parent sets. getJavaHome throws before the task is created if
            // java.home is unset.
            project.setProperty( T65EStringRes.PRJ_KEY_LOGFILE, 
                                 m_strLogsPath + T65EStringRes.SLASH + T65EStringRes.BOF_LOG_FILE );
            project.setProperty( T65EStringRes.PRJ_KEY_DOCBASE, m_dfSession.getDocbaseName() );
            project.setProperty( T65EStringRes.PRJ_KEY_USER, m_dfSession.getLoginInfo().getUser() );
            project.setProperty( T65EStringRes.PRJ_KEY_TICKET, m_dfSession.getLoginTicket() );
            project.setProperty( T65EStringRes.PRJ_KEY_SHARED, m_strDctmSharedPath );
            project.setProperty( T65EStringRes.PRJ_KEY_DEVWS, m_strDctmDevwsPath );
            project.setProperty( T65EStringRes.PRJ_KEY_JDK_HOME, getJavaHome() );
            packaging.setProject( project );
            packaging.init();
            packaging.setContactInfo( T65EStringRes.BLANK );
            packaging.setDescription( T65EStringRes.BLANK );
            packaging.setMinVMVersion( T65EStringRes.BLANK );
            // Unlike the parent, a web service is generated, and the output is aimed at the WAR
            // named in the constructor.
            packaging.setGenerateWebService( true );
            packaging.setTargetWARs( m_strWarName );
            packaging.setNamespace( T65EStringRes.BOF_URL_NAMESPACE );
            // Always SBO, whatever suffix the module name has.
            packaging.setModuleType( T65EStringRes.SBO_MODULE );
            packaging.setModuleName( dfModule.getObjectName() );
            dataType = packaging.createPrimaryClass();
            dataType.setName( dfModule.getString( T65EAttributes.ATTR_PRIMARY_CLASS ) );
            addToPackage = packaging.createAddToPackage();
            addToPackage.setVersionPolicy( T65EStringRes.VERSION_MINOR );
            removeFromPackage = packaging.createRemoveFromPackage();

            // The javadoc.zip spec is always set here, matching the parent's SBO branch.
            removeFromPackage.setObjSpec( T65EStringRes.BOF_OBJ_SPEC );

            packaging.execute();
        }
        else
        {
            throw new Exception( "Module " + m_strModuleName + " cannot be deployed as it does not exist in docbase." );
        }

    }
}
