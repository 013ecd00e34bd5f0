/*
 * Stand-in for Documentum DFC's session manager. After beginTransaction every save stays in memory
 * until commitTransaction writes the docbase; abortTransaction drops it. Outside a transaction a
 * save is written at once.
 */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfLoginInfo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Each newSession loads its own in-memory Docbase, and commit or abort touch only the newest one,
 * whereas DFC sessions from one manager share one repository.
 */
class DfSessionManager implements IDfSessionManager
{
    final DfClient m_client;
    private final Map<String, IDfLoginInfo> m_identities = new LinkedHashMap<>();
    private boolean m_bTransaction = false;
    private Docbase m_docbase = null;

    DfSessionManager( DfClient pClient )
    {
        m_client = pClient;
    }

    Set<String> docbaseNames()
    {
        return m_identities.keySet();
    }

    boolean isTransactionActive()
    {
        return m_bTransaction;
    }

    public void setIdentity( String pStrDocbase, IDfLoginInfo pLoginInfo )
    {
        m_identities.put( pStrDocbase, pLoginInfo );
    }

    public void beginTransaction()
    {
        m_bTransaction = true;
    }

    public void commitTransaction() throws DfException
    {
        m_bTransaction = false;
        if( m_docbase != null )
        {
            m_docbase.store();
        }
    }

    public void abortTransaction() throws DfException
    {
        m_bTransaction = false;
        if( m_docbase != null )
        {
            m_docbase.load();
        }
    }

    public IDfSession newSession( String pStrDocbase ) throws DfException
    {
        IDfLoginInfo loginInfo = m_identities.get( pStrDocbase );
        if( loginInfo == null )
        {
            throw new DfException( "No identity set for docbase " + pStrDocbase );
        }
        m_docbase = new Docbase( pStrDocbase );
        return new DfSession( this, m_docbase, loginInfo );
    }

    public void release( IDfSession pSession )
    {
        ( (DfSession )pSession ).m_bConnected = false;
    }
}
