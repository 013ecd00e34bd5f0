/*
 * Stand-in for Documentum DFC's virtual documents. The root node lists, in order, the components
 * that appendPart added to the object; components are bound one level deep. removeNode takes a
 * component off the object at once, and the change stays when the object is saved.
 */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;

class DfVirtualDocument implements IDfVirtualDocument, IDfVirtualDocumentNode
{
    private final DfSysObject m_root;
    private final String m_strComponentId;

    DfVirtualDocument( DfSysObject pRoot, String pStrComponentId )
    {
        m_root = pRoot;
        m_strComponentId = pStrComponentId;
    }

    public IDfVirtualDocumentNode getRootNode()
    {
        return new DfVirtualDocument( m_root, null );
    }

    public void removeNode( IDfVirtualDocumentNode pNode )
    {
        int iPos = m_root.findString( DfSysObject.COMPONENTS, ( (DfVirtualDocument )pNode ).m_strComponentId );
        if( iPos >= 0 )
        {
            m_root.remove( DfSysObject.COMPONENTS, iPos );
        }
    }

    public int getChildCount()
    {
        return m_strComponentId == null ? m_root.getValueCount( DfSysObject.COMPONENTS ) : 0;
    }

    public IDfVirtualDocumentNode getChild( int pIndex )
    {
        return new DfVirtualDocument( m_root, m_root.values( DfSysObject.COMPONENTS ).get( pIndex ) );
    }

    public IDfSysObject getSelectedObject() throws DfException
    {
        return m_strComponentId == null ? m_root : m_root.m_session.getObject( new DfId( m_strComponentId ) );
    }
}
