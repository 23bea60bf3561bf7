/*
 * Holds a data model path as an ordered list of parts, each a name with an optional integer index,
 * built either by splitting a text spec on a separator or by appending parts one at a time.
 * Accessors without a position act on the last part. Positional ones use zero-based positions and
 * return null or do nothing when the position is out of range. setIndex changes a part's index in
 * place, and getSubPath copies parts so such changes never reach the source path. getSpec and
 * getUnindexedSpec turn the parts back into text with any separator.
 */
package net.rim.wica.ag.base.datamodel;

import java.util.LinkedList;

//
// A data model path.
//
// A path consists of a sequence of parts, each of which consists of a name and, optionally, an index.
//
public class Path
{
     //------------------------------------------------------------------------------------------------------------------
    // An individual path part.
    public static class Part
    {
        private final String  _name;
        /**
         * Null means the part is unindexed; isIndexed, getSpec and the index accessors of Path all
         * rely on that.
         */
        private       Integer _index;
        /**
         * Parses one segment such as "items[3]" into name "items" and index 3; only the splitting
         * Path constructor calls it.
         */
        private Part( String spec )
        {
            int openingBracketIndex = spec.indexOf( "[" );
            int closingBracketIndex = spec.indexOf( "]" );
            // Takes the plain-name branch unless three things hold: the name before "[" is
            // non-empty, the brackets hold at least one character, and the first "]" ends the
            // spec. So "[3]", "a[]" and "a[1]x" all become names exactly as written.
            if( !(openingBracketIndex > 0 && closingBracketIndex > openingBracketIndex+1 && closingBracketIndex == spec.length()-1) )
            {
                _name = spec;
                _index = null;
            }
            else
            {
                // Extract the name part.
                _name = spec.substring( 0, openingBracketIndex );

                // Extract the index part.
                String indexSpec = spec.substring( openingBracketIndex+1, closingBracketIndex );
                Integer index = null;
                try
                {
                    // A non-numeric index such as "a[x]" leaves name "a" with a null index, so the
                    // bracketed text is dropped; "a[-1]" yields index -1.
                    index = Integer.parseInt( indexSpec );
                }
                catch( NumberFormatException nfe )
                {
                }
                _index = index;
            }
        }
        /**
         * Takes the name and index as given, without looking for brackets in the name.
         */
        public Part( String name, Integer index )
        {
            _name = name;
            _index = index;
        }
        public String getName()
        {
            return _name;
        }
        public boolean isIndexed()
        {
            return _index != null;
        }
        public Integer getIndex()
        {
            return _index;
        }
        public void setIndex( Integer index )
        {
            _index = index;
        }
        /**
         * Renders name[index], e.g. name "a" and index 2 give "a[2]"; an unindexed part gives just
         * its name.
         */
        public String getSpec()
        {
            StringBuffer sb = new StringBuffer();
            sb.append( _name );
            if( isIndexed() )
            {
                sb.append( '[' );
                sb.append( _index );
                sb.append( ']' );
            }
            return sb.toString();
        }
        public String getUnindexedSpec()
        {
            return _name;
        }
    }

    /**
     * Parts in path order with the first at position 0; the no-argument accessors read the last
     * element.
     */
    private final LinkedList<Part> _parts;

    //------------------------------------------------------------------------------------------------------------------
    public Path()
    {
        _parts = new LinkedList<Part>();
    }

