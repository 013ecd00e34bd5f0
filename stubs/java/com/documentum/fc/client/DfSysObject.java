/*
 * Stand-in for a Documentum repository object (sysobject, folder or ACL): a working copy of its
 * attributes and content, written to the docbase by save(). Any object can hold others: linking
 * adds the folder's id to i_folder_id.
 */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;
import com.documentum.fc.common.IDfId;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Ignores many DFC arguments: setFileEx drops the page and other file, appendPart drops the
 * version label, assembly and copy behaviour, asVirtualDocument and getContents drop theirs, and
 * addChildRelative keeps no label, permanence or description. removeChildRelative ignores the
 * child id, so it destroys every relation of that name from this parent, where DFC removes only
 * the one to the given child. checkout only records the user in r_lock_owner and never refuses an
 * object another user has locked, unlike DFC.
 */
class DfSysObject implements IDfFolder, IDfACL
{
    /** The repeating attribute holding a virtual document's components. */
    static final String COMPONENTS = "i_vdoc_component";

    final DfSession m_session;
    private final String m_strId;
    private final Map<String, List<String>> m_attrs;
    private byte[] m_content = null;

    DfSysObject( DfSession pSession, String pStrId, Map<String, List<String>> pAttrs )
    {
        m_session = pSession;
        m_strId = pStrId;
        m_attrs = pAttrs;
    }

    List<String> values( String pStrAttr )
    {
        return m_attrs.computeIfAbsent( pStrAttr, k -> new ArrayList<>() );
    }

    public IDfId getObjectId()
    {
        return new DfId( m_strId );
    }

    public String getObjectName()
    {
        return getString( "object_name" );
    }

    public void setObjectName( String pStrName )
    {
        setString( "object_name", pStrName );
    }

    public String getString( String pStrAttr )
    {
        return Docbase.first( m_attrs, pStrAttr );
    }

    public void setString( String pStrAttr, String pStrValue )
    {
        m_attrs.put( pStrAttr, new ArrayList<>( List.of( pStrValue ) ) );
    }

    public void setInt( String pStrAttr, int pValue )
    {
        setString( pStrAttr, String.valueOf( pValue ) );
    }

    public int getValueCount( String pStrAttr )
    {
        return values( pStrAttr ).size();
    }

    public void setRepeatingString( String pStrAttr, int pIndex, String pStrValue )
    {
        Docbase.setValue( values( pStrAttr ), pIndex, pStrValue );
    }

    public int findString( String pStrAttr, String pStrValue )
    {
        return values( pStrAttr ).indexOf( pStrValue );
    }

    public void remove( String pStrAttr, int pIndex )
    {
        values( pStrAttr ).remove( pIndex );
    }

    public void link( String pStrFolderPath ) throws DfException
    {
        String strFolderId = m_session.m_docbase.idByPath( pStrFolderPath );
        if( strFolderId == null )
        {
            throw new DfException( "[DM_API_E_BADPATH] No folder at " + pStrFolderPath );
        }
        values( "i_folder_id" ).add( strFolderId );
    }

    public void setACL( IDfACL pAcl )
    {
        setString( "acl_domain", ( (DfSysObject )pAcl ).getString( "owner_name" ) );
        setString( "acl_name", ( (DfSysObject )pAcl ).getObjectName() );
    }

    public void setFileEx( String pStrFileName, String pStrFormat, int pPage, String pStrOtherFile ) throws DfException
    {
        try
        {
            m_content = Files.readAllBytes( Paths.get( pStrFileName ) );
        }
        catch( IOException e )
        {
            throw new DfException( "[DM_SYSOBJECT_E_CANT_ACCESS_FILE] " + e );
        }
        setString( "a_content_type", pStrFormat );
    }

    public void getFile( String pStrFileName ) throws DfException
    {
        byte[] content = m_content != null ? m_content : m_session.m_docbase.content( m_strId );
        if( content == null )
        {
            throw new DfException( "[DM_SYSOBJECT_E_NO_CONTENT] Object " + m_strId + " has no content" );
        }
        try
        {
            Files.write( Paths.get( pStrFileName ), content );
        }
        catch( IOException e )
        {
            throw new DfException( e.toString() );
        }
    }

    public void checkout()
    {
        setString( "r_lock_owner", m_session.getLoginInfo().getUser() );
    }

    public void save() throws DfException
    {
        m_attrs.remove( "r_lock_owner" );
        m_session.save( m_strId, m_attrs, m_content );
        m_content = null;
    }

    public void destroyAllVersions() throws DfException
    {
        m_session.destroy( m_strId );
    }

    public void appendPart( IDfId pComponentId, String pStrVersionLabel, boolean pUseNodeVerLabel,
                            boolean pFollowAssembly, int pCopyBehavior )
    {
        values( COMPONENTS ).add( pComponentId.getId() );
    }

    public IDfVirtualDocument asVirtualDocument( String pStrLateBindingValue, boolean pFollowRootAssembly )
    {
        return new DfVirtualDocument( this, null );
    }

    public void addChildRelative( String pStrRelationName, IDfId pChildId, String pStrChildLabel, boolean pPermanent,
                                  String pStrDescription ) throws DfException
    {
        IDfSysObject relation = m_session.newObject( "dm_relation" );
        relation.setString( "relation_name", pStrRelationName );
        relation.setString( "parent_id", m_strId );
        relation.setString( "child_id", pChildId.getId() );
        relation.save();
    }

    public void removeChildRelative( String pStrRelationName, IDfId pChildId, String pStrChildLabel ) throws DfException
    {
        for( String strId : m_session.m_docbase.select( "dm_relation", "relation_name", pStrRelationName ) )
        {
            if( Docbase.first( m_session.m_docbase.get( strId ), "parent_id" ).equals( m_strId ) )
            {
                m_session.destroy( strId );
            }
        }
    }

    public IDfCollection getContents( String pStrAttrNames )
    {
        return new DfCollection( m_session.m_docbase, m_session.m_docbase.contents( m_strId ) );
    }
}
