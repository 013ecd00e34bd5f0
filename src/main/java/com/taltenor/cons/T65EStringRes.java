/*
 * Shared string constants: separators, name suffixes, version labels, repository folder paths, and
 * the keys and fixed values that the deployers put into the Ant project and the BOF packaging
 * task.
 */
package com.taltenor.cons;

public class T65EStringRes
{
    public static String SLASH = "/";
    public static String BLANK = "";
    public static String SPACE = " ";
    public static String DOT = ".";
    public static String FORMAT_JAR = "jar";
    /**
     * Module type given to the packaging task for SBO modules; a name ending in SUFIX_STATE gets a
     * null type instead.
     */
    public static String SBO_MODULE = "SBO";
    public static String SUFIX_INT_JAR_MODULE = "Int.jar";
    public static String SUFIX_IMP_JAR_MODULE = "Imp.jar";
    public static String SUFIX_JAR_LIBRARY = ".jar";
    public static String SUFIX_STATE = "State";
    public static String PREFIX_REF_NAME = "_ref_";
    public static String SUFIX_LIBRARY_NAME = "Lib";
    /**
     * Version label that appendPart binds children to and that asVirtualDocument reads.
     */
    public static String VERSION_CURRENT = "CURRENT";
    /**
     * Version policy that both deployers set on AddToPackage.
     */
    public static String VERSION_MINOR = "minor";
    /**
     * Built from SLASH, giving /System/Java Libraries; PATH_REFERENCES nests under
     * PATH_APPLICATIONS as /System/Applications/_references.
     */
    public static String PATH_LIBRARIES = SLASH + "System" + SLASH + "Java Libraries";
    public static String PATH_APPLICATIONS = SLASH + "System" + SLASH + "Applications";
    public static String PATH_MODULE = SLASH + "System" + SLASH + "Modules";
    public static String PATH_MODULE_SBO = SLASH + "System" + SLASH + "Modules" + SLASH + "SBO";
    public static String PATH_REFERENCES = PATH_APPLICATIONS + SLASH + "_references";
    public static String PRJ_DEFAULT = "bofpack";
    public static String PRJ_NAME = "BOFPackaging";
    /**
     * Ant project property keys set before the packaging task's init; the log file value is the
     * logs path plus SLASH plus BOF_LOG_FILE.
     */
    public static String PRJ_KEY_LOGFILE = "bof.logfile";
    public static String PRJ_KEY_DOCBASE = "dctm.docbaseName";
    public static String PRJ_KEY_USER = "dctm.userName";
    public static String PRJ_KEY_TICKET = "dctm.loginTix";
    public static String PRJ_KEY_SHARED = "dctm.shared";
    public static String PRJ_KEY_DEVWS = "dctm.devws.lib";
    public static String PRJ_KEY_JDK_HOME = "dctm.jdk.home";
    public static String BOF_URL_NAMESPACE = "http://mdle.taltenor.com";
    public static String BOF_LOG_FILE = "bof.log";
    /**
     * Object spec set on RemoveFromPackage for SBO and web service deployments.
     */
    public static String BOF_OBJ_SPEC="javadoc.zip";
    public static String REL_BOF_DEPENDENCIES = "dm_bof_dependencies";
    public static String ACL_BOF_DOMAIN = "dctm";
    public static String ACL_BOF_NAME = "BOF_acl";
    public static String ACL_DAB_DOMAIN = "admin";
    public static String ACL_DAB_NAME = "Acl_DAB_AppRef";
    public static String VALUE_ATTR_ASPECT = "com.documentum.fc.bof.bootstrap.DfModuleItemChangeMonitor";
    public static String VALUE_ATTR_TECHNOLOGY = "java";
    public static String VALUE_ATTR_BOF_VERSION = "2.0";
    public static String EM_SBO_NOT_FOUND = "DFC_BOF_CANNOT_FIND_OBJECT";
    public static String PATH_WEB_SERVICE = SLASH + "Web Service";

    public T65EStringRes()
    {
        super();
    }

}
