/* Stand-in for Documentum DFC's collection: a snapshot of the matching objects, read row by row. */
package com.documentum.fc.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class DfCollection implements IDfCollection
{
    private final List<Map<String, List<String>>> m_rows = new ArrayList<>();
    private int m_iRow = -1;

    DfCollection( Docbase pDocbase, List<String> pIds )
    {
        for( String strId : pIds )
        {
            m_rows.add( Docbase.copy( pDocbase.get( strId ) ) );
        }
    }

    public boolean next()
    {
        return ++m_iRow < m_rows.size();
    }

    public String getString( String pStrAttr )
    {
        return Docbase.first( m_rows.get( m_iRow ), pStrAttr );
    }

    public void close()
    {
        m_rows.clear();
    }
}
