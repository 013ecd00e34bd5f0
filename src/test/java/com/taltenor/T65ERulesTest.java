/*
 * Tests the rules the tools must keep on the docbase copy made by the base class: a plain module
 * versus an SBO module, removing only chosen references from the application's virtual document,
 * names holding a single quote, and refusing to deploy what the docbase lacks. Each test writes
 * any extra jars, runs the create tool, then checks through new sessions and the com.taltenor
 * classes directly.
 */
package com.taltenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taltenor.appl.T65EApplication;
import com.taltenor.depl.T65EModuleDeployer;
import com.taltenor.depl.T65EWebServiceDeployer;
import com.taltenor.libr.T65EJavaLibrary;
import com.taltenor.mdle.T65EModule;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** The rules the tools rest on: module kinds, references, DQL escaping and the checks before acting. */
public class T65ERulesTest extends T65EDocbaseTest
{
    @Test
    public void stateModuleIsPlainAndHoldsItsLibrary() throws Exception
    {
        writeJars( jars, "MyState", "v1" );

        createModule( "MyState", jars );

        IDfSession session = open();
        IDfSysObject module = session.getFolderByPath( "/System/Modules/MyState" );
        // A plain module's a_module_type is expected to be blank; trim lets a padded empty value
        // pass.
        assertEquals( "", module.getString( "a_module_type" ).trim() );
        // The module must not also be placed under the SBO folder.
        assertNull( session.getFolderByPath( "/System/Modules/SBO/MyState" ) );
        assertNotNull( session.getFolderByPath( "/System/Modules/MyState/MyStateImp.jar" ) );
        // The library is expected to be linked into the module folder as MyStateLib.
        assertNotNull( session.getFolderByPath( "/System/Modules/MyState/MyStateLib" ) );
        createModule( "MyService", jars );
        // A new session is opened because the one above was opened before the second run.
        assertEquals( "SBO", open().getFolderByPath( "/System/Modules/SBO/MyService" ).getString( "a_module_type" ) );
    }

    @Test
    public void removeVirtualReferencesKeepsTheOtherComponents() throws Exception
    {
        writeJars( jars, "Other", "v1" );
        createModule( "MyService", jars );
        createModule( "Other", jars );
        IDfSession session = open();
        // Ids are read before the removal so the expected remaining list can be built from them.
        String strModuleId = new T65EModule( "MyService", session ).getModuleId();
        String strLibraryId = new T65EJavaLibrary( "MyServiceLib", session ).getLibraryId();
        String strOtherId = new T65EModule( "Other", session ).getModuleId();
        String strOtherLibId = new T65EJavaLibrary( "OtherLib", session ).getLibraryId();

        new T65EApplication( "DevApp", session ).removeVirtualReferences( new String[] { strModuleId, strLibraryId } );

        // Only Other's module and library may stay, in the order they were appended, once
        // MyService's two ids are removed.
        assertEquals( Arrays.asList( strOtherId, strOtherLibId ), referencedIds( open() ) );
    }

    @Test
    public void namesHoldingAQuoteAreCreatedAndFound() throws Exception
    {
        // The quote checks that each DQL built from the name doubles it: in create, in the
        // lookups, in the registry check and in deployment.
        writeJars( jars, "O'Service", "v1" );

        createModule( "O'Service", jars );

        IDfSession session = open();
        assertTrue( new T65EModule( "O'Service", session ).isExistingModule() );
        assertTrue( new T65EJavaLibrary( "O'ServiceLib", session ).isExistingLibrary() );
        assertTrue( new T65EModule( "O'Service", session ).isModuleRegisteredInRegistry() );
        // The deployer writes bof.log into the folder given as its fourth argument, here the
        // temporary root.
        new T65EModuleDeployer( "O'Service", "shared", "devws", tmp.getRoot().getPath(), session ).deployModule();
        assertTrue( Files.readString( new File( tmp.getRoot(), "bof.log" ).toPath() ).contains( "O'Service" ) );
    }

    @Test
    public void whatIsNotInTheDocbaseIsReportedAndNotDeployed() throws Exception
    {
        IDfSession session = open();
        assertFalse( new T65EApplication( "NoApp", session ).isExistingApplication() );
        assertFalse( new T65EModule( "NoService", session ).isExistingModule() );
        assertFalse( new T65EJavaLibrary( "NoServiceLib", session ).isExistingLibrary() );
        assertTrue( new T65EApplication( "DevApp", session ).isExistingApplication() );
        // Both deployer kinds, the plain one and the web service one with a WAR name, must reject
        // the missing module.
        for( T65EModuleDeployer deployer : new T65EModuleDeployer[] {
                 new T65EModuleDeployer( "NoService", "shared", "devws", tmp.getRoot().getPath(), session ),
                 new T65EWebServiceDeployer( "NoService", "No.war", "shared", "devws", tmp.getRoot().getPath(), session ) } )
        {
            try
            {
                deployer.deployModule();
                // fail throws an AssertionError, which is an Error, so the catch below does not
                // swallow it and a deployment that succeeds still fails the test.
                fail( "deployed a module that is not in the docbase" );
            }
            catch( Exception e )
            {
                // The message doubles as the assertion text, so a different failure shows what was
                // thrown.
                assertTrue( e.getMessage(), e.getMessage().contains( "does not exist in docbase" ) );
            }
        }
    }
}
