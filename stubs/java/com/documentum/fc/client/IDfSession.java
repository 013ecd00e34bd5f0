/* Stand-in for Documentum DFC's IDfSession: a connection to one docbase. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;
import com.documentum.fc.common.IDfLoginInfo;

/**
 * Declares only part of DFC's IDfSession.
 */
public interface IDfSession
{
    IDfSysObject getObject( IDfId pId ) throws DfException;

    IDfSysObject getObjectByQualification( String pStrQualification ) throws DfException;

    IDfSysObject newObject( String pStrType ) throws DfException;

    IDfACL getACL( String pStrDomain, String pStrName ) throws DfException;

    IDfFolder getFolderByPath( String pStrPath ) throws DfException;

    String getDocbaseName();

    IDfLoginInfo getLoginInfo();

    String getLoginTicket();

    IDfClient getClient();

    IDfSessionManager getSessionManager();

    boolean isConnected();
}
