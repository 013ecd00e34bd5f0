/*
 * Stand-in for Documentum DFC's DfClient. Its global registry is the docbase itself: a module is
 * registered when a dmc_module of that name is committed in a docbase the session manager signs in to.
 */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

public class DfClient implements IDfClient
{
    public static IDfClient getLocalClient()
    {
        return new DfClient();
    }

    public IDfSessionManager newSessionManager()
    {
        return new DfSessionManager( this );
    }

    public void newService( String pStrModuleName, IDfSessionManager pSessionManager ) throws DfException
    {
        for( String strDocbase : ( (DfSessionManager )pSessionManager ).docbaseNames() )
        {
            if( !new Docbase( strDocbase ).select( "dmc_module", "object_name", pStrModuleName ).isEmpty() )
            {
                return;
            }
        }
        throw new DfServiceException( "DFC_BOF_CANNOT_FIND_OBJECT", "No module " + pStrModuleName + " in the global registry" );
    }
}
