/*
 * Holds the Documentum type names and attribute names that the other classes put into DQL queries
 * and qualifications, such as dmc_module with its object_name and primary_class attributes.
 */
package com.taltenor.cons;

public class T65EAttributes
{
    /**
     * Read from each virtual-document child when references are removed by component id.
     */
    public static String ATTR_APP_OBJ_ID = "application_obj_id";
    public static String ATTR_APPLICATION_OBJECT_ID = "application_object_id";
    public static String ATTR_MODULE_TYPE = "a_module_type";
    public static String ATTR_OBJECT_NAME = "object_name";
    public static String ATTR_R_OBJECT_ID = "r_object_id";
    public static String ATTR_R_ASPECT_NAME = "r_aspect_name";
    public static String ATTR_JAR_TYPE = "jar_type";
    public static String ATTR_TECHNOLOGY = "implementation_technology";
    public static String ATTR_BOF_VERSION = "a_bof_version";
    public static String ATTR_PRIMARY_CLASS = "primary_class";
    public static String TYPE_APPLICATION = "dm_application";
    public static String TYPE_JAR = "dmc_jar";
    public static String TYPE_JAVA_LIB = "dmc_java_library";
    public static String TYPE_MODULE = "dmc_module";
    public static String TYPE_APP_REF = "dm_app_ref";
    public static String TYPE_DOCUMENT = "dm_document";

    public T65EAttributes()
    {
    }

}
