package com.taltenor.mdle;

import com.taltenor.cons.T65EAttributes;
import com.taltenor.cons.T65EStringRes;
import com.documentum.fc.client.DfQuery;
import com.documentum.fc.client.DfServiceException;
import com.documentum.fc.client.IDfACL;
import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfFolder;
import com.documentum.fc.client.IDfQuery;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * One BOF module: found by name, published as module, jars, docapp entry and reference, checked
 * against the registry, and removed.
 */
public class T65EModule {
  //instance vars
  private IDfSession m_dfSession = null;
  private String m_strModuleId = null;
  private String m_strReferenceId = null;
  private String m_strJarsPath = null;
  private String m_strPrimaryClass = null;
  private boolean m_bSBOModule = false;
  
  private static Logger logger = Logger.getLogger(T65EModule.class.getName());

  
  //construct based on BOF module name to be registry
  public T65EModule(String pStrModuleName, IDfSession pDfSession) throws DfException {
    m_dfSession = pDfSession;      
    // This is null when no module of that name exists, which is what isExistingModule reports.
    m_strModuleId = getModuleIdByQualification(pStrModuleName);
    
    //determine if we are deregistering a SBO or only a module.
    if (pStrModuleName.endsWith(T65EStringRes.SUFIX_STATE)) { 
      m_bSBOModule = false;
      logger.info("Module is not SBO");
    } else {
      m_bSBOModule = true;
      logger.info("Module is SBO");
    }
  }
  
  
  //construct based on jar path and BOF module name to be published
  public T65EModule(String pStrModuleName, String pStrJarsPath, IDfSession pDfSession) throws Exception {
    // The name lookup and SBO check run first, and the jar path is stored before the primary class
    // is read, because that read builds its file path from m_strJarsPath.
    this(pStrModuleName, pDfSession);
    m_strJarsPath = pStrJarsPath;
    m_strPrimaryClass = getModulePrimaryClass(pStrModuleName);
    logger.info("Module primary class: " + m_strPrimaryClass);
  }
  
  
  //create module
  public void createModule(String pStrAppId, String pStrModuleName) throws Exception {

    IDfSysObject dfModule = (IDfSysObject) m_dfSession.newObject(T65EAttributes.TYPE_MODULE); //The new module in Documentum.
    IDfACL dfACL = m_dfSession.getACL(T65EStringRes.ACL_BOF_DOMAIN, T65EStringRes.ACL_BOF_NAME);  //The ACL for the new module
    IDfSysObject dfApplication = (IDfSysObject) m_dfSession.getObject(new DfId(pStrAppId)); //The application that the new module will link to.

    //create module
    dfModule.setObjectName(pStrModuleName);
    dfModule.setString(T65EAttributes.ATTR_PRIMARY_CLASS, m_strPrimaryClass);
    dfModule.setString(T65EAttributes.ATTR_TECHNOLOGY, T65EStringRes.VALUE_ATTR_TECHNOLOGY);
    //according to type of module
    if (m_bSBOModule) { //SBO
      dfModule.setString(T65EAttributes.ATTR_MODULE_TYPE, T65EStringRes.SBO_MODULE); 
      dfModule.link(T65EStringRes.PATH_MODULE_SBO);
      dfModule.setString(T65EAttributes.ATTR_BOF_VERSION, T65EStringRes.VALUE_ATTR_BOF_VERSION);
    } else { //Only module
      dfModule.setString(T65EAttributes.ATTR_MODULE_TYPE, T65EStringRes.SPACE);
      dfModule.link(T65EStringRes.PATH_MODULE);
    }
    dfModule.setACL(dfACL);
    //link module with docapp
    dfModule.link(T65EStringRes.PATH_APPLICATIONS + T65EStringRes.SLASH + dfApplication.getObjectName());
    dfModule.save();
    
    // The new object's id replaces the one found by name, so the jar, docapp and reference steps
    // that follow act on this module.
    m_strModuleId = dfModule.getObjectId().getId();
    
  }
    
  
  //create jars 
  public void createModuleJars() throws DfException {
    IDfSysObject dfModule = null; //The module in Documentum.
    
    dfModule = (IDfSysObject) m_dfSession.getObject(new DfId(m_strModuleId));
    IDfACL dfACL = m_dfSession.getACL(T65EStringRes.ACL_BOF_DOMAIN, T65EStringRes.ACL_BOF_NAME);  //The ACL for the jars
    String strModulePath = null;
    
    //validate module type
    if (m_bSBOModule) { //SBO
      // This folder must match the one createModule linked the module to for the same SBO flag, or
      // the jars land beside a different folder.
      strModulePath = T65EStringRes.PATH_MODULE_SBO + T65EStringRes.SLASH + dfModule.getObjectName();
    } else { //Only module
      strModulePath =  T65EStringRes.PATH_MODULE + T65EStringRes.SLASH + dfModule.getObjectName();
    }
    
    //create Module interface jar
    IDfSysObject dfModuleInt = (IDfSysObject) m_dfSession.newObject(T65EAttributes.TYPE_JAR);
    dfModuleInt.setObjectName(dfModule.getObjectName() + T65EStringRes.SUFIX_INT_JAR_MODULE);
    //Defining Repeated properties: aspect
    dfModuleInt.setRepeatingString(T65EAttributes.ATTR_R_ASPECT_NAME, 0, T65EStringRes.VALUE_ATTR_ASPECT);    
    // The interface jar gets jar type 1 and the implementation jar below gets 2.
    dfModuleInt.setInt(T65EAttributes.ATTR_JAR_TYPE, 1);
    dfModuleInt.setACL(dfACL);
    //link module interface jar
    dfModuleInt.link(strModulePath);
    //set module interface jar content
    dfModuleInt.setFileEx(m_strJarsPath + T65EStringRes.SLASH + dfModuleInt.getObjectName(),
          T65EStringRes.FORMAT_JAR, 0, null);
    dfModuleInt.save();
    
    //create Module implementation jar
    IDfSysObject dfModuleImp = (IDfSysObject) m_dfSession.newObject(T65EAttributes.TYPE_JAR);
    dfModuleImp.setObjectName(dfModule.getObjectName() + T65EStringRes.SUFIX_IMP_JAR_MODULE);    
    //Defining Repeated properties: aspect
    dfModuleImp.setRepeatingString(T65EAttributes.ATTR_R_ASPECT_NAME, 0, T65EStringRes.VALUE_ATTR_ASPECT);    
    dfModuleImp.setInt(T65EAttributes.ATTR_JAR_TYPE, 2);
    dfModuleImp.setACL(dfACL);
    //link module implementation jar
    dfModuleImp.link(strModulePath);
    //set module implementation jar content
    dfModuleImp.setFileEx(m_strJarsPath + T65EStringRes.SLASH + dfModuleImp.getObjectName(),
        T65EStringRes.FORMAT_JAR, 0, null);
    dfModuleImp.save();
  }
  
  
  //insert module in docapp
  public void insertModuleInDocapp(String pStrAppId) throws DfException {
    IDfSysObject dfApplication = (IDfSysObject) m_dfSession.getObject(new DfId(pStrAppId));
    // The value count is the first free index, so writing there appends; with three ids at 0 to 2
    // the new id goes to index 3.
    int iLastPos = dfApplication.getValueCount(T65EAttributes.ATTR_APPLICATION_OBJECT_ID);
    dfApplication.checkout();
    dfApplication.setRepeatingString(T65EAttributes.ATTR_APPLICATION_OBJECT_ID, iLastPos, m_strModuleId );
    dfApplication.save();
  }
  
  
  //create module reference
  public void createModuleReference() throws DfException {
    IDfACL dfACL = m_dfSession.getACL(T65EStringRes.ACL_DAB_DOMAIN, T65EStringRes.ACL_DAB_NAME);
    IDfSysObject idfReference = (IDfSysObject) m_dfSession.newObject(T65EAttributes.TYPE_APP_REF); //The reference to the module.
    
    //create reference to module
    idfReference.setObjectName(T65EStringRes.PREFIX_REF_NAME + m_strModuleId);
    idfReference.setString(T65EAttributes.ATTR_APP_OBJ_ID, m_strModuleId);
    //link reference
    idfReference.link(T65EStringRes.PATH_REFERENCES);
    idfReference.setACL(dfACL);
    idfReference.save();
    
    m_strReferenceId = idfReference.getObjectId().getId();
  }
  
  
  //Boolean: Is the module registered in the registry?
  public boolean isModuleRegisteredInRegistry() throws DfException {
    boolean bResult = false;
    IDfSysObject dfModule = (IDfSysObject) m_dfSession.getObject(new DfId(m_strModuleId));

    try {
      //TODO: find a better way to verify if a SBO is registered in Registry
      m_dfSession.getClient().newService(dfModule.getObjectName(), m_dfSession.getSessionManager());
      bResult = true;
    } catch(DfServiceException dfse) {
      bResult = false;
    }
    
    return bResult;
  }
  
  
  //Boolean: Is the module removed from the registry?
  public boolean isModuleRemovedFromRegistry(String pStrModuleName) throws DfException { 
    boolean bResult = true;
    
    try {
      //TODO: find a better way to verify if a SBO is registered in Registry
      m_dfSession.getClient().newService(pStrModuleName, m_dfSession.getSessionManager());
      bResult = false;
    } catch(DfServiceException dfse) {
      // Only the not-found message id counts as removed; any other service error is reported as
      // still registered, and other exceptions propagate.
      if (dfse.getMessageId().equals(T65EStringRes.EM_SBO_NOT_FOUND)) { 
        bResult = true;
      } else {
        dfse.printStackTrace();
        bResult = false;
      }
    }
    return bResult;
  }
  
  
  //Get module id by qualification 
  private String getModuleIdByQualification(String pStrModuleName) throws DfException {
    String strResult = null;
    String strQuery = null;
    IDfCollection idfColl = null;
    try {
      IDfQuery dfQuery = new DfQuery();
      strQuery =  " SELECT " + T65EAttributes.ATTR_R_OBJECT_ID +
                  " FROM " + T65EAttributes.TYPE_MODULE +
                  " WHERE " + T65EAttributes.ATTR_OBJECT_NAME + " = '" + escapeDql(pStrModuleName) + "'";
      dfQuery.setDQL(strQuery);
  
      idfColl = dfQuery.execute(m_dfSession, IDfQuery.DF_QUERY); 
      
      // Only the first row is read, so with several modules of one name the id depends on row
      // order.
      if (idfColl.next()) {
        strResult = idfColl.getString(T65EAttributes.ATTR_R_OBJECT_ID);
      }
    } finally {
      //always close collection object
      try {
        if (idfColl != null) {
          idfColl.close();
        }
      } catch (Exception e) {
        //nothing to do
      }
    }
    return strResult;
  }
  
  
  //escape single quotes for use inside a DQL string literal
  private static String escapeDql(String pStrValue) {
    // Each quote becomes two, so "ab'c" becomes "ab''c"; null stays null.
    return pStrValue == null ? null : pStrValue.replace("'", "''");
  }
  
  
  //get module primary class
  private String getModulePrimaryClass(String pStrModuleName) throws Exception {
    String strResult = null;
    String strAuxContent = null;
    File file = null;
    Enumeration enumeration = null;
    
    try {
      file = new File(m_strJarsPath + T65EStringRes.SLASH + pStrModuleName + T65EStringRes.SUFIX_IMP_JAR_MODULE);
      logger.info("Searching module implementation jar in path " + m_strJarsPath + T65EStringRes.SLASH + pStrModuleName + T65EStringRes.SUFIX_IMP_JAR_MODULE);
      ZipFile zipFile = new ZipFile(file);

      enumeration = zipFile.entries();
      while (enumeration.hasMoreElements()) {
        ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
        strAuxContent = zipEntry.getName();
        //first entry naming the module, nested classes ($) aside: strip ".class" and turn the path into a class name
        if (strAuxContent.indexOf(pStrModuleName) >= 0 && strAuxContent.indexOf('$') < 0) {
          // The matching entry is taken to end in ".class", whose six characters are cut before
          // slashes become dots, so "com/x/Mod.class" gives "com.x.Mod".
          strAuxContent = strAuxContent.substring(0, strAuxContent.length()-6);
          strResult = strAuxContent.replace(T65EStringRes.SLASH.charAt(0), T65EStringRes.DOT.charAt(0));
          break;
        }
      }
    } catch(ZipException ze) {
      throw ze;
    } catch (IOException ioe) {
      throw ioe;
    } 
    
    return strResult;
  }
  
  
  //Get Module Object Id
  public String getModuleId() {
    return m_strModuleId;
  }
  
