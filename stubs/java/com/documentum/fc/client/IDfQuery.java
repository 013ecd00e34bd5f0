/* Stand-in for Documentum DFC's IDfQuery. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

public interface IDfQuery
{
    /**
     * Only DF_QUERY is declared in this stub; DFC's IDfQuery also defines DF_READ_QUERY,
     * DF_EXEC_QUERY and other query types.
     */
    int DF_QUERY = 1;

    void setDQL( String pStrDql );

    IDfCollection execute( IDfSession pSession, int pQueryType ) throws DfException;
}
