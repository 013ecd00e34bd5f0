/*
 * Stand-in for a Documentum Content Server's repository. A docbase named N is the folder
 * <dfc.data.dir>/N: its objects are in N/docbase.properties, one line per attribute value
 * (<r_object_id>.<attribute>.<index>=<value>), and an object's content is the file N/content/<r_object_id>.
 * Changes are kept in memory until store() writes them.
 */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Matches a type only by exact r_object_type, so, unlike DQL, a select misses subtypes, and it
 * compares only an attribute's first value. A qualification allows a single equality test. Ids are
 * a counter printed as sixteen hex digits, without the type tag that a Content Server id begins
 * with. Each path step takes the first object in id order with that name, whether or not it is a
 * folder.
 */
class Docbase
{
    /** <type> where <attribute> = '<value>', a quote inside the value doubled. */
    private static final Pattern QUALIFICATION =
        Pattern.compile( "\\s*(\\w+)\\s+where\\s+(\\w+)\\s*=\\s*'((?:[^']|'')*)'\\s*", Pattern.CASE_INSENSITIVE );

    final String m_strName;
    private final File m_dir;
    private final TreeMap<String, Map<String, List<String>>> m_objects = new TreeMap<>();
    private final Map<String, byte[]> m_newContent = new HashMap<>();
    private final Set<String> m_droppedContent = new HashSet<>();
    private long m_lLastId;

    Docbase( String pStrName ) throws DfException
    {
        m_strName = pStrName;
        m_dir = new File( System.getProperty( "dfc.data.dir", "." ), pStrName );
        if( !m_dir.isDirectory() )
        {
            throw new DfException( "[DM_DOCBROKER_E_NO_SERVERS_FOR_DOCBASE] No docbase " + pStrName + " at " + m_dir );
        }
        load();
    }

    /** Reads the docbase from disk, dropping whatever was not stored. */
    void load() throws DfException
    {
        m_objects.clear();
        m_newContent.clear();
        m_droppedContent.clear();
        m_lLastId = 0;
        Properties props = new Properties();
        File file = new File( m_dir, "docbase.properties" );
        if( file.exists() )
        {
            try( Reader reader = Files.newBufferedReader( file.toPath(), StandardCharsets.UTF_8 ) )
            {
                props.load( reader );
            }
            catch( IOException e )
            {
                throw new DfException( e.toString() );
            }
        }
        for( String strKey : props.stringPropertyNames() )
        {
            int iFirst = strKey.indexOf( '.' );
            int iLast = strKey.lastIndexOf( '.' );
            String strId = strKey.substring( 0, iFirst );
            List<String> values = m_objects.computeIfAbsent( strId, k -> new LinkedHashMap<>() )
                                           .computeIfAbsent( strKey.substring( iFirst + 1, iLast ), k -> new ArrayList<>() );
            setValue( values, Integer.parseInt( strKey.substring( iLast + 1 ) ), props.getProperty( strKey ) );
            m_lLastId = Math.max( m_lLastId, Long.parseLong( strId, 16 ) );
        }
    }

    /** Writes every object and the changed contents to disk. */
    void store() throws DfException
    {
        Properties props = new Properties();
        m_objects.forEach( ( strId, attrs ) -> attrs.forEach( ( strAttr, values ) -> {
            for( int i = 0; i < values.size(); i++ )
            {
                props.setProperty( strId + "." + strAttr + "." + i, values.get( i ) );
            }
        } ) );
        try
        {
            StringWriter writer = new StringWriter();
            props.store( writer, null );
            Files.writeString( new File( m_dir, "docbase.properties" ).toPath(),
                               writer.toString().lines().filter( l -> !l.startsWith( "#" ) ).sorted()
                                     .collect( Collectors.joining( "\n", "", "\n" ) ),
                               StandardCharsets.UTF_8 );
            File contentDir = new File( m_dir, "content" );
            for( String strId : m_droppedContent )
            {
                Files.deleteIfExists( new File( contentDir, strId ).toPath() );
            }
            contentDir.mkdirs();
            for( Map.Entry<String, byte[]> entry : m_newContent.entrySet() )
            {
                Files.write( new File( contentDir, entry.getKey() ).toPath(), entry.getValue() );
            }
        }
        catch( IOException e )
        {
            throw new DfException( e.toString() );
        }
        m_newContent.clear();
        m_droppedContent.clear();
    }