  //Get Reference Object Id
  public String getReferenceId() {
    return m_strReferenceId;
  }
  
  
  //Set Module Object Id
  public void setModuleId(String strModuleId) {
    this.m_strModuleId = strModuleId;
  }
  
  
  //Boolean: is an existing module?
  public boolean isExistingModule() {
    return m_strModuleId != null;
  }

  
  //Remove Module From Docapp
  public void removeModuleFromDocapp(String pStrAppId) throws DfException {
    IDfSysObject dfApplication = (IDfSysObject) m_dfSession.getObject(new DfId(pStrAppId));
    // A result below zero means the id is not listed, and then the application is neither checked
    // out nor saved.
    int iPos = dfApplication.findString(T65EAttributes.ATTR_APPLICATION_OBJECT_ID, m_strModuleId);
    if ( iPos >= 0) {
      dfApplication.checkout();
      dfApplication.remove(T65EAttributes.ATTR_APPLICATION_OBJECT_ID, iPos);
      dfApplication.save();
      
    }
  }
  
  
  //Remove Module From Docapp Relations
  public void removeModuleFromDocappRels() throws DfException {
    IDfSysObject dfModule = (IDfSysObject) m_dfSession.getObject(new DfId(m_strModuleId));

    dfModule.removeChildRelative(T65EStringRes.REL_BOF_DEPENDENCIES, null, null);
    
  }
  
  
  //Remove Module From Docbase
  public void removeModuleFromDocbase() throws DfException {
    IDfSysObject dfModule = (IDfSysObject) m_dfSession.getObject(new DfId(m_strModuleId));
    // Every version of the module is destroyed, not only the current one.
    dfModule.destroyAllVersions();
  }

  
  //Remove Module Jars
  public void removeModuleJars() throws DfException {
    IDfSysObject dfModule = null; //The module in Documentum.
    
    dfModule = (IDfSysObject) m_dfSession.getObject(new DfId(m_strModuleId));
    
    // obtain names with jar type suffix
    String strModuleIntName = dfModule.getObjectName() + T65EStringRes.SUFIX_INT_JAR_MODULE;
    String strModuleImpName = dfModule.getObjectName() + T65EStringRes.SUFIX_IMP_JAR_MODULE;
    
    //get module interface obj
    String strQualInt = T65EAttributes.TYPE_JAR +
                        " WHERE " + T65EAttributes.ATTR_OBJECT_NAME + " = '" + escapeDql(strModuleIntName) + "'";
    // A qualification is the type name followed by the WHERE clause, with no SELECT part.
    IDfSysObject dfModuleInt = (IDfSysObject) m_dfSession.getObjectByQualification(strQualInt);
    dfModuleInt.destroyAllVersions();

    //get module implementation obj
    String strQualImp = T65EAttributes.TYPE_JAR +
                        " WHERE " + T65EAttributes.ATTR_OBJECT_NAME + " = '" + escapeDql(strModuleImpName) + "'";
    IDfSysObject dfModuleImp = (IDfSysObject) m_dfSession.getObjectByQualification(strQualImp);
    dfModuleImp.destroyAllVersions();
  }  
  

