/*
 * Expands and inspects templates whose variables sit between a configurable opening tag and
 * closing tag. Both methods scan the template left to right with a cursor. At each step they find
 * the next opening tag, then the first closing tag after it, take the text between as a variable
 * name, and resume after the closing tag. templateToMessage copies the literal text and
 * substitutes each variable from the map. getVariablesNames only collects the names, in order of
 * appearance.
 */
package net.rim.wica.ag.base.util;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TemplateParser
{

    private final String _openingTag;
    private final String _closingTag;

    public TemplateParser(String openingTag, String closingTag)
    {
        // Empty tags are refused because indexOf with an empty string matches at the search start,
        // so every position would look like a tag.
        if (openingTag == null || closingTag == null || openingTag.length() == 0 || closingTag.length() == 0) {
            throw new IllegalArgumentException();
        }
        _openingTag = openingTag;
        _closingTag = closingTag;
    }

    /**
     * Example with tags "${" and "}": "Hi ${name}!" and {name=Bob} give "Hi Bob!". A name missing
     * from the map, or a null map, expands to nothing, and a null template gives an empty string.
     */
    public String templateToMessage(String template, Map<String,String> params) throws TemplateParserException
    {
        StringBuffer buffer = new StringBuffer();
        if (template != null) {
            int openingTagStartIndex;
            int openingTagEndIndex;
            int closingTagStartIndex;
            int closingTagEndIndex;
            int cursor = 0;
            while (cursor < template.length()) {
                openingTagStartIndex = template.indexOf(_openingTag, cursor);
                if (openingTagStartIndex != -1) {
                    buffer.append(template.substring(cursor, openingTagStartIndex));
                    openingTagEndIndex = openingTagStartIndex + _openingTag.length();
                    // The closing tag is searched for only after the opening tag. A stray closing
                    // tag before any opening tag is therefore copied as literal text, and "${a
                    // ${b}" yields the name "a ${b".
                    closingTagStartIndex = template.indexOf(_closingTag, openingTagEndIndex);
                    if (closingTagStartIndex != -1) {
                        String variableName = template.substring(openingTagEndIndex, closingTagStartIndex);
                        String variableValue = (params == null || variableName == null) ? null : params.get(variableName);
                        buffer.append(variableValue == null ? "" : variableValue);
                        closingTagEndIndex = closingTagStartIndex + _closingTag.length();
                        cursor = closingTagEndIndex;
                    } else {
                        // An opening tag with no closing tag after it fails the whole call, and no
                        // partial result is returned.
                        throw new TemplateParserException(template);
                    }
                } else {
                    buffer.append(template.substring(cursor));
                    cursor = template.length();
                }
            }
        }
        return buffer.toString();
    }

    public List<String> getVariablesNames(String template) throws TemplateParserException
    {
        List<String> variableNames = new LinkedList<String>();
        if (template != null) {
            int openingTagStartIndex;
            int openingTagEndIndex;
            int closingTagStartIndex;
            int closingTagEndIndex;
            int cursor = 0;
            while (cursor < template.length()) {
                openingTagStartIndex = template.indexOf(_openingTag, cursor);
                if (openingTagStartIndex != -1) {
                    openingTagEndIndex = openingTagStartIndex + _openingTag.length();
                    closingTagStartIndex = template.indexOf(_closingTag, openingTagEndIndex);
                    if (closingTagStartIndex != -1) {
                        String variableName = template.substring(openingTagEndIndex, closingTagStartIndex);
                        // Duplicates are kept, so "${a}${a}" yields [a, a].
                        variableNames.add(variableName);
                        closingTagEndIndex = closingTagStartIndex + _closingTag.length();
                        cursor = closingTagEndIndex;
                    } else {
                        throw new TemplateParserException(template);
                    }
                } else {
                    cursor = template.length();
                }
            }
        }
        return variableNames;
    }

}

// Local Variables:
// mode: java
// c-basic-offset: 4
// tab-width: 4
// End:
