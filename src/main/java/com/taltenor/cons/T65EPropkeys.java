/*
 * Property key names: three prefixed with T65ECommon for the shared, devws and JDK home paths,
 * plus a primary_class key.
 */
package com.taltenor.cons;

public class T65EPropkeys
{

   public static final String BOF_DCTM_SHARED = "T65ECommon.bof_dctm_shared";
   public static final String BOF_DCTM_DEVWS = "T65ECommon.bof_dctm_devws";
   public static final String BOF_DCTM_JDK_HOME = "T65ECommon.bof_dctm_jdk_home";

   public static final String PRIMARY_CLASS = "primary_class";

   public T65EPropkeys()
   {
   }

}
