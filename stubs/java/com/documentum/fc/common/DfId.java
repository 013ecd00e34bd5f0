/* Stand-in for Documentum DFC's DfId: wraps an r_object_id string. */
package com.documentum.fc.common;

public class DfId implements IDfId
{
    private final String m_strId;

    public DfId( String pStrId )
    {
        m_strId = pStrId;
    }

    public String getId()
    {
        return m_strId;
    }
}
