/*
 * Runs each command-line tool once through its main method on the fresh docbase copy and checks
 * the outcome through new sessions: create, update, delete, module deployment, WAR deployment and
 * download, plus the jar extraction helper that works on plain files. Tests that need a module
 * call createModule first, and those that need the WAR call deployWar after it, so each test
 * builds its own prerequisites in order. Expected jar contents come from the files the base class
 * or the test wrote, which hold only their marker text.
 */
package com.taltenor.exec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taltenor.T65EDocbaseTest;
import com.taltenor.mdle.T65EModule;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;

/** One run of each tool on good input, checked through the repository API. */
public class T65EToolsTest extends T65EDocbaseTest
{
    /**
     * Where the SBO module MyService is expected once created.
     */
    private static final String SBO = "/System/Modules/SBO/MyService";
    private static final String LIB = "/System/Java Libraries/MyServiceLib";
    /**
     * The WAR is expected in the Web Service folder under the module folder.
     */
    private static final String WAR = SBO + "/Web Service/MyService.war";

    private void deployWar()
    {
        // Deploys MyService as MyService.war; the last argument is the folder where the deployment
        // writes bof.log.
        T65EDeployWarModule.main( new String[] { "devbase", "dmadmin", "secret", "MyService", "MyService.war", "shared",
                                                  "devws", tmp.getRoot().getPath() } );
    }

    /**
     * Reads an input jar as the base class wrote it, for byte comparison with the stored content.
     */
    private byte[] bytes( String pStrJar ) throws Exception
    {
        return Files.readAllBytes( new File( jars, pStrJar ).toPath() );
    }

    @Test
    public void createModuleMakesModuleJarsLibraryAndApplicationEntries() throws Exception
    {
        createModule( "MyService", jars );

        IDfSession session = open();
        IDfSysObject module = session.getFolderByPath( SBO );
        // The Imp jar lists com/example/MyService$1.class before com/example/MyService.class, and
        // the expected primary class is the outer one, not the first entry.
        assertEquals( "com.example.MyService", module.getString( "primary_class" ) );
        assertArrayEquals( bytes( "MyServiceInt.jar" ), content( session.getFolderByPath( SBO + "/MyServiceInt.jar" ) ) );
        assertArrayEquals( bytes( "MyServiceImp.jar" ), content( session.getFolderByPath( SBO + "/MyServiceImp.jar" ) ) );
        IDfSysObject library = session.getFolderByPath( LIB );
        assertArrayEquals( bytes( "MyServiceLib.jar" ), content( session.getFolderByPath( LIB + "/MyServiceLib.jar" ) ) );
        // Besides its own folder, the library is expected to be linked into the module folder.
        assertNotNull( session.getFolderByPath( SBO + "/MyServiceLib" ) );
        String strModuleId = module.getObjectId().getId();
        String strLibraryId = library.getObjectId().getId();
        IDfSysObject application = find( session, "dm_application", "DevApp" );
        // findString gives the index of the value in the repeating attribute, or -1 when it is
        // absent.
        assertTrue( application.findString( "application_object_id", strModuleId ) >= 0 );
        assertTrue( application.findString( "application_object_id", strLibraryId ) >= 0 );
        // The virtual document must hold the module first, then its library, and nothing else.
        assertEquals( Arrays.asList( strModuleId, strLibraryId ), referencedIds( session ) );
        assertTrue( new T65EModule( "MyService", session ).isModuleRegisteredInRegistry() );
    }

    @Test
    public void updateModuleReplacesTheJarsContent() throws Exception
    {
        createModule( "MyService", jars );
        File newJars = tmp.newFolder( "new" );
        // The v2 jars go in a separate folder so the v1 files stay as they were; each entry now
        // holds v2.
        writeJars( newJars, "MyService", "v2" );

        T65EUpdateModule.main( new String[] { "devbase", "dmadmin", "secret", "DevApp", "MyService", newJars.getPath() } );

        IDfSession session = open();
        for( String strJar : new String[] { "MyServiceInt.jar", "MyServiceImp.jar", "MyServiceLib.jar" } )
        {
            IDfSysObject jar = find( session, "dmc_jar", strJar );
            // Each dmc_jar is looked up by name and must now hold exactly the v2 file's bytes.
            assertArrayEquals( strJar, Files.readAllBytes( new File( newJars, strJar ).toPath() ), content( jar ) );
        }
    }

