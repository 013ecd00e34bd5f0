/* Stand-in for Documentum DFC's IDfSessionManager: identities, sessions and transactions. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfLoginInfo;

/**
 * Declares only part of DFC's IDfSessionManager.
 */
public interface IDfSessionManager
{
    void setIdentity( String pStrDocbase, IDfLoginInfo pLoginInfo );

    void beginTransaction();

    void commitTransaction() throws DfException;

    void abortTransaction() throws DfException;

    IDfSession newSession( String pStrDocbase ) throws DfException;

    void release( IDfSession pSession );
}
