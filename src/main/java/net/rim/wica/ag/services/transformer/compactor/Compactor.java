/*
 * Writes the values an operation returns into a DataOutputStream in compact form, reading them
 * from the data model. getCompactMessage and getFaultCompactMessage give each top-level
 * TypeMapping to compactFieldFromLookup, which dispatches on the mapping's kind: component array,
 * component, enumeration, simple value or primitive array. The component branches call it again
 * for every child, passing down the Path they resolved, so the output follows a depth-first walk
 * of the mapping tree in element order. Values are located by turning ">"-separated binding paths
 * into Path objects. The back-end lookup map, keyed by the same path strings, supplies the type
 * name that picks a handler from CompactorHandlers. Every method writes into the single stream
 * held by the instance.
 */
package net.rim.wica.ag.services.transformer.compactor;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.rim.wica.ag.base.datamodel.DataModel;
import net.rim.wica.ag.base.datamodel.Path;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.services.application.OperationMapping;
import net.rim.wica.ag.services.application.TypeMapping;

/**
 * Purpose: Compacts message to mobile if this is required.
 */
public class Compactor
{
    /**
     * Every write in this instance goes to this one stream, so write order fixes the layout the
     * receiver sees.
     */
    private DataOutputStream _resultDos = null;
    DataModel _dm;
    OperationMapping _opMap;
    /**
     * Back-end TypeMappings keyed by the ">"-separated mapping path string. They supply element
     * and extension types, the list flag, and whether a level is an array with children.
     */
    Map<String, TypeMapping> _backEndTpmLookup;

    /**
     * Constructor.
     *
     * @param dm    application data model.
     * @param opMap operation mapping to be used by this compactor.
     * @param tpmLookup backEnd Tpm lookup map.
     * @param dos   DataOutputStream for the result message.
     */
    public Compactor( DataModel dm, OperationMapping opMap, Map<String, TypeMapping> tpmLookup, DataOutputStream dos )
    {
        _resultDos = dos;
        _dm = dm;
        _opMap = opMap;
        _backEndTpmLookup = tpmLookup;
    }

    /**
     * Writes the compact version of the message from the back-end.
     * @throws TransformerException TransformerException.
     */
    public void getCompactMessage() throws TransformerException
    {
        // Top-level response mappings are compacted in list order, and each starts from an empty
        // Path. With an empty Path, resolvePath falls back to the mapping's own full binding path.
        List<TypeMapping> lst = _opMap.getWicletResponse();
        Iterator<TypeMapping> iter = lst.iterator();
        while ( iter.hasNext() ) {
            TypeMapping tpm = iter.next();
            Path myPath = new Path();
            compactFieldFromLookup( tpm, myPath );
        }
    }

    /**
     * Writes the compact version of the fault message from the back-end.
     * @param wicletTpms List of all backend fault TypeMappings.  Generally0..* value.
     * @throws TransformerException TransformerException
     */
    public void getFaultCompactMessage(List<TypeMapping> wicletTpms) throws TransformerException {
        // An empty parent Path means each fault field resolves to its own full binding path, just
        // as the top-level fields do in getCompactMessage.
        compactFaultMessageFromLookup(wicletTpms, new Path() );
    }

    /**
     * Compact a TypeMapping into a DataOutputStream, based on a given static
     * maping.
     * Compact the TypeMapping using the back-end schema type information.
     * If the type cannot be determined from the TypeMapping, an Exception is thrown.
     * @param typeMapping TypeMapping that will compacted into the DOS.
     * @param parentPath  The path to the front-end object that I am trying to compact.
     * @throws TransformerException TransformerException.
     */
    private void compactFieldFromLookup( TypeMapping typeMapping, Path parentPath ) throws TransformerException
    {
        // The order of the tests matters. A component array must be caught before the plain
        // component branch. The last else is reached only by arrays that are not components, which
        // are treated as arrays of primitives.
        if ( typeMapping.isComponent() && typeMapping.isArray() ) {
            processArrayOfComplexTypesFromLookup( typeMapping, parentPath );
        }
        else if ( typeMapping.isComponent() ) {
            processComponentFromLookup( typeMapping, parentPath, false );
        }
        else if ( !typeMapping.isArray() ) {
            // Check for enumeration
            if ( typeMapping.isEnumeration() ) {
                compactEnumElementFromLookup( typeMapping, parentPath );
            } else {
                compactSimpleElementFromLookup( typeMapping, parentPath );
            }
        }
        else {
            compactArrayOfPrimitivesFromLookup( typeMapping, parentPath );
        }
    }

    /**
     * Retrieves the binding path from the back-end TypeMapping, and uses the
     * back-end TPM to pull the data into a array, and place it in the
     * DataOutputStream.
     * @param tpm The TypeMapping from the front-end object.
     * @param parentPath Current path that we are looking at in the front-end object.
     * @throws TransformerException TransformerException
     */
    private void compactArrayOfPrimitivesFromLookup( TypeMapping tpm, Path parentPath )
        throws TransformerException
    {
        String   path         = tpm.getMappingPath();
        List     elements     = null;
        boolean  isSpecified  = true;

        // This is non-null when the field lives inside an array of complex back-end types. For
        // example, with "o>items>qty" a leaf under the array "o>items", it returns "o>items". One
        // value is then gathered per array element instead of being read at a single path.
        String complexArrayLookupPath = CompactorUtils.getComponentArrayPath(path, _backEndTpmLookup);
        // If the array is of complex types
        if (complexArrayLookupPath != null) {
            // get all complex array children
            elements     = ( List ) _dm.getValue( new Path( complexArrayLookupPath, ">" ) );
            // In this branch, the specified flag reflects whether the enclosing complex array
            // exists, not the individual field.
            isSpecified  =  _dm.containsValue( new Path( complexArrayLookupPath, ">" ) );
            if ( elements != null ) {
                // Each element is a Map keyed by full binding paths. The field's value is pulled
                // from every element, so an element without that key adds null in its place and
                // the list stays aligned with the array.
                List             lst  = new Vector( elements.size() );
                Iterator         iter = elements.iterator();
                //Iterate elements to get the values for the required field
                while ( iter.hasNext() ) {
                    Map map = ( Map ) iter.next();
                    // extract the value from the complex array child and populate array
                    lst.add( map.get( path ) );
                }
                elements = lst;
            }
        } else {
            // The field is not inside a complex array, so its back-end mapping is looked up
            // directly to decide between a space-separated list and a real array.
            TypeMapping beType = _backEndTpmLookup.get( path );
            //This will ensure that arrays passed as string are converted to arrays
            if ( beType != null && beType.isList() ) {
                isSpecified = _dm.containsValue( CompactorUtils.resolvePath( parentPath, path ) );
                Object obj = _dm.getValue( CompactorUtils.resolvePath( parentPath, path ) );
                if ( obj != null ) {
                    String listVal = "" + obj;
                    elements  = new Vector();
                    // A list-typed value is held as one string and split on single spaces. For
                    // example, "1 2 3" becomes ["1","2","3"], while two adjacent spaces would
                    // produce an empty token between them.
                    String[]        list      =  listVal.split( " " );
                    elements.addAll( Arrays.asList( list ) );
                }
            }
            else { // Looks like this is a read-only field or a regular array
                // want to know whether it's specified based on whether that exact path exists in the datamodel
                Path pth = CompactorUtils.resolvePath( parentPath, path );
                // Specification is tested on the resolved path before resolveIndexInPath adds a
                // default index, so a missing array is reported as unspecified.
                isSpecified = _dm.containsValue( pth );
                // need to annotate path with indexes based on information in the TypeMapping
                pth = CompactorUtils.resolveIndexInPath( pth, tpm );
                elements = ( List ) _dm.getValue( pth );
            }
        }
        // A null list and an empty list both take the else branch and are written as an empty
        // array.
        if ( elements != null && elements.size() > 0 ) { // Populate the array
            // The handler is chosen by the back-end element type's local name. The extension type
            // is tried only when no handler is registered under that name.
            TypeMapping backendTpm = _backEndTpmLookup.get( tpm.getMappingPath() );
            backendTpm = backendTpm==null ? tpm : backendTpm;
            String      type = backendTpm.getElementType().getLocalPart();
            CompactorHandlers.ArrayTypeHandler hdl = ( CompactorHandlers.ArrayTypeHandler ) CompactorHandlers.arrayCompactingHandlers.get( type );
            // if no handler was found by type name but we do have a subtype:
            if ( hdl == null && backendTpm.getExtType() != null ) {  //type not found in mapping table
                // Try looking for the subtype instead
                type = backendTpm.getExtType().getLocalPart();
                hdl = ( CompactorHandlers.ArrayTypeHandler ) CompactorHandlers.arrayCompactingHandlers.get( type );
            }
            if ( hdl != null ) {
                hdl.handle( elements, tpm, _resultDos, isSpecified );
            }
            else {            // Unsupported type of array
                // Neither the element type nor the extension type has an array handler, so
                // compaction stops with an exception naming the type and element.
                throw new TransformerCompactingException( type, tpm.getElementName().toString() );
            }
        }
        else { // null, so write empty array
            // The empty array is always written as a String array, whatever the declared element
            // type, and it carries the specified flag computed above.
            String[] ar = new String[0];
            _resultDos.writeStringArray( isSpecified, ar );
        }
    }

