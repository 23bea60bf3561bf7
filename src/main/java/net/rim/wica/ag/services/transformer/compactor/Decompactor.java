/*
 * Rebuilds an incoming request in the data model from its compact form. The operation's request
 * TypeMappings are walked in order, and each field read from the DataInputStream is stored at a
 * resolved Path. decompactField dispatches on kind: readCmp recurses into component children,
 * component arrays run readCmp once per element with an indexed path, and simple elements and
 * primitive arrays go to DecompactorHandlers, chosen by back-end type name. The stream is consumed
 * strictly in mapping order, so every read must mirror the layout the writer produced. The class
 * holds no state except its logger.
 */
package net.rim.wica.ag.services.transformer.compactor;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.rim.wica.ag.base.datamodel.DataModel;
import net.rim.wica.ag.base.datamodel.Path;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.util.ArrayIterator;
import net.rim.wica.ag.services.application.OperationMapping;
import net.rim.wica.ag.services.application.TypeMapping;
import net.rim.wica.transport.util.DataException;

import org.apache.commons.logging.Log;

/**
 * Purpose: Decompactor
 * Reconstructs/unmarshalls output message from compact format using static mapping form backend result
 *
 */
public class Decompactor 
{
    private static final Log _logger = LogFactory.getLog( Decompactor.class );

    public Decompactor()
    {
    }

    /**
     * Handles decompaction of the wiclet request
     * This methods extracts a TypeMapping object from the skeletal tpm and
     * passes it to decompactField() method
     * @param op   - operation mapping
     * @param dis  - compact input stream
     * @param dm   - data model
     * @throws TransformerException TransformerException
     */
    public void decompactWicletMessage( OperationMapping op, DataInputStream dis, DataModel dm )
        throws TransformerException
    {
        // When the operation has no request mappings, nothing is read from the stream.
        List req = op.getWicletRequest();
        if ( req != null ) {
            Iterator it = req.iterator();
            while ( it.hasNext() ) {
                TypeMapping wtpm = ( TypeMapping ) it.next();
                Path path = new Path();
                decompactField( wtpm, dis, dm, op.getBackEndRequestTpmLookup(), path );
            }
        }

    }

    /**
     * Decompacts a single field stored in DataInputStream
     * @param wtpm            - skeletal TPM (TypeMapping) that represents statically mapped frontend fields
     * @param dis             - DataInputStream that contains the compacted object
     * @param dModel          - data model, used to store decompacted fields
     * @param backEndTpmLookup- Backend TPM in lookup hashtable format. Will be used to extract the real data type
     * @throws TransformerException TransformerException
     */
    private void decompactField( TypeMapping wtpm, DataInputStream dis, DataModel dModel, Map<String, TypeMapping> backEndTpmLookup, Path parentPath )
        throws TransformerException
    {
        // The path where the value will be set
        Path path;
        //parentPath should match mapping path specified in TPM except the index.
        path = CompactorUtils.resolvePath( parentPath, wtpm.getMappingPath() );
        // Only top-level fields with a binding path receive default indexes, with the last part of
        // a component array set to 0. Nested fields inherit their indexes from parentPath.
        if ( parentPath.size()==0 && !wtpm.getMappingPath().equals( "" ) )
	    path = CompactorUtils.resolveIndexInPath( path, wtpm );

       
        if ( wtpm.isComponent() && !wtpm.isArray() )// Case simple component
        {
            readCmp( dis, dModel,
                     wtpm, backEndTpmLookup, path );
        }
        else if ( wtpm.isComponent() && wtpm.isArray() ) { // Cases array of complex types or component with array field
            try {
                // For an unspecified array no count is read and no elements follow.
                boolean isSpec = !dis.isNextUnspecified();
                int nrOfItems = isSpec?dis.startComponentArrayRead():0 ;
                // When the array's own path resolves to nothing, the path is taken from its first
                // child, trimmed back to the array level by getMappingPathForArray.
                if ( nrOfItems > 0  && (path==null || path.size()==0)) {
                    //For Component Array, we need to get binding path from the child of wtpm as wtpm binding path maybe "" for some cases.
                    String   pth  = getMappingPathForArray( wtpm, 1 );
		    path = CompactorUtils.resolvePath( parentPath, pth);
		}
                for ( int i = 0; i < nrOfItems; i++ ) {
                    // The same Path is re-indexed for each element, so element i's children are
                    // stored under index i.
                    path.setIndex( Integer.valueOf( i ) );

                    readCmp( dis, dModel,
                             wtpm, backEndTpmLookup, path );
		}
            }
            catch ( DataException exc ) {
                // A stream error here is logged and rethrown with the transform error code.
                _logger.error( "Failed to decompact element: " + wtpm.getElementName(), exc );
                throw new TransformerException( ErrorCode.PROCESSOR_TRANFORM_ERROR, exc );
            }
        }
        else {
            if ( wtpm.isArray() ) {
                TypeMapping bTpm = getTypeForDecompacting( wtpm, backEndTpmLookup );
                decompactArray( wtpm, dis, dModel, backEndTpmLookup, bTpm, path );
            }
            else {
                TypeMapping bTpm = getTypeForDecompacting( wtpm, backEndTpmLookup );
                Object element = decompactElement( dis, wtpm, bTpm );
                // An unspecified element is still stored, as null.
                dModel.setValue( path, element );
            }
        }
    }

