/*
 * Manages one Java library object in a Documentum repository through a DFC session. It can look
 * the library up by name, create it together with its jar and a reference object, add it to an
 * application's repeating id list, link it to modules and dependency relations, and undo these
 * steps again. Both constructors resolve the library id by name into m_strLibraryId. The other
 * methods except createLibrary fetch the library through that id, so after a failed lookup
 * createLibrary must run first. createLibraryJar also needs the jars path that only the
 * three-argument constructor supplies.
 */
package com.taltenor.libr;

import com.taltenor.cons.T65EAttributes;
import com.taltenor.cons.T65EStringRes;
import com.documentum.fc.client.DfQuery;
import com.documentum.fc.client.IDfACL;
import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfQuery;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;

public class T65EJavaLibrary {
    private IDfSession m_dfSession;
    /**
     * Library object id: null when the name lookup matched nothing, until createLibrary assigns
     * the new object's id.
     */
    private String m_strLibraryId;
    /**
     * Stays null until createLibraryReference saves a reference object.
     */
    private String m_strReferenceId;
    /**
     * Local directory of jar files, left null by the two-argument constructor; createLibraryJar
     * prefixes it to the jar name to locate content.
     */
    private String m_strJarsPath;

    public T65EJavaLibrary(String pStrLibraryName, IDfSession pDfSession) throws DfException {
        m_dfSession = pDfSession;
        m_strLibraryId = getLibraryIdByQualification(pStrLibraryName);
    }

    public T65EJavaLibrary(String pStrLibraryName, String pStrJarsPath, IDfSession pDfSession) throws DfException {
        m_dfSession = pDfSession;
        m_strJarsPath = pStrJarsPath;
        m_strLibraryId = getLibraryIdByQualification(pStrLibraryName);
    }

    // Doubles single quotes so the value can sit inside a quoted DQL literal
    private static String escapeDql(String pStrValue) {
        // For example O'Brien becomes O''Brien, and a null value stays null.
        return (pStrValue == null) ? null : pStrValue.replace("'", "''");
    }

    /**
     * Selects the object id of the library whose object_name equals the name and reads only the
     * first row, so with duplicate names the first row returned wins; returns null when nothing
     * matches.
     */
    private String getLibraryIdByQualification(String pStrLibraryName) throws DfException {
        String strResult = null;
        String strQuery = null;
        IDfCollection idfColl = null;

        try {
            IDfQuery dfQuery = new DfQuery();
            strQuery      = " SELECT " +
                              T65EAttributes.ATTR_R_OBJECT_ID +
                            " FROM " +
                              T65EAttributes.TYPE_JAVA_LIB +
                            " WHERE " +
                              T65EAttributes.ATTR_OBJECT_NAME +
                            " = '" +
                              escapeDql(pStrLibraryName) +
                            "'";
            dfQuery.setDQL(strQuery);

            idfColl = dfQuery.execute(m_dfSession, IDfQuery.DF_QUERY);
            if (idfColl.next())
                strResult = idfColl.getString(T65EAttributes.ATTR_R_OBJECT_ID);
        }
        finally {
            // The collection is closed in finally so it is released on both success and failure;
            // any exception from close is swallowed so it cannot replace the query's own result or
            // exception.
            try {
                if (idfColl != null)
                    idfColl.close();
            }
            catch (Exception e) {}
        }

        return strResult;
    }

    public boolean isExistingLibrary() {
        return (m_strLibraryId != null);
    }

    public String getLibraryId() {
        return m_strLibraryId;
    }

    public String getReferenceId() {
        return m_strReferenceId;
    }