    //------------------------------------------------------------------------------------------------------------------
    public Path( String pathSpec, String separator )
    {
        separator = ".".equals( separator )? "\\." : separator;   // String.split takes a regular expression, in which "." matches any character.
        // A null or empty spec or separator gives an empty path rather than an error.
        _parts = new LinkedList<Part>();
        if( pathSpec != null && pathSpec.length() > 0 &&
            separator != null && separator.length() > 0 )  /* separator can't be null or member split will fail! */
        {
            String[] parts = pathSpec.split( separator );
            if( parts != null )
            {
                for( String part : parts )
                {
                    // Empty segments from leading, trailing or doubled separators are skipped:
                    // "a..b[1]." split on "." gives parts a and b[1].
                    if( part != null && part.length() > 0 )
                    {
                        _parts.add( new Part(part) );
                    }
                }
            }
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    public void addPart( String partName )
    {
        _parts.add( new Part( partName, null ) );
    }

    //------------------------------------------------------------------------------------------------------------------
    public void addPart( String partName, int index )
    {
        // Boxing the primitive means this overload always creates an indexed part.
        _parts.add( new Part( partName, Integer.valueOf(index) ) );
    }

    //------------------------------------------------------------------------------------------------------------------
    public void removeLastPart()
    {
        // Does nothing on an empty path.
        if( _parts.size() > 0 )
        {
            _parts.removeLast();
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    public String getPartName()
    {
        String partName = null;
        if( _parts.size() > 0 )
        {
            // Null when the path is empty.
            partName = _parts.getLast().getName();
        }
        return partName;
    }

    //------------------------------------------------------------------------------------------------------------------
    public String getPartName( int position )
    {
        String partName = null;
        if( 0 <= position && position < size() )
        {
            partName = _parts.get(position).getName();
        }
        return partName;
    }

    //------------------------------------------------------------------------------------------------------------------
    public Integer getIndex()
    {
        Integer index = null;
        if( _parts.size() > 0 )
        {
            // Null both when the path is empty and when the last part is unindexed; size() tells
            // the two cases apart.
            index = _parts.getLast().getIndex();
        }
        return index;
    }

    //------------------------------------------------------------------------------------------------------------------
    public Integer getIndex( int position )
    {
        Integer index = null;
        if( 0 <= position && position < size() )
        {
            index = _parts.get(position).getIndex();
        }
        return index;
    }

    //------------------------------------------------------------------------------------------------------------------
    public void setIndex( Integer index )
    {
        // Passing null makes the last part unindexed; on an empty path nothing happens.
        if( _parts.size() > 0 )
        {
            _parts.getLast().setIndex( index );
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    public void setIndex( int position, Integer index )
    {
        // Out-of-range positions are ignored silently.
        if( 0 <= position && position < size() )
        {
            _parts.get(position).setIndex( index );
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    public Path getSubPath( int position )
    {
        // Copies parts 0 through position inclusive into fresh Part objects, so later setIndex
        // calls on either path leave the other unchanged. For a three-part path, position 1 copies
        // two parts, a negative position gives an empty path, and any position past the end copies
        // all three.
        Path subPath = new Path();
        for( int i=0; i<_parts.size() && i<=position; i++ )
        {
            Part thisPathPart = _parts.get(i);
            String pathPartName = thisPathPart.getName();
            Integer pathPartIndex = thisPathPart.getIndex();
            Part subPathPart = new Part( pathPartName, pathPartIndex );
            subPath._parts.add( subPathPart );
        }
        return subPath;
    }

    //------------------------------------------------------------------------------------------------------------------
    public int size()
    {
        return _parts.size();
    }

    //------------------------------------------------------------------------------------------------------------------
    public String getSpec( String separator )
    {
        StringBuffer sb = new StringBuffer();
        // A null separator yields an empty string; otherwise parts a[2] and b joined with "." give
        // "a[2].b".
        if( separator != null )
        {
            for( int i=0; i<_parts.size(); i++ )
            {
                if( i > 0 )
                {
                    sb.append( separator );
                }
                Part part = _parts.get(i);
                sb.append( part.getSpec() );
            }
        }
        return sb.toString();
    }

    //------------------------------------------------------------------------------------------------------------------
    public String getUnindexedSpec( String separator )
    {
        StringBuffer sb = new StringBuffer();
        // Same walk as getSpec but drops indexes, so a[2] and b joined with "/" give "a/b".
        if( separator != null )
        {
            for( int i=0; i<_parts.size(); i++ )
            {
                if( i > 0 )
                {
                    sb.append( separator );
                }
                Part part = _parts.get(i);
                sb.append( part.getUnindexedSpec() );
            }
        }
        return sb.toString();
    }
}