    /**
     * Lookups in the backEnd hash-table for equivalent TypeMapping for wtpm
     * return backEndTpm or wtpm if no compliant type was found
     * @param wtpm            - skeletal TPM (TypeMapping) that represents statically mapped frontend fields
     * @param backEndTpmLookup- Backend TPM in lookup hashtable format. Will be used to extract the real data type
     * @return TypeMapping    - a TypeMapping object that has the correct element type needed for decompaction
     */
    private TypeMapping getTypeForDecompacting( TypeMapping wtpm, Map<String, TypeMapping> backEndTpmLookup )
    {
        // Returns wtpm itself when the lookup map is null or has no entry for its mapping path.
        TypeMapping backEndTpm = backEndTpmLookup == null?wtpm:backEndTpmLookup.get( wtpm.getMappingPath() );
        return backEndTpm==null ? wtpm : backEndTpm;
    }

    /**
     * Decompacts a field that is an array of primitive types
     * @param wtpm            - skeletal TPM (TypeMapping) that represents statically mapped frontend fields
     * @param dis             - DataInputStream that contains the compacted object
     * @param dModel          - data model, used to store decompacted fields
     * @param backEndTpmLookup- Backend TPM in lookup hashtable format. Will be used to extract the real data type
     * @param backEndTpm      - TypeMapping that has the correct object type, result of getTypeForDecompacing( wtpm, backEndTpmLookup )
     * @throws TransformerException TransformerException
     */
    private void decompactArray( TypeMapping wtpm, DataInputStream dis, DataModel dModel,
                                 Map<String, TypeMapping> backEndTpmLookup, TypeMapping backEndTpm, Path parentPath )
        throws TransformerException
    {
        Object vals = null;
        // Here the extension type, when present, is used in place of the element type to pick the
        // handler.
        String type = backEndTpm.getExtType() == null?backEndTpm.getElementType().getLocalPart():backEndTpm.getExtType().getLocalPart();
        boolean isSpecified = true;
        try {
            // If the unspecified check fails, isSpecified stays true and the array is read anyway.
            isSpecified = !dis.isNextUnspecified();
        }
        catch ( DataException exc ) {
            // We don't care about exceptions here
        }
        // Nothing is stored for an unspecified array.
        if ( isSpecified ) {
            DecompactorHandlers.ArrayTypeHandler hdl = null;
            hdl = ( DecompactorHandlers.ArrayTypeHandler ) DecompactorHandlers.arrayDecompactingHandlers.get( type );
            if ( hdl != null ) {
                vals = hdl.handle( dis, wtpm, backEndTpm, isSpecified );
            }
            else { // type not found in mapping table
                throw new TransformerDecompactingException( backEndTpm.getElementName().toString(), type.toString() );
            }
            Path path = CompactorUtils.resolvePath( parentPath, wtpm.getMappingPath() );
            String complexArrayLookupPath = CompactorUtils.getComponentArrayPath( path.getUnindexedSpec( ">" ),backEndTpmLookup );
            // The whole array is stored at one path when that path has no index and the field is
            // not inside a complex array, or is that array itself. Otherwise, list-typed fields
            // are still stored whole, and other arrays are spread one value per index, for example
            // [5,7] as index 0 set to 5 and index 1 set to 7.
            if ( path.getIndex() == null && (complexArrayLookupPath == null || path.getUnindexedSpec( ">" ).equals( complexArrayLookupPath )) ) {//If a read field, no responseMapping so path will be "" when getting here
                dModel.setValue( path, vals );
            }
            else {
                if ( backEndTpm.isList() ) {
                    dModel.setValue( path, vals );
                }
                else {
                    int pathIndex = 0;
                    for ( ArrayIterator arrIter = new ArrayIterator( vals ); arrIter.hasNext(); ) {
                        path.setIndex( Integer.valueOf( pathIndex++ ) );
                        dModel.setValue( path, arrIter.next() );
                    }
                }
            }

        }
    }

