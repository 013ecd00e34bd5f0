/*
 * Stand-in for a Documentum DFC session. Sign-in is not rebuilt: any user and password are
 * accepted, and a login ticket is only a fresh token that newSession takes as a password.
 */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;
import com.documentum.fc.common.IDfId;
import com.documentum.fc.common.IDfLoginInfo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Hands back one object class for every type, where DFC returns a class matching the type; a new
 * object holds only id, type and an empty name rather than all of the type's default attributes;
 * and a qualification may test only one attribute for equality.
 */
class DfSession implements IDfSession
{
    private final DfSessionManager m_sessionManager;
    final Docbase m_docbase;
    private final IDfLoginInfo m_loginInfo;
    boolean m_bConnected = true;

    DfSession( DfSessionManager pSessionManager, Docbase pDocbase, IDfLoginInfo pLoginInfo )
    {
        m_sessionManager = pSessionManager;
        m_docbase = pDocbase;
        m_loginInfo = pLoginInfo;
    }

    public IDfSysObject getObject( IDfId pId ) throws DfException
    {
        Map<String, List<String>> attrs = m_docbase.get( pId.getId() );
        if( attrs == null )
        {
            throw new DfException( "[DM_API_E_EXIST] Document/object specified by " + pId.getId() + " does not exist." );
        }
        return new DfSysObject( this, pId.getId(), Docbase.copy( attrs ) );
    }

    public IDfSysObject getObjectByQualification( String pStrQualification ) throws DfException
    {
        List<String> ids = m_docbase.select( pStrQualification );
        return ids.isEmpty() ? null : getObject( new DfId( ids.get( 0 ) ) );
    }

    public IDfSysObject newObject( String pStrType )
    {
        String strId = m_docbase.newId();
        Map<String, List<String>> attrs = new LinkedHashMap<>();
        attrs.put( "r_object_id", List.of( strId ) );
        attrs.put( "r_object_type", List.of( pStrType ) );
        attrs.put( "object_name", List.of( "" ) );
        return new DfSysObject( this, strId, Docbase.copy( attrs ) );
    }

    public IDfACL getACL( String pStrDomain, String pStrName ) throws DfException
    {
        for( String strId : m_docbase.select( "dm_acl", "object_name", pStrName ) )
        {
            if( Docbase.first( m_docbase.get( strId ), "owner_name" ).equals( pStrDomain ) )
            {
                return (IDfACL )getObject( new DfId( strId ) );
            }
        }
        throw new DfException( "[DM_API_E_EXIST] No ACL " + pStrDomain + "/" + pStrName );
    }

    public IDfFolder getFolderByPath( String pStrPath ) throws DfException
    {
        String strId = m_docbase.idByPath( pStrPath );
        return strId == null ? null : (IDfFolder )getObject( new DfId( strId ) );
    }

    /** Writes the object to the docbase: at once, or at commit inside a transaction. */
    void save( String pStrId, Map<String, List<String>> pAttrs, byte[] pContent ) throws DfException
    {
        m_docbase.put( pStrId, pAttrs, pContent );
        storeUnlessTransaction();
    }

    void destroy( String pStrId ) throws DfException
    {
        m_docbase.remove( pStrId );
        storeUnlessTransaction();
    }

    private void storeUnlessTransaction() throws DfException
    {
        if( !m_sessionManager.isTransactionActive() )
        {
            m_docbase.store();
        }
    }

    public String getDocbaseName()
    {
        return m_docbase.m_strName;
    }

    public IDfLoginInfo getLoginInfo()
    {
        return m_loginInfo;
    }

    public String getLoginTicket()
    {
        return "DM_TICKET=" + UUID.randomUUID();
    }

    public IDfClient getClient()
    {
        return m_sessionManager.m_client;
    }

    public IDfSessionManager getSessionManager()
    {
        return m_sessionManager;
    }

    public boolean isConnected()
    {
        return m_bConnected;
    }
}