    /**
     * Creates the library, links it both into the libraries folder and into the applications
     * folder named after the application object pStrAppId, sets the BOF ACL and saves.
     */
    public void createLibrary(String pStrAppId, String pStrLibraryName) throws DfException {
        IDfACL dfACL = m_dfSession.getACL(T65EStringRes.ACL_BOF_DOMAIN, T65EStringRes.ACL_BOF_NAME);
        IDfSysObject idfApplication = (IDfSysObject)m_dfSession.getObject(new DfId(pStrAppId));

        IDfSysObject idfLibrary = (IDfSysObject) m_dfSession.newObject(T65EAttributes.TYPE_JAVA_LIB);
        idfLibrary.setObjectName(pStrLibraryName);
        idfLibrary.link(T65EStringRes.PATH_LIBRARIES);
        idfLibrary.link(T65EStringRes.PATH_APPLICATIONS +
                        T65EStringRes.SLASH +
                        idfApplication.getObjectName());
        idfLibrary.setACL(dfACL);
        idfLibrary.save();

        // Storing the new id lets every later method, such as createLibraryJar or
        // createLibraryReference, work on this object.
        m_strLibraryId = idfLibrary.getObjectId().getId();
    }

    /**
     * Builds the jar object name as the library name plus the jar suffix. It sets the aspect name
     * at index 0 and jar type 3, and links the jar under the libraries folder in a subfolder named
     * after the library. Content is read from the jars path joined with that same name.
     */
    public void createLibraryJar() throws DfException {
        IDfACL dfACL = m_dfSession.getACL(T65EStringRes.ACL_BOF_DOMAIN, T65EStringRes.ACL_BOF_NAME);
        IDfSysObject dfLibrary = (IDfSysObject) m_dfSession.getObject(new DfId(m_strLibraryId));

        IDfSysObject idfLibraryJar = (IDfSysObject)m_dfSession.newObject(T65EAttributes.TYPE_JAR);
        idfLibraryJar.setObjectName(dfLibrary.getObjectName() +
                                    T65EStringRes.SUFIX_JAR_LIBRARY);
        idfLibraryJar.setRepeatingString(T65EAttributes.ATTR_R_ASPECT_NAME,
                                         0,
                                         T65EStringRes.VALUE_ATTR_ASPECT);
        idfLibraryJar.setInt(T65EAttributes.ATTR_JAR_TYPE, 3);
        idfLibraryJar.link(T65EStringRes.PATH_LIBRARIES +
                           T65EStringRes.SLASH +
                           dfLibrary.getObjectName());
        idfLibraryJar.setACL(dfACL);
        idfLibraryJar.setFileEx(m_strJarsPath +
                                T65EStringRes.SLASH +
                                idfLibraryJar.getObjectName(),
                                T65EStringRes.FORMAT_JAR, 0, null);
        idfLibraryJar.save();
    }

    /**
     * Appends by writing at an index equal to the current value count: with two ids already at
     * indexes 0 and 1, the library id lands at index 2.
     */
    public void insertLibraryInDocapp(String pStrAppId) throws DfException {
        IDfSysObject dfApplication = (IDfSysObject) m_dfSession.getObject(new DfId(pStrAppId));

        // The count is taken before checkout, so the write position reflects the list as fetched.
        int iLastPos = dfApplication.getValueCount(T65EAttributes.ATTR_APPLICATION_OBJECT_ID);
        dfApplication.checkout();
        dfApplication.setRepeatingString(T65EAttributes.ATTR_APPLICATION_OBJECT_ID,
                                         iLastPos,
                                         m_strLibraryId);
        dfApplication.save();
    }

    public void createLibraryModuleRels(String pStrModuleId) throws DfException {
        IDfSysObject dfLibrary = (IDfSysObject) m_dfSession.getObject(new DfId(m_strLibraryId));

        // Records the module as a child of the library under the BOF dependencies relation type.
        dfLibrary.addChildRelative(T65EStringRes.REL_BOF_DEPENDENCIES, new DfId(pStrModuleId), null, true, null);
    }