  //Remove Module Web Service
  public void removeModuleWebService(String pStrAppId) throws DfException {
    IDfSysObject dfApplication = null;
    IDfSysObject dfModule = null;
    IDfSysObject dfSysObject = null;
    IDfFolder dfFolder = null;
    IDfCollection idfColl = null;
    try {
      dfApplication = (IDfSysObject) m_dfSession.getObject(new DfId(pStrAppId));
      dfModule = (IDfSysObject) m_dfSession.getObject(new DfId(m_strModuleId));
      String strWSPath = T65EStringRes.PATH_APPLICATIONS + T65EStringRes.SLASH +
                         dfApplication.getObjectName() + T65EStringRes.SLASH +
                         dfModule.getObjectName() + T65EStringRes.PATH_WEB_SERVICE;
      
      dfFolder = m_dfSession.getFolderByPath(strWSPath);
      //if we have folder remove
      if (dfFolder != null) {
        //prepare filter
        idfColl = dfFolder.getContents(T65EAttributes.ATTR_R_OBJECT_ID);
        
        //iterate over folder contents to delete object
        while (idfColl.next()) {
          //construct object and delete.
          dfSysObject = (IDfSysObject) m_dfSession.getObject(new DfId(idfColl.getString(T65EAttributes.ATTR_R_OBJECT_ID))); 
          // Each object in the folder is destroyed before the folder itself, so the folder is
          // empty by then.
          dfSysObject.destroyAllVersions();
        }
        dfFolder.destroyAllVersions();
      }
      
      //try to remove web service from modules
      strWSPath = T65EStringRes.PATH_MODULE_SBO + T65EStringRes.SLASH +
                  dfModule.getObjectName() + T65EStringRes.PATH_WEB_SERVICE;

      dfFolder = m_dfSession.getFolderByPath(strWSPath);
      //if we have folder remove
      if (dfFolder != null) {
        //prepare filter
        idfColl = dfFolder.getContents(T65EAttributes.ATTR_R_OBJECT_ID);
        
        //iterate over folder contents to delete object
        while (idfColl.next()) {
          //construct object and delete.
          dfSysObject = (IDfSysObject) m_dfSession.getObject(new DfId(idfColl.getString(T65EAttributes.ATTR_R_OBJECT_ID))); 
          dfSysObject.destroyAllVersions();
        }
        dfFolder.destroyAllVersions();
      }
    } finally {
      //always close collection object
      try {
        if (idfColl != null) {
          idfColl.close();
        }
      } catch (Exception e) {
        //nothing to do
      }
      
    }
  }
}