    static void setValue( List<String> pValues, int pIndex, String pStrValue )
    {
        while( pValues.size() <= pIndex )
        {
            pValues.add( "" );
        }
        pValues.set( pIndex, pStrValue );
    }

    static Map<String, List<String>> copy( Map<String, List<String>> pAttrs )
    {
        Map<String, List<String>> result = new LinkedHashMap<>();
        pAttrs.forEach( ( strAttr, values ) -> result.put( strAttr, new ArrayList<>( values ) ) );
        return result;
    }

    String newId()
    {
        return String.format( "%016x", ++m_lLastId );
    }

    /** The saved attributes of the object, or null when it is not in the docbase. */
    Map<String, List<String>> get( String pStrId )
    {
        return m_objects.get( pStrId );
    }

    void put( String pStrId, Map<String, List<String>> pAttrs, byte[] pContent )
    {
        m_objects.put( pStrId, copy( pAttrs ) );
        if( pContent != null )
        {
            m_newContent.put( pStrId, pContent );
            m_droppedContent.remove( pStrId );
        }
    }

    void remove( String pStrId )
    {
        m_objects.remove( pStrId );
        m_newContent.remove( pStrId );
        m_droppedContent.add( pStrId );
    }

    byte[] content( String pStrId ) throws DfException
    {
        File file = new File( m_dir, "content/" + pStrId );
        try
        {
            return m_newContent.containsKey( pStrId ) ? m_newContent.get( pStrId )
                 : m_droppedContent.contains( pStrId ) || !file.exists() ? null
                 : Files.readAllBytes( file.toPath() );
        }
        catch( IOException e )
        {
            throw new DfException( e.toString() );
        }
    }

    static String first( Map<String, List<String>> pAttrs, String pStrAttr )
    {
        List<String> values = pAttrs.get( pStrAttr );
        return values == null || values.isEmpty() ? "" : values.get( 0 );
    }

    /** Ids, in order, of the objects of the type whose attribute has the value. */
    List<String> select( String pStrType, String pStrAttr, String pStrValue )
    {
        return m_objects.entrySet().stream()
                        .filter( e -> first( e.getValue(), "r_object_type" ).equals( pStrType )
                                      && first( e.getValue(), pStrAttr ).equals( pStrValue ) )
                        .map( Map.Entry::getKey ).collect( Collectors.toList() );
    }

    /** Ids of the objects matching "<type> where <attribute> = '<value>'". */
    List<String> select( String pStrQualification ) throws DfException
    {
        Matcher matcher = QUALIFICATION.matcher( pStrQualification );
        if( !matcher.matches() )
        {
            throw new DfException( "[DM_QUERY_E_SYNTAX] Cannot parse: " + pStrQualification );
        }
        return select( matcher.group( 1 ), matcher.group( 2 ), matcher.group( 3 ).replace( "''", "'" ) );
    }

    /** Ids of the objects linked into the folder. */
    List<String> contents( String pStrFolderId )
    {
        return m_objects.entrySet().stream()
                        .filter( e -> e.getValue().getOrDefault( "i_folder_id", List.of() ).contains( pStrFolderId ) )
                        .map( Map.Entry::getKey ).collect( Collectors.toList() );
    }

    /** Id of the object at the path ("/" and the object_names from a cabinet down), or null. */
    String idByPath( String pStrPath )
    {
        String strId = null;
        for( String strName : pStrPath.substring( 1 ).split( "/" ) )
        {
            String strParent = strId;
            strId = null;
            for( Map.Entry<String, Map<String, List<String>>> entry : m_objects.entrySet() )
            {
                List<String> parents = entry.getValue().getOrDefault( "i_folder_id", List.of() );
                if( first( entry.getValue(), "object_name" ).equals( strName )
                    && ( strParent == null ? parents.isEmpty() : parents.contains( strParent ) ) )
                {
                    strId = entry.getKey();
                    break;
                }
            }
            if( strId == null )
            {
                return null;
            }
        }
        return strId;
    }
}