    @Test
    public void deleteModuleRemovesModuleLibraryWebServiceAndApplicationEntries() throws Exception
    {
        createModule( "MyService", jars );
        // The WAR is deployed first so the delete must also clear the Web Service folder and the
        // WAR document.
        deployWar();
        IDfSession before = open();
        // Ids are captured beforehand, since the objects are gone once the delete runs.
        String strModuleId = before.getFolderByPath( SBO ).getObjectId().getId();
        String strLibraryId = before.getFolderByPath( LIB ).getObjectId().getId();

        T65EDeleteModule.main( new String[] { "devbase", "dmadmin", "secret", "DevApp", "MyService" } );

        IDfSession session = open();
        assertNull( find( session, "dmc_module", "MyService" ) );
        assertNull( find( session, "dmc_java_library", "MyServiceLib" ) );
        for( String strJar : new String[] { "MyServiceInt.jar", "MyServiceImp.jar", "MyServiceLib.jar" } )
        {
            assertNull( strJar, find( session, "dmc_jar", strJar ) );
        }
        assertNull( find( session, "dm_folder", "Web Service" ) );
        assertNull( find( session, "dm_document", "MyService.war" ) );
        IDfSysObject application = find( session, "dm_application", "DevApp" );
        // No application_object_id value may remain on DevApp afterwards.
        assertEquals( 0, application.getValueCount( "application_object_id" ) );
        List<String> references = referencedIds( session );
        assertFalse( references.contains( strModuleId ) || references.contains( strLibraryId ) );
        assertTrue( new T65EModule( "MyService", session ).isModuleRemovedFromRegistry( "MyService" ) );
    }

    @Test
    public void deployModuleLogsTheModuleAndItsPrimaryClass() throws Exception
    {
        createModule( "MyService", jars );

        T65EDeployModule.main( new String[] { "devbase", "dmadmin", "secret", "MyService", "shared", "devws",
                                               tmp.getRoot().getPath() } );

        String strLog = Files.readString( new File( tmp.getRoot(), "bof.log" ).toPath() );
        assertTrue( strLog, strLog.contains( "MyService" ) && strLog.contains( "com.example.MyService" ) );
    }

    @Test
    public void deployWarModuleSavesTheWarWithTheModuleJars() throws Exception
    {
        createModule( "MyService", jars );

        deployWar();

        File war = tmp.newFile();
        // The WAR document's content is written to a temporary file, which is then opened as a
        // zip.
        open().getFolderByPath( WAR ).getFile( war.getPath() );
        try( ZipFile zip = new ZipFile( war ) )
        {
            assertNotNull( zip.getEntry( "WEB-INF/lib/MyServiceInt.jar" ) );
            assertNotNull( zip.getEntry( "WEB-INF/lib/MyServiceImp.jar" ) );
        }
    }

    @Test
    public void downloadWarWritesTheWarContent() throws Exception
    {
        createModule( "MyService", jars );
        deployWar();
        File folder = tmp.newFolder( "download" );

        // The download is expected inside the given folder, named after the WAR.
        T65EDownloadWar.main( new String[] { "devbase", "dmadmin", "secret", "MyService.war", folder.getPath() } );

        assertArrayEquals( content( open().getFolderByPath( WAR ) ),
                           Files.readAllBytes( new File( folder, "MyService.war" ).toPath() ) );
    }

    @Test
    public void extractJarWritesTheEntryAndFindsTheModuleClass() throws Exception
    {
        File jar = new File( jars, "MyServiceImp.jar" );
        File out = new File( tmp.getRoot(), "MyService.class" );

        T65EExtractJar.main( new String[] { jar.getPath(), "com/example/MyService.class", out.getPath() } );

        // The entry holds the marker text that writeJar wrote, so its content is v1.
        assertEquals( "v1", Files.readString( out.toPath() ) );
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // controlZipTest reports by printing, so System.out is captured here and restored in
        // finally, even when the call throws.
        System.setOut( new PrintStream( printed ) );
        try
        {
            T65EExtractJar.controlZipTest( jar, "MyService" );
        }
        finally
        {
            System.setOut( stdout );
        }
        // trim drops the trailing line ending from the captured output.
        assertEquals( "ENCONTRADO: com.example.MyService", printed.toString().trim() );
    }
}
