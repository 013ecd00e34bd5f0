/* Stand-in for Documentum DFC's IDfSysObject: the members of a repository object that the tools call. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;

/**
 * Declares only part of DFC's IDfSysObject.
 */
public interface IDfSysObject
{
    IDfId getObjectId();

    String getObjectName();

    void setObjectName( String pStrName );

    String getString( String pStrAttr );

    void setString( String pStrAttr, String pStrValue );

    void setInt( String pStrAttr, int pValue );

    int getValueCount( String pStrAttr );

    void setRepeatingString( String pStrAttr, int pIndex, String pStrValue );

    int findString( String pStrAttr, String pStrValue );

    void remove( String pStrAttr, int pIndex );

    void link( String pStrFolderPath ) throws DfException;

    void setACL( IDfACL pAcl );

    void setFileEx( String pStrFileName, String pStrFormat, int pPage, String pStrOtherFile ) throws DfException;

    void getFile( String pStrFileName ) throws DfException;

    void checkout();

    void save() throws DfException;

    void destroyAllVersions() throws DfException;

    void appendPart( IDfId pComponentId, String pStrVersionLabel, boolean pUseNodeVerLabel, boolean pFollowAssembly,
                     int pCopyBehavior );

    IDfVirtualDocument asVirtualDocument( String pStrLateBindingValue, boolean pFollowRootAssembly );

    void addChildRelative( String pStrRelationName, IDfId pChildId, String pStrChildLabel, boolean pPermanent,
                           String pStrDescription ) throws DfException;

    void removeChildRelative( String pStrRelationName, IDfId pChildId, String pStrChildLabel ) throws DfException;
}