    /**
     * Adds a folder link from the library to the module's folder, choosing the SBO module path
     * when the module type equals the SBO constant and the general module path otherwise,
     * including when the type is null.
     */
    public void linkLibraryToModule(String pStrApplicationId,
                                    String pStrModuleId) throws DfException {
        IDfSysObject dfLibrary = (IDfSysObject)m_dfSession.getObject(new DfId(m_strLibraryId));
        IDfSysObject dfModule = (IDfSysObject)m_dfSession.getObject(new DfId(pStrModuleId));

        // The library is checked out before linking so the save that follows writes the new link.
        dfLibrary.checkout();

        String strModulePath = null;
        String strModuleType = dfModule.getString(T65EAttributes.ATTR_MODULE_TYPE);
        if (strModuleType != null &&
            strModuleType.equals(T65EStringRes.SBO_MODULE))
            strModulePath = T65EStringRes.PATH_MODULE_SBO +
                            T65EStringRes.SLASH +
                            dfModule.getObjectName();
        else
            strModulePath = T65EStringRes.PATH_MODULE +
                            T65EStringRes.SLASH +
                            dfModule.getObjectName();

        dfLibrary.link(strModulePath);
        dfLibrary.save();
    }

    /**
     * Creates a reference object named by the reference prefix followed by the library id,
     * pointing at the library, filed in the references folder under the DAB ACL.
     */
    public void createLibraryReference() throws DfException {
        IDfACL dfACL = m_dfSession.getACL(T65EStringRes.ACL_DAB_DOMAIN, T65EStringRes.ACL_DAB_NAME);
        IDfSysObject idfReference = (IDfSysObject) m_dfSession.newObject(T65EAttributes.TYPE_APP_REF);
        idfReference.setObjectName(T65EStringRes.PREFIX_REF_NAME +
                                   m_strLibraryId);
        idfReference.setString(T65EAttributes.ATTR_APP_OBJ_ID, m_strLibraryId);
        idfReference.link(T65EStringRes.PATH_REFERENCES);
        idfReference.setACL(dfACL);
        idfReference.save();

        m_strReferenceId = idfReference.getObjectId().getId();
    }

    public void removeLibraryFromDocapp(String pStrAppId) throws DfException {
        IDfSysObject dfApplication = (IDfSysObject) m_dfSession.getObject(new DfId(pStrAppId));

        // findString gives a negative index when the id is absent; then the application is neither
        // checked out nor saved. Only the first matching position is removed.
        int iPos = dfApplication.findString(T65EAttributes.ATTR_APPLICATION_OBJECT_ID, m_strLibraryId);
        if (iPos >= 0) {
            dfApplication.checkout();
            dfApplication.remove(T65EAttributes.ATTR_APPLICATION_OBJECT_ID, iPos);
            dfApplication.save();
        }
    }

    public void removeLibraryFromDocappRels() throws DfException {
        IDfSysObject dfLibrary = (IDfSysObject) m_dfSession.getObject(new DfId(m_strLibraryId));

        // Passes null for both the child id and the label, with the BOF dependencies relation
        // type.
        dfLibrary.removeChildRelative(T65EStringRes.REL_BOF_DEPENDENCIES, null, null);
    }

    public void removeLibraryFromDocbase() throws DfException {
        IDfSysObject dfLibrary = (IDfSysObject) m_dfSession.getObject(new DfId(m_strLibraryId));

        // Destroys every version of the library object, not just the current one.
        dfLibrary.destroyAllVersions();
    }

    public void removeLibraryJar() throws DfException {
        IDfSysObject dfLibrary = (IDfSysObject)m_dfSession.getObject(new DfId(m_strLibraryId));

        // Rebuilds the jar name exactly as createLibraryJar does, so only a jar created that way
        // is found.
        String strLibraryJarName = dfLibrary.getObjectName() +
                                   T65EStringRes.SUFIX_JAR_LIBRARY;
        String strQualLib = T65EAttributes.TYPE_JAR +
                            " WHERE " +
                            T65EAttributes.ATTR_OBJECT_NAME +
                            " = '" +
                            escapeDql(strLibraryJarName) +
                            "'";
        // Looks up the jar by name; with several matches, only the first object returned is
        // destroyed.
        IDfSysObject dfLibraryJar = (IDfSysObject)m_dfSession.getObjectByQualification(strQualLib);
        dfLibraryJar.destroyAllVersions();
    }
}
