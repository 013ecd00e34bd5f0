/*
 * Base for the docbase tests. Before each test it copies the sample docbase from
 * stubs/docbases/devbase into a fresh temporary folder, points dfc.data.dir at that copy and
 * writes the three MyService jars, so every test starts from the same repository and the same
 * input. Subclasses then run the tools, through createModule or their own main calls, and read the
 * result back with open, find, content and referencedIds, each read on a new session so it sees
 * what the tools committed.
 */
package com.taltenor;

import com.documentum.com.DfClientX;
import com.documentum.com.IDfClientX;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSessionManager;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.client.IDfVirtualDocumentNode;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfLoginInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** A copy of the sample docbase for each test, the input jars, and reads through the repository API. */
public abstract class T65EDocbaseTest
{
    /**
     * JUnit makes a new folder before each test and deletes it afterwards, taking the docbase copy
     * and all written files with it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected File jars;

    @Before
    public void copySampleDocbase() throws Exception
    {
        File data = tmp.newFolder( "data" );
        Path from = Paths.get( "stubs/docbases/devbase" );
        // Files.walk lists a directory before what it holds, so each folder is created before the
        // files copied into it; the start folder itself relativizes to an empty path and becomes
        // data/devbase.
        for( Path file : Files.walk( from ).toArray( Path[]::new ) )
        {
            Files.copy( file, data.toPath().resolve( "devbase" ).resolve( from.relativize( file ).toString() ) );
        }
        // This is a JVM-wide setting; each test overwrites it with its own folder before any
        // session is opened.
        System.setProperty( "dfc.data.dir", data.getPath() );
        jars = tmp.newFolder( "jars" );
        // The marker v1 becomes the content of every jar entry, which lets tests tell these jars
        // apart from a v2 set written later.
        writeJars( jars, "MyService", "v1" );
    }

    /** <module>Int.jar, <module>Imp.jar (holding com/example/<module>$1.class, then <module>.class, as the jar tool
     *  orders them) and <module>Lib.jar. */
    protected static void writeJars( File pDir, String pStrModule, String pStrMarker ) throws Exception
    {
        writeJar( new File( pDir, pStrModule + "Int.jar" ), pStrMarker, "com/example/I" + pStrMarker + ".class" );
        writeJar( new File( pDir, pStrModule + "Imp.jar" ), pStrMarker, "com/example/" + pStrModule + "$1.class",
                  "com/example/" + pStrModule + ".class" );
        writeJar( new File( pDir, pStrModule + "Lib.jar" ), pStrMarker, "com/example/lib/Helper.class" );
    }

    protected static void writeJar( File pFile, String pStrContent, String... pStrEntries ) throws Exception
    {
        try( ZipOutputStream zip = new ZipOutputStream( new FileOutputStream( pFile ) ) )
        {
            for( String strEntry : pStrEntries )
            {
                zip.putNextEntry( new ZipEntry( strEntry ) );
                zip.write( pStrContent.getBytes() );
            }
        }
    }

    /**
     * Runs the create tool in-process against devbase as dmadmin, passing DevApp as the
     * application, pStrModule as the module and the folder holding its jars.
     */
    protected static void createModule( String pStrModule, File pJars )
    {
        com.taltenor.exec.T65ECreateModule.main( new String[] { "devbase", "dmadmin", "secret", "DevApp", pStrModule,
                                                                 pJars.getPath() } );
    }

    /** A new session on the committed docbase. */
    protected static IDfSession open() throws DfException
    {
        IDfClientX clientX = new DfClientX();
        IDfLoginInfo loginInfo = clientX.getLoginInfo();
        loginInfo.setUser( "dmadmin" );
        IDfSessionManager sessionManager = clientX.getLocalClient().newSessionManager();
        sessionManager.setIdentity( "devbase", loginInfo );
        return sessionManager.newSession( "devbase" );
    }

    protected static IDfSysObject find( IDfSession pSession, String pStrType, String pStrName ) throws DfException
    {
        // Single quotes are doubled for DQL, so O'Service is queried as 'O''Service'; the tests
        // rely on a null result when no object matches.
        return pSession.getObjectByQualification( pStrType + " where object_name = '" + pStrName.replace( "'", "''" ) + "'" );
    }

    protected byte[] content( IDfSysObject pObject ) throws Exception
    {
        // getFile writes the object's content to a path, so a fresh temporary file receives it and
        // is read back as bytes.
        File file = tmp.newFile();
        pObject.getFile( file.getPath() );
        return Files.readAllBytes( file.toPath() );
    }

    /** The application_obj_id of each reference in DevApp's virtual document. */
    protected static List<String> referencedIds( IDfSession pSession ) throws DfException
    {
        List<String> ids = new ArrayList<>();
        // The children come from the CURRENT version's root node in their stored order, and tests
        // compare this list including its order.
        IDfVirtualDocumentNode root = find( pSession, "dm_application", "DevApp" ).asVirtualDocument( "CURRENT", false )
                                                                              .getRootNode();
        for( int i = 0; i < root.getChildCount(); i++ )
        {
            ids.add( root.getChild( i ).getSelectedObject().getString( "application_obj_id" ) );
        }
        return ids;
    }
}
