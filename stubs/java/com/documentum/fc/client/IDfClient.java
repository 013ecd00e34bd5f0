/* Stand-in for Documentum DFC's IDfClient. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

public interface IDfClient
{
    IDfSessionManager newSessionManager();

    /** Global registry check: returns when the module is registered, else throws a DfServiceException. */
    void newService( String pStrModuleName, IDfSessionManager pSessionManager ) throws DfException;
}
