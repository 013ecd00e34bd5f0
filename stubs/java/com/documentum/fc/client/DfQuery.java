/*
 * Stand-in for Documentum DFC's DfQuery. It runs the DQL the tools write:
 * SELECT <attribute> FROM <type> WHERE <attribute> = '<value>'.
 */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accepts only one-equality SELECTs and ignores the query type; DFC sends any DQL to the server.
 */
public class DfQuery implements IDfQuery
{
    private static final Pattern SELECT = Pattern.compile( "\\s*select\\s+\\w+\\s+from\\s+(.*)",
                                                           Pattern.CASE_INSENSITIVE | Pattern.DOTALL );
    private String m_strDql;

    public void setDQL( String pStrDql )
    {
        m_strDql = pStrDql;
    }

    public IDfCollection execute( IDfSession pSession, int pQueryType ) throws DfException
    {
        Matcher matcher = SELECT.matcher( m_strDql );
        if( !matcher.matches() )
        {
            throw new DfException( "[DM_QUERY_E_SYNTAX] Cannot parse: " + m_strDql );
        }
        Docbase docbase = ( (DfSession )pSession ).m_docbase;
        return new DfCollection( docbase, docbase.select( matcher.group( 1 ) ) );
    }
}