    /**
     * Decompacts a field composed of multiple existing fields
     * @param dis             - DataInputStream that contains the compacted object
     * @param dModel          - data model, used to store decompacted fields
     * @param tpm             - skeletal TPM (TypeMapping) that represents a frontend field
     * @param backEndTpmLookup- Backend TPM in lookup hashtable format. Will be used to extract the real data type
     * @param path            - path to where the object will be stored in data model
     * @throws TransformerException TransformerException
     */
    private void readCmp( DataInputStream dis, DataModel dModel,
                          TypeMapping tpm, Map<String, TypeMapping> backEndTpmLookup, Path path )
        throws TransformerException
    {
        // Start the component only if it is specified
        boolean isSpecified = true;
        // isNull stays true for an unspecified component, so the loop below reads none of its
        // children.
        boolean isNull  = true;
        try {
            // If the check fails, isSpecified stays true and the component header is read anyway.
            isSpecified = !dis.isNextUnspecified();
        }
        catch ( DataException exc ) {
            // We don't care about exceptions here
        }
        if ( isSpecified ) {
            isNull = !dis.startComponentRead();
        }
        Iterator iter = tpm.getElements().iterator();
        //Iterate components
        while ( !isNull && iter.hasNext() ) {
            TypeMapping chtpm = ( TypeMapping ) iter.next();
            // Children resolve against this component's path, which carries the element index set
            // by the caller.
            decompactField( chtpm, dis, dModel, backEndTpmLookup, path );
        }
    }

    /**
     * In order to be able to set values in the datamodel when creating an array in the compactor the decompactor must return a valid bindingpath
     * The binding path will be returned if it is set on the tpm otherwise the child of the component array should provide one.
     * @param tpm TypeMapping
     * @param level recursion level
     * @return String path
     * @throws TransformerException TransformerException
     */
    private String getMappingPathForArray( TypeMapping tpm, int level )
        throws TransformerException
    {

        // Only the first child is examined at each level, and each level of descent removes one
        // more trailing part. Example: at level 1, a first child bound to "o>items>qty" gives
        // "o>items". At level 2, a grandchild bound to "o>items>sub>x" is cut back to "o>items" as
        // well.
        String          path        =  tpm.getMappingPath();

        if ( "".equals( path ) && tpm.getElements().iterator().hasNext() ) {

            tpm  =  tpm.getElements().iterator().next();
            path =  tpm.getMappingPath();

            if ( !"".equals( path ) ) {
                for ( int ind = level; ind > 0; ind-- ) { // strip one path part per level to reach the array component
                    if ( path.indexOf( '>' ) > 0 ) {
                        path = path.substring( 0, path.lastIndexOf( '>' ) );
                    }
                    else {
                        // The child's path has too few ">" parts to be cut back to the array
                        // level.
                        throw new TransformerArrayPathException( tpm.getElementName().toString(), level );
                    }
                }
            }
            else {
                path = getMappingPathForArray( tpm, level+1 );
            }
        }

        // This is also reached when the mapping has an empty path and no children at all.
        if ( "".equals( path ) ) {
            throw new TransformerArrayPathException( tpm.getElementName().toString(), level );
        }

        return path;
    }

    /**
     * Decompacts a single field
     * @param dis           - DataInputStream that contains the compacted object
     * @param wMapping      - skeletal TPM (TypeMapping) that represents the statically mapped frontend field
     * @param backEndTpm    - serialized TPM (TypeMapping) that represents the data type used to rebuild the field
     * @return Object       - reconstructed field to be set in the data model
     * @throws TransformerException TransformerException
     */
    private Object decompactElement( DataInputStream dis, TypeMapping wMapping, TypeMapping backEndTpm )
        throws TransformerException
    {
        Object element = null;
        String type = backEndTpm.getExtType() == null?backEndTpm.getElementType().getLocalPart():backEndTpm.getExtType().getLocalPart();
        DecompactorHandlers.SimpleTypeHandler hdl = null;
        hdl = ( DecompactorHandlers.SimpleTypeHandler ) DecompactorHandlers.simpleDecompactingHandlers.get( type );
        if ( hdl != null ) {
            try {
                // An unspecified element returns null without calling the handler.
                boolean isSpecified = !dis.isNextUnspecified();
                if ( isSpecified ) {
                    element = hdl.handle( dis, wMapping, backEndTpm, isSpecified );
                }
                return element;
            }
            catch ( DataStreamException exc ) {
                _logger.error( "Failed to decompact element: " + wMapping.getElementName().getLocalPart()+ "for binding path " + wMapping.getMappingPath() );
                // Stream errors are rethrown unchanged after logging. Low-level DataException
                // below is wrapped with the transform error code.
                throw exc;
            }
            catch ( DataException exc ) {
                _logger.error( "Failed to decompact element: " + wMapping.getElementName().getLocalPart() + "for binding path " + wMapping.getMappingPath() );
                throw new TransformerException( ErrorCode.PROCESSOR_TRANFORM_ERROR, exc );
            }

        }
        else { // type not found in mapping table
            // There is no decompacting handler for the type name, so decompaction of the request
            // stops here.
            _logger.warn( "Could not find handler for element:" + backEndTpm.getElementName().toString() + " type: " + type.toString() );
            throw new TransformerDecompactingException( backEndTpm.getElementName().toString(), type.toString() );
        }


    }

}
