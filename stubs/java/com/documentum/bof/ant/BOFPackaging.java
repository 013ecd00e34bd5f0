/*
 * Stand-in for Documentum's BOF packaging Ant task. It signs in to the docbase named by the project
 * property dctm.docbaseName (as dctm.userName, with the ticket dctm.loginTix), finds the module,
 * appends a line describing the package to the file named by bof.logfile and, when asked for a web
 * service, builds the WAR from the module's jars and saves it as a dm_document in the module's
 * "Web Service" folder.
 */
package com.documentum.bof.ant;

import com.documentum.bof.ant.types.AddToPackage;
import com.documentum.bof.ant.types.NamedDataType;
import com.documentum.bof.ant.types.RemoveFromPackage;
import com.documentum.com.DfClientX;
import com.documentum.com.IDfClientX;
import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSessionManager;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;
import com.documentum.fc.common.IDfLoginInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class BOFPackaging extends Task
{
    private static final String WEB_SERVICE_FOLDER = "Web Service";

    private String m_strModuleName;
    private String m_strModuleType;
    private String m_strNamespace;
    private String m_strTargetWARs;
    private boolean m_bGenerateWebService = false;
    private NamedDataType m_primaryClass = new NamedDataType();
    private AddToPackage m_addToPackage = new AddToPackage();
    private RemoveFromPackage m_removeFromPackage = new RemoveFromPackage();

    /** Package metadata: the stand-in does not record it. */
    public void setContactInfo( String pStrContactInfo )
    {
    }

    /** Package metadata: the stand-in does not record it. */
    public void setDescription( String pStrDescription )
    {
    }

    /** Package metadata: the stand-in does not record it. */
    public void setMinVMVersion( String pStrMinVMVersion )
    {
    }

    public void setGenerateWebService( boolean pGenerateWebService )
    {
        m_bGenerateWebService = pGenerateWebService;
    }

    public void setTargetWARs( String pStrTargetWARs )
    {
        m_strTargetWARs = pStrTargetWARs;
    }

    public void setNamespace( String pStrNamespace )
    {
        m_strNamespace = pStrNamespace;
    }

    public void setModuleType( String pStrModuleType )
    {
        m_strModuleType = pStrModuleType;
    }

    public void setModuleName( String pStrModuleName )
    {
        m_strModuleName = pStrModuleName;
    }

    public NamedDataType createPrimaryClass()
    {
        return m_primaryClass = new NamedDataType();
    }

    public AddToPackage createAddToPackage()
    {
        return m_addToPackage = new AddToPackage();
    }

    public RemoveFromPackage createRemoveFromPackage()
    {
        return m_removeFromPackage = new RemoveFromPackage();
    }

    public void execute() throws BuildException
    {
        Project project = getProject();
        String strDocbase = project.getProperty( "dctm.docbaseName" );
        try
        {
            IDfClientX clientX = new DfClientX();
            IDfLoginInfo loginInfo = clientX.getLoginInfo();
            loginInfo.setUser( project.getProperty( "dctm.userName" ) );
            loginInfo.setPassword( project.getProperty( "dctm.loginTix" ) );
            IDfSessionManager sessionManager = clientX.getLocalClient().newSessionManager();
            sessionManager.setIdentity( strDocbase, loginInfo );
            IDfSession session = sessionManager.newSession( strDocbase );
            try
            {
                IDfSysObject module = session.getObjectByQualification(
                    "dmc_module where object_name = '" + m_strModuleName.replace( "'", "''" ) + "'" );
                if( module == null )
                {
                    throw new BuildException( "Module " + m_strModuleName + " not found in docbase " + strDocbase );
                }
                String strModulePath = pathOf( session, module );
                List<IDfSysObject> jars = new ArrayList<>();
                List<String> jarNames = new ArrayList<>();
                IDfCollection contents = session.getFolderByPath( strModulePath ).getContents( "r_object_id" );
                while( contents.next() )
                {
                    IDfSysObject item = session.getObject( new DfId( contents.getString( "r_object_id" ) ) );
                    if( item.getString( "r_object_type" ).equals( "dmc_jar" ) )
                    {
                        jars.add( item );
                        jarNames.add( item.getObjectName() );
                    }
                }
                contents.close();
                Files.writeString( Paths.get( project.getProperty( "bof.logfile" ) ),
                                   "module=" + m_strModuleName + " type=" + m_strModuleType
                                   + " primaryClass=" + m_primaryClass.getName() + " namespace=" + m_strNamespace
                                   + " versionPolicy=" + m_addToPackage.getVersionPolicy()
                                   + " leftOut=" + m_removeFromPackage.getObjSpec()
                                   + " jars=" + String.join( ",", jarNames ) + System.lineSeparator(),
                                   StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND );
                if( m_bGenerateWebService )
                {
                    saveWar( session, strModulePath, jars );
                }
            }
            finally
            {
                sessionManager.release( session );
            }
        }
        catch( DfException | IOException e )
        {
            throw new BuildException( e.toString(), e );
        }
    }

    /** "/" and the object_names up the first i_folder_id of each object. */
    private static String pathOf( IDfSession pSession, IDfSysObject pObject ) throws DfException
    {
        String strParentId = pObject.getString( "i_folder_id" );
        String strParentPath = strParentId.isEmpty() ? "" : pathOf( pSession, pSession.getObject( new DfId( strParentId ) ) );
        return strParentPath + "/" + pObject.getObjectName();
    }

    private void saveWar( IDfSession pSession, String pStrModulePath, List<IDfSysObject> pJars )
        throws DfException, IOException
    {
        File war = File.createTempFile( "bof", ".war" );
        File jarFile = File.createTempFile( "bof", ".jar" );
        try
        {
            try( ZipOutputStream zip = new ZipOutputStream( new FileOutputStream( war ) ) )
            {
                for( IDfSysObject jar : pJars )
                {
                    if( !jar.getObjectName().equals( m_removeFromPackage.getObjSpec() ) )
                    {
                        jar.getFile( jarFile.getPath() );
                        zip.putNextEntry( new ZipEntry( "WEB-INF/lib/" + jar.getObjectName() ) );
                        zip.write( Files.readAllBytes( jarFile.toPath() ) );
                    }
                }
                zip.putNextEntry( new ZipEntry( "WEB-INF/bof-service.properties" ) );
                zip.write( ( "module=" + m_strModuleName + "\nprimaryClass=" + m_primaryClass.getName()
                             + "\nnamespace=" + m_strNamespace + "\n" ).getBytes( StandardCharsets.UTF_8 ) );
            }
            String strFolderPath = pStrModulePath + "/" + WEB_SERVICE_FOLDER;
            IDfSysObject folder = pSession.getFolderByPath( strFolderPath );
            if( folder == null )
            {
                folder = pSession.newObject( "dm_folder" );
                folder.setObjectName( WEB_SERVICE_FOLDER );
                folder.link( pStrModulePath );
                folder.save();
            }
            IDfSysObject document = pSession.getFolderByPath( strFolderPath + "/" + m_strTargetWARs );
            if( document == null )
            {
                document = pSession.newObject( "dm_document" );
                document.setObjectName( m_strTargetWARs );
                document.link( strFolderPath );
            }
            document.setFileEx( war.getPath(), "war", 0, null );
            document.save();
        }
        finally
        {
            war.delete();
            jarFile.delete();
        }
    }
}
