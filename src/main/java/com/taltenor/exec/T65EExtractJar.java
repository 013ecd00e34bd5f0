package com.taltenor.exec;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

 /******************************************************************************
 * Clase: Encargada de extraer de un .jar un componente cualquiera
 * 
 *****************************************************************************/
public class T65EExtractJar {

   /**
    * Constructor
    */
   public T65EExtractJar() {
   	
   }
   
   /**
    * Logger de la aplicación
    */
   private static Logger logger = Logger.getLogger(T65EExtractJar.class.getName());  
   
   
   /**
    * Método que busca una entrada en un zip 
    * @param pFile fichero zip, jar, zip
    * @param strInModuleName nombre del modulo
    * @throws Exception
    *   
    */
   public static void controlZipTest(File pFile, String strInModuleName)
   throws Exception{
      // Stops at the first entry whose name contains strInModuleName and has no '$' (so inner
      // classes are skipped); if nothing matches, nothing is printed.
      try {
         ZipFile zfFichero = new ZipFile(pFile);
         Enumeration eEntradas = zfFichero.entries();
         while(eEntradas.hasMoreElements()){ 
            ZipEntry zEntrada = (ZipEntry) eEntradas.nextElement();
            String strAux = zEntrada.getName();
            
            if (strAux.indexOf(strInModuleName) >= 0 && strAux.indexOf('$') < 0){
               // Drops a six-character suffix such as ".class" and turns path separators into
               // dots, e.g. "com/x/Foo.class" becomes "com.x.Foo".
               strAux = strAux.substring(0, strAux.length() - 6);
               strAux = strAux.replace('/', '.');
               System.out.println("ENCONTRADO: " + strAux);
               return;
            }
         }
      }
      catch (ZipException exZipException) {
         throw exZipException;
      }
      catch (IOException exIOException) {
         throw exIOException;
      }
   }

   /**
    * Método que permite la descompresión de un fichero .jar
    * 
    * @param pFile fichero .jar
    * @param strInEntry nombre de la entrada en el .jar (componente a extraer)
    * @param strOutput nombre del componente a escribir en el sistema de ficheros 
    * @throws Exception
    *   
    */    
   public static void controlZip(File pFile, String strInEntry, String strOutput)
   throws Exception{
      try {
         ZipFile zipfFichero = new ZipFile(pFile);
         ZipEntry zEntrada = zipfFichero.getEntry (strInEntry);
         InputStream is = zipfFichero.getInputStream(zEntrada);
            
         int iByte;
         File fileSalida = new File(strOutput);

         // FileOutputStream creates the output file or truncates an existing one.
         DataOutputStream outputFichero = new DataOutputStream(new FileOutputStream(fileSalida));
         // Copies one byte at a time until read() returns -1, the end-of-stream marker.
         iByte  = is.read();
         while(iByte != -1){
            outputFichero.write(iByte);
            iByte  = is.read();
         }
         outputFichero.close();
         is.close();
      }
      catch (ZipException exZipException) {
         throw exZipException;
      }
      catch (IOException exIOException) {
         throw exIOException;
      }
   }
   
   
   /******************************************************************************
    * Método que comprueba la correcta entrada de parámetros
    * 
    * @param args argumentos de entrada
    * @return número de argumentos de entrada
    * @throws Exception
    *****************************************************************************/
   private static int checkEntryParams(String args[])
   throws Exception {
      
      // Needs at least three arguments (jar, entry, output path); any further arguments are
      // ignored.
      int iLength =args.length;
      
      if (iLength < 3) {
         throw new Exception( "ERROR: " +
               "Required params not found: " +
               "\n\tFile" +
               "\n\tExtract" +
               "\n\tOutput" +
               "\n");
      }
      
      logger.info("\tParameters: ");
      logger.info("\tFile: " + args[0]);
      logger.info("\tExtract: " + args[1]);
      logger.info("\tOutput: " + args[2]);

      return iLength;
  }
   
   
   /******************************************************************************
    * Método principal de la APP.
    * 
    * @param args argumentos de entrada al programa
    *****************************************************************************/
   public static void main(String[] args) {
      logger.info("Extracting SBO jar...");
      
      File f = null;

      String strFile = null;
      String strExtract= null;
      String strOutput = null;                                                         
      
      try {
         checkEntryParams(args);
         
         strFile = args[0];
         strExtract = args[1];
         strOutput = args[2];

         f = new File(strFile);
         
         controlZip(f, strExtract, strOutput);
      }
      catch(Exception e) {
         // Any failure ends the process with status 3000, so the success message below is logged
         // only when extraction completes.
         e.printStackTrace();
         System.exit(3000);
      }
      logger.info("SBO jar successfully extracted.");
   }
   
}