    /**
     * For cases when the binding path cannot be determined at a higher level
     * look for a child that is valid, and return it.
     * @param tpm TypeMapping from which we are trying to find a binding path for.
     * @param arraycounter Counter for the number of array elements found along this path.
     * @return Binding path found.
     */
    private String getMappingPathFromChild( TypeMapping tpm, int [] arraycounter )
    {
        // Searches the children depth-first for the first non-empty mapping path. arraycounter[0]
        // is raised for every array child passed on the way. The raises made at one level are
        // undone only when that whole level, including its descendants, yields no path.
        String          path     = "";
        Iterator        iter     = tpm.getElements().iterator();
        int               loopArrayCounter = 0;

        // The loop ends at the first child whose path is non-empty, so later siblings are not
        // examined.
        while ( iter.hasNext() && "".equals ( path ) ) { // While there is another element, and we have not found a valid binding path
            TypeMapping chTpm = (TypeMapping)iter.next();
            path = chTpm.getMappingPath();
            if ( chTpm.isArray() ) {
                arraycounter[0] = arraycounter[0] + 1;
                loopArrayCounter++;
            }
            if( "".equals( path ) && chTpm.getNumElements() > 0 ) {
                path = getMappingPathFromChild( chTpm, arraycounter );
            }
        }
        if( "".equals( path ) ) {
            // Nothing was found at this level, so this level's array count is taken back. The
            // caller then sees the counter as it was before the call.
            arraycounter[0] = arraycounter[0] - loopArrayCounter;
        }
        return path;
    }

    /**
     * Determine the binding path of the TypeMapping. Since the TypeMappings
     * that are usually passed in were at a higher level of the back-end TPM,
     * this code attempts to find a valid path to the back-end object, and then
     * clips it at the right level to perform the compaction.
     * @param tpm Type mapping for which we are looking for a binding path.
     * @return Binding path if one was found, or a "" otherwise.
     */
    private String getMappingPath( TypeMapping tpm )
    {
        // The counter starts at 1 so the array level of the mapping itself is counted along with
        // the arrays found below it.
        int [] arraycounter = new int[1];
        arraycounter[0] = 1;

        String path = getMappingPathFromChild( tpm, arraycounter );
        TypeMapping btpm;
        boolean exit = false;

        // Climbs the found path one ">" part at a time, dropping non-array levels, until it
        // reaches the array level that matches the count. Example: with a count of 2 and
        // "r>items>sub>val", where sub and items are arrays, "val" is dropped, sub lowers the
        // count to 1 and is dropped, and the walk stops at "r>items". Every prefix visited must be
        // present in the lookup map.
        while( path.lastIndexOf( '>' ) > 0 && !exit ) {

            btpm = _backEndTpmLookup.get( path );
            if( btpm.isArray() ) {
                if( arraycounter[0] == 1 ) {
                    exit = true;
                }
                else {
                    arraycounter[0]--;
                    path = path.substring( 0, path.lastIndexOf( '>' ) );
                }
            }
            else {
                path = path.substring( 0, path.lastIndexOf( '>' ) );
            }
        }
        return path;
    }

