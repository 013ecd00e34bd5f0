/*
 * Wraps one dm_application object in a Documentum repository. The constructor finds the object's
 * id by name with a DQL query. The other methods use that id to add children to, or remove
 * children from, the application's virtual document. Every later call uses the session passed in.
 * A null id after construction means no application of that name was found, which
 * isExistingApplication reports. Callers check it before adding or removing references, because
 * both of those methods build a DfId from the stored id.
 */
package com.taltenor.appl;

import com.taltenor.cons.T65EAttributes;
import com.taltenor.cons.T65EStringRes;
import com.documentum.fc.client.DfQuery;
import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfQuery;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.client.IDfVirtualDocument;
import com.documentum.fc.client.IDfVirtualDocumentNode;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;

public class T65EApplication
{

    private IDfSession m_dfSession;
    /**
     * Set once by the constructor; null when no dm_application has the given object_name.
     */
    private String m_strAppId;



    public T65EApplication( String pStrApplication, IDfSession pDfSession ) throws DfException
    {
        m_dfSession = pDfSession;

        m_strAppId = getApplicationIdByQualification( pStrApplication );
    }

    public String getApplicationId()
    {
        return m_strAppId;
    }
    /**
     * Runs SELECT r_object_id FROM dm_application WHERE object_name = '<name>' as a read query and
     * returns the first row's id, or null if no row matches. The collection is closed in finally,
     * and any error from close is swallowed.
     */
    private String getApplicationIdByQualification( String pStrAppName ) throws DfException
    {
        String strQuery = null;
        String strResult = null;
        IDfCollection idfColl = null;
        try
        {
            IDfQuery dfQuery = new DfQuery();
            
            strQuery = 
                  new StringBuffer()
                      .append(" SELECT ")
                      .append(T65EAttributes.ATTR_R_OBJECT_ID)
                      .append(" FROM ")
                      .append(T65EAttributes.TYPE_APPLICATION)
                      .append(" WHERE ")
                      .append(T65EAttributes.ATTR_OBJECT_NAME)
                      .append(" = \'")
                      .append(escapeDql(pStrAppName))
                      .append("\'")
                      .toString();

            dfQuery.setDQL( strQuery );
            idfColl = dfQuery.execute( m_dfSession, IDfQuery.DF_QUERY );
            if( idfColl.next() )
            {
                strResult = idfColl.getString( T65EAttributes.ATTR_R_OBJECT_ID );
            }

	//..para que el bloque finally no genere error si vale null.
        } finally {
                try { 
		        if (idfColl!=null) {
			   idfColl.close();
		        }
		} catch( Exception ex )	{}
        }


        return strResult;
    }

    // Doubles single quotes so the value can be used inside a DQL string literal.
    private static String escapeDql( String pStrValue )
    {
        // Example: it's becomes it''s; null passes through unchanged.
        return pStrValue == null ? null : pStrValue.replace( "'", "''" );
    }

    public void addVirtualReference( String pStrComponentId ) throws DfException
    {
        IDfSysObject dfApplication = (IDfSysObject )m_dfSession.getObject( new DfId( m_strAppId ) );
        // Checkout, appendPart and save run in that order, so the component is added under the
        // CURRENT label and stored in a new version of the application.
        dfApplication.checkout();
        dfApplication.appendPart( new DfId( pStrComponentId ), T65EStringRes.VERSION_CURRENT, false, 
                                  false, 1 );
        dfApplication.save();
    }

    public boolean isExistingApplication()
    {
        return ( m_strAppId != null );
    }

    public void removeVirtualReferences( String[] pStrComponentIds ) throws DfException
    {
        IDfVirtualDocumentNode child;
        IDfSysObject dfSysObject;
        int iDelCount = 0;

        IDfSysObject dfApplication = (IDfSysObject )m_dfSession.getObject( new DfId( m_strAppId ) );
        // The view of the virtual document is read from the CURRENT version before checkout, and
        // the save at the end stores the node removals.
        IDfVirtualDocument dfVirtualDocument = dfApplication.asVirtualDocument( T65EStringRes.VERSION_CURRENT, false );
        IDfVirtualDocumentNode dfVirtualNode = dfVirtualDocument.getRootNode();
        dfApplication.checkout();
        for( int j = 0; j < pStrComponentIds.length; j++ )
        {
            // For each requested id, this loop scans the root node's children and removes any
            // child whose application_obj_id equals that id. The scan stops once the total number
            // of removals equals the number of ids passed.
            for( int i = 0; i < dfVirtualNode.getChildCount() && iDelCount < pStrComponentIds.length; i++ )
            {
                child = dfVirtualNode.getChild( i );
                dfSysObject = (IDfSysObject )m_dfSession.getObject( child.getSelectedObject().getObjectId() );
                if( dfSysObject.getString( T65EAttributes.ATTR_APP_OBJ_ID ).equals( pStrComponentIds[j] ) )
                {
                    dfVirtualDocument.removeNode( child );
                    iDelCount++;
                }
            }
        }
        // With an empty id array the application is still checked out and saved.
        dfApplication.save();

    }



}
