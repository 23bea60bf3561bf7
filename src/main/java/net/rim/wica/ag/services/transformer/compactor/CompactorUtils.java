/*
 * Static path helpers shared by Compactor and Decompactor. They turn ">"-separated binding paths
 * into data model Paths and carry array indexes over from a parent Path. They also detect fields
 * that sit inside an array of complex back-end types, so their values can be gathered per element.
 */
package net.rim.wica.ag.services.transformer.compactor;

import java.util.Map;
import java.util.StringTokenizer;

import net.rim.wica.ag.base.datamodel.Path;
import net.rim.wica.ag.services.application.TypeMapping;

/**
 *  Compator utilities.
 *
 */
public class CompactorUtils
{

    /**
     * Retrieve Back end TPM valid for complex arrays only.
     * Checks if back end tpm for a array mapping path
     * is an array of complex type
     * else, it returns null.
     *
     */
    static String getComponentArrayPath(String path, Map<String, TypeMapping> backEndTpmLookup) {
        String rc = null;
        // Get backend tpm using mapping path as key.
        TypeMapping backEndTpm = backEndTpmLookup.get(path);
        // The path itself is returned when it names a back-end array that has children. Its parent
        // is returned when the path is a leaf directly under such an array. Otherwise the result
        // is null. Example: "o>items>qty", a leaf under the complex array "o>items", yields
        // "o>items". A path with no '>' after its first character always yields null.
        if ((backEndTpm == null || !backEndTpm.isArray() || backEndTpm.getNumElements() > 0) && path.lastIndexOf( ">" ) > 0) { // There may be an Array of ComplexTypes parent
            // Prepare path for complex array
            String complexArrayLookupPath = path;
            if (backEndTpm!=null && backEndTpm.getNumElements() == 0) {
                complexArrayLookupPath = path.substring(0,path.lastIndexOf( ">" ));
                backEndTpm = backEndTpmLookup.get(complexArrayLookupPath); //Get the array element
            }
            if (backEndTpm!=null && backEndTpm.isArray() && backEndTpm.getNumElements() > 0) {
                rc = complexArrayLookupPath;
            }
        }
        return rc;
    }

    /**
     * Resolve a relative path witha binding path.  Relative paths can contain a
     * binding path.  During compaction and decompaction, the path to the bean
     * is created on the front end.  When the value is retrieved from the back
     * end, the back-end path can be retrieved, however there are cases where
     * the back-end path has an array element which is at a higher level than
     * the binding path that was designated for the front end. This code resolves
     * these differences, and attempts to provide a valid path to use for the
     * retrieval of information to the back end.
     * @param parentPath Path defined by the front end.
     * @param bindingPath Path defined by the back-end data model that should be used for the data transfer.
     * @return Return a path that represents the location in the back end data model where the data is accessible.
     */
    public static Path resolvePath( Path parentPath, String bindingPath )
    {
        Path retPath=null;
        int size = parentPath.size();
        // Indexes are inherited only when the binding path begins with the parent's unindexed
        // spec. Otherwise the binding path is used on its own, unindexed.
        if( size > 0 && bindingPath.startsWith( parentPath.getUnindexedSpec( ">" ) ) ) {
            retPath = new Path();
            StringTokenizer tok = new StringTokenizer( bindingPath, ">" );
            // Example: a parent "o>items" with index 2 on items, and the binding "o>items>price",
            // gives o, items with index 2, and price. One binding token is consumed per parent
            // part, and the remaining tokens are appended without indexes.
            for ( int ind = 0; ind < size; ind++ ) {
                if( parentPath.getIndex( ind ) == null ) {
                    retPath.addPart( parentPath.getPartName( ind ) );
                }
                else {
                    retPath.addPart( parentPath.getPartName( ind ), parentPath.getIndex( ind ).intValue()  );
                }
                // Skips the binding token that matches this parent part, so that part is not added
                // twice.
                tok.nextToken();
            }
            while( tok.hasMoreTokens() ) {
                retPath.addPart( tok.nextToken() );
            }
        }
        if( retPath == null ) {
            // This also covers an empty parent Path, which is how top-level fields are resolved.
            retPath = new Path( bindingPath, ">" );
        }
        return retPath;
    }

    /**
     * Based on a TypeMapping apply the appropriate indexes to the path.  Since
     * the Path may not fully represent what is present on the back end, this
     * function makes the appropriate corrections to the path so that it can be
     * used to access the proper data elements on the back end.
     * @param path Incoming path that is a path that represents a valid position
     * in the back-end data model.
     * @param tpm TypeMapping that represents information from the Skeletal TPM.
     * This TypeMapping represents a valid location in the front end bean. Since
     * the back end may differ from the front end, this is the information that
     * will provide the location of where the error is.
     * @return Returns a valid Path within the back end data model.
     */
    public static Path resolveIndexInPath( Path path, TypeMapping tpm )
    {
        // Copies every part and its index, so the returned Path is a new object and the caller's
        // Path is not changed.
        Path retPath = new Path();
        int size = path.size();
        for ( int ind = 0; ind < size; ind++ ) {
            retPath.addPart( path.getPartName( ind ) );
            retPath.setIndex( ind, path.getIndex( ind ) );
        }

        // A component-array mapping needs an index on its last part. An unindexed last part gets 0
        // through the single-argument setIndex, and an existing index is kept. Paths with a single
        // part are left as they are.
        if( size > 1 && tpm.isArray() && tpm.isComponent() ) {
            Integer index = path.getIndex( size-1 );
            if( index == null ) {
                retPath.setIndex( Integer.valueOf( 0 ) );
            }
            else {
                retPath.setIndex( size-1, index );
            }
        }
        return retPath;
    }
}
