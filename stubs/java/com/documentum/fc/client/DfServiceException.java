/* Stand-in for Documentum DFC's DfServiceException: a BOF service lookup failed; getMessageId says why. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

public class DfServiceException extends DfException
{
    private final String m_strMessageId;

    public DfServiceException( String pStrMessageId, String pStrMessage )
    {
        super( "[" + pStrMessageId + "] " + pStrMessage );
        m_strMessageId = pStrMessageId;
    }

    public String getMessageId()
    {
        return m_strMessageId;
    }
}