    /**
     * Code that handles marshalling information for complex types. This code
     * looks up the binding path on the TypeMapping, and determines how many
     * elements there are, then it performs the marshalling of each individual
     * element.
     * @param tpm TypeMapping for which we are looking for a binding path.
     * @param parentPath Location in the back end object where we can find the object.
     * @throws TransformerException TransformerException
     */
    private void processArrayOfComplexTypesFromLookup( TypeMapping tpm, Path parentPath )
        throws TransformerException
    {
        // Path to the TypeMapping.  If the binding path is empty, look for it in the children.
        String mapPath = tpm.getMappingPath();
        // When the mapping has no binding path of its own, one is derived from its descendants.
        if( mapPath == null || "".equals( mapPath ) ) {
            mapPath = getMappingPath( tpm );
        }
        Path  path = CompactorUtils.resolvePath(parentPath, mapPath );

        // want to know whether it's specified based on whether that exact path exists in the datamodel
        boolean isSpecified = false;
        // Tries getSubPath for every length from parts down to 0 and stops at the first one the
        // data model contains. The array therefore counts as specified when any of those paths is
        // present.
        int parts = path.size();
        for (int i = parts; i >= 0; i--) {
            Path subPath = path.getSubPath( i );
            isSpecified = _dm.containsValue(subPath);
            if (isSpecified) {
                break;
            }
        }

        // Ensure that the binding path is set.
        tpm.setMappingPath( mapPath );

        int         nrOfItemsSecond   = _dm.getLength( path );
        // The element count is written before the elements, so the reader knows how many
        // components follow.
        _resultDos.startComponentArrayWrite(   isSpecified, nrOfItemsSecond  );

        for ( int j = 0; j < nrOfItemsSecond; j++ ) { // Use each array item

            // The same Path object is re-indexed for each element, so element j's children resolve
            // against index j.
            path.setIndex( Integer.valueOf( j ) );
            // Process each complex type
            processComponentFromLookup( tpm, path, true );
        }
    }

    /**
     * Used for Component type objects.
     * @param tpm TypeMapping we should use for the process.
     * @param parentPath Location to find this element on the back end object.
     * @param verifyValueExistence Flag to determine if the process should check the backend data model for value existence.
     * @throws TransformerException TransformerException 
     */
    private void processComponentFromLookup( TypeMapping tpm, Path parentPath, boolean verifyValueExistence )
        throws TransformerException
    {
        Path           currentPath = parentPath;
        // set component start flag and empty component flag
        Iterator  iter       = tpm.getElements().iterator();
        // A component is specified if any descendant has a value or its own path is in the data
        // model. It is flagged empty when no descendant has a value, and in that case only the
        // header is written.
        boolean    hasValue = hasChildValue( tpm );
        boolean    isSpecified = hasValue || _dm.containsValue( currentPath );
        _resultDos.startComponentWrite(   isSpecified, !hasValue );

        if( hasValue ) {
            // Compact each field
            while( iter.hasNext() ) {
                TypeMapping chTpm     =  ( TypeMapping ) iter.next();
                // Children receive the component's path unchanged as their parent, which carries
                // any array index set by the caller.
                compactFieldFromLookup( chTpm, currentPath );
            }
        }
    }

    /**
     * Place value for a simple element into the DataOutputStream. Retrieving
     * type information from the back-end TypeMapping looking up the element
     * type, and then using the appropriate TypeHandler to massage the data
     * into the appropriate format for use on the client side.
     * @param tpm TypeMapping of the front-end object.
     * @param parentPath Location on where to start the retrieval of back-end information.
     * @throws TransformerException TransformerException
     */
    private void compactSimpleElementFromLookup( TypeMapping tpm, Path parentPath )
        throws TransformerException
    {
        Path currentPath = CompactorUtils.resolvePath(parentPath, tpm.getMappingPath() );
        // A missing value and the specified flag are both handed to the type handler, which
        // decides how to encode them.
        Object         val     = _dm.getValue( currentPath );
        boolean         isSpecified = _dm.containsValue( currentPath );
        TypeMapping backendTpm = _backEndTpmLookup.get( tpm.getMappingPath() );
        // When the back end has no entry for this path, the front-end mapping's own element type
        // selects the handler.
        backendTpm = backendTpm==null ? tpm : backendTpm;
        String type = backendTpm.getElementType().getLocalPart();
        CompactorHandlers.TypeHandler hdl = ( CompactorHandlers.TypeHandler ) CompactorHandlers.simpleCompactingHandlers.get( type );
        // if no handler was found by type name but we do have a subtype:
        if( hdl == null && backendTpm.getExtType() != null ) {  //type not found in mapping table
            // Try looking for the subtype instead
            type = backendTpm.getExtType().getLocalPart();
            hdl = ( CompactorHandlers.TypeHandler ) CompactorHandlers.simpleCompactingHandlers.get( type );
        }
        if( hdl != null ) {
            hdl.handle( val, tpm, _resultDos, isSpecified  );
        }
        else {            // Type not supported
            // No simple handler exists for the element type or the extension type.
            throw new TransformerElementCreationException( tpm.getElementName().toString(), type );
        }
    }

    /**
     * For a TypeMapping that represents an enumerated type, find it's value on the back
     * end, or set it to 0 if nothing is found.  Place this value in the output stream.
     * @param typeMapping TypeMapping of the field to be compacted.
     * @param parentPath Location to start looking in the data model.
     * @throws TransformerException TransformerException
     */
    private void compactEnumElementFromLookup(TypeMapping typeMapping, Path parentPath) throws TransformerException {
        // The index defaults to 0, and 0 is written whenever the value is absent or the back end
        // has no mapping for this path.
        int             ind         = 0;
        Path            path        = CompactorUtils.resolvePath(parentPath, typeMapping.getMappingPath());
        Object          value       = _dm.getValue(path);
        TypeMapping backendTpm = _backEndTpmLookup.get( typeMapping.getMappingPath() );
        boolean         isSpecified = _dm.containsValue(path);

        try {
            // this statement looks for the string being returned from the back-end in the list of possible 
            // values form the front-end enum.  If it is not in the list, ind is set to 0.  Else it is set
            // it to the position of the item that matched.
            if (value != null && backendTpm != null) {
                ind = typeMapping.getEnumIndexForString(backendTpm.serialize(value));
            }
            else {
                ind = 0;
            }
        } catch (AGException ex) {
            // A failure to serialize or match the value is wrapped so that callers see only
            // TransformerException.
            throw new TransformerElementCreationException(ex);
        }

        // The enum is written as a non-array, non-nillable int holding the matched index.
        _resultDos.writeInt(false, false, isSpecified, ind);
    }

    /**
     * Compack a fault into the DataOutputStream.
     * @param lst List of the TypeMapping elements that represent the fault structure.
     * @param parentPath Location in the data model to find this fault.
     * @throws TransformerException TransformerException
     */
    private void compactFaultMessageFromLookup( List<TypeMapping> lst, Path parentPath )
        throws TransformerException
    {
        Iterator        iter = lst.iterator();
        while( iter.hasNext() ) {
            TypeMapping tpm = ( TypeMapping )iter.next();
            // Every fault field is resolved against the same parent path. Their order in the list
            // is the order in the stream.
            compactFieldFromLookup( tpm, parentPath  );
        }
    }


    /**
     * Find if a child exists in the data model.  Go up to all child elements, and search
     * for a field that contains returns a value.  This is used to determine if the
     * back-end object contains any values that can be rendered in the front end, or if
     * we should just send an unspecified empty component.
     * @param tpm TypeMapping from which we want to assess if there is a value.
     * @return true if the data model contains a value, false otherwise.
     */
    private boolean hasChildValue(TypeMapping tpm) {
        boolean hasValue = false;

        // check first for direct backEndTpm lookup for non-component child.
        // this is a special case to find cases where we are looking at
        // an empty component in an array which may have fields in the backend
        // which are returned as part of a backend array.
        if (!tpm.isComponent() && tpm.getMappingPath() != null && tpm.getMappingPath().length() > 0) {
            // Only non-component leaves with a binding path are checked directly. The check uses
            // the unindexed binding path, so a value anywhere under that path counts, even inside
            // a back-end array.
            hasValue = _dm.hasValue(new Path(tpm.getMappingPath(), ">"));
        }

        // now check if value is set on direct children elements
        if (!hasValue) {
            // Components, and leaves without a value, fall through to a recursive search of their
            // children. A leaf with no children and no value yields false.
            Iterator i = tpm.getElements().iterator();
            while (i.hasNext()) {
                TypeMapping chtpm = (TypeMapping)i.next();
                hasValue = hasChildValue(chtpm);
                if (hasValue) {
                    break;
                }
            }
        }
        return hasValue;
    }

}
