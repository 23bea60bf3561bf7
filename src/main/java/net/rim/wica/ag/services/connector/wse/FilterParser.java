/*
 * Collects the values a subscription request needs from an InternalMessage by walking its
 * operation mapping's wiclet request type mappings depth first, starting at each root in list
 * order. An "ID" string becomes the subscription identifier, an "Expires" Date becomes the expiry,
 * and every other string-valued element is kept as a named filter parameter. getFilterInstance
 * later fills those parameters into a filter pattern. All extraction happens in the constructor,
 * so the getters only return what that walk found; a null message leaves everything empty.
 */
package net.rim.wica.ag.services.connector.wse;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import net.rim.wica.ag.base.util.TemplateParser;
import net.rim.wica.ag.base.util.TemplateParserException;
import net.rim.wica.ag.services.application.OperationMapping;
import net.rim.wica.ag.services.application.TypeMapping;
import net.rim.wica.ag.services.message.InternalMessage;

/**
 * Filter parser.
 */
public class FilterParser {
    private String    _id;
    private Date      _expiry;

    /**
     * Keyed by element local name; a repeated local name keeps the value met last in the
     * depth-first walk.
     */
    private Map<String, String>  _filterParams  = new HashMap<String, String>();
    private InternalMessage      _im;

    /**
     * Constructor.
     *
     * @param im
     */
    public FilterParser(InternalMessage im) {
        _im = im;

        if (_im != null) {
            OperationMapping om = im.getMapping();

            List<TypeMapping> rootTpms = om.getWicletRequest();

            if (rootTpms != null) {
                for (TypeMapping rootTpm : rootTpms)
                    parseTpm(rootTpm);
            }
        }
    }

    /**
     * Parse the TypeMapping information.
     *
     * @param tpm
     */
    private void parseTpm(TypeMapping tpm) {
        if (tpm != null) {
            QName elementName = tpm.getElementName();
            // A mapping with no element name gets a null local part, so it adds nothing itself,
            // but its children are still walked below.
            String elementLocalPart = (elementName == null ? null : elementName.getLocalPart());
            Object elementValue = _im.getValue(tpm);

            // Extract relevant information.
            if ("ID".equals(elementLocalPart) && (elementValue instanceof String))
                _id = (String) elementValue;
            else if ("Expires".equals(elementLocalPart) && (elementValue instanceof Date)) 
                _expiry = (Date) elementValue;
            else if ((elementLocalPart != null) && (elementValue instanceof String))
                _filterParams.put(elementLocalPart, (String) elementValue);

            List<TypeMapping> children = tpm.getElements();

            if (children != null){
                for (TypeMapping child : children)
                    parseTpm(child);
            }
        }
    }

    /**
     * Return Subscription-Id.
     *
     * @return
     */
    public String getId() {
        return _id;
    }

    /**
     * Return subscription expiry information.
     *
     * @return
     */
    public Date getExpiry() {
        return _expiry;
    }

    /**
     * Instantiate the filter instance using a filter pattern.  Filter parameters are
     * substituted within the filter pattern.
     *
     * @param filterPattern
     * @return
     * @throws FilterParserException
     */
    public String getFilterInstance(String filterPattern) throws FilterParserException {
        // "%" is passed as both delimiters and the values come from _filterParams; an "ID" element
        // never lands in that map and a Date-valued "Expires" neither, so they cannot be
        // substituted.
        TemplateParser tp = new TemplateParser("%", "%");

        try {
            return tp.templateToMessage(filterPattern, _filterParams);
        }
        catch (TemplateParserException e) {
            // Only TemplateParserException is wrapped here, with the original kept as the cause.
            throw new FilterParserException(e);
        }
    }

} // End of FilterParser

// End of file.
