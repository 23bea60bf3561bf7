/*
 * Parses a wiclet definition with SAX into a WicletDef, then builds, for each message, a tree of
 * TypeMapping objects that pairs wiclet fields with WSDL binding paths taken from annotations.
 * load must run first: it drives a WicletContentHandler over the input and returns the definition
 * that buildWicletOperations later walks. Entities the document references are resolved from the
 * bundle bytes through the nested resolver, not from their URLs. The recursive walk in
 * getChildrenTpms and getSimpleField creates mappings through createTpmForField, which also
 * rewrites enumeration literals to WSDL values and caches them in _convertedEnums for the life of
 * the parser instance.
 */
package net.rim.wica.ag.services.application.parser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.services.application.TypeMapping;
import net.rim.wica.ag.services.application.Wiclet;
import net.rim.wica.ag.services.provisioning.Bundle;
import net.rim.wica.ag.services.provisioning.BundleException;
import net.rim.wica.packaging.PackageUtilities;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * A SAX parser for the Wiclet language.
 */
public class WicletParser
{
    // We need to persist the converted enumerations because we have properties defined for enumerations that the apps
    // use and these values contain the enumeration values. We need to map both wiclet enum literals and wsdl enum
    // literals to the same name.
    private HashMap<String, List<String>> _convertedEnums = new HashMap<String, List<String>>();
    private String _wicletName;
    private String _wicletVersion;

    public WicletParser() {
    }

    /**
     * Parse the wiclet, resolving referenced entities from the given bundle bytes.
     */
    public WicletDef load(long wicletId, byte[] inJarBytes, InputStream wicletFile, String wicletName,
        String wicletVersion) throws ParserConfigurationException, SAXException, IOException {
        // The name and version are kept on the instance, so a parser reused for another wiclet
        // overwrites them.
        _wicletName = wicletName;
        _wicletVersion = wicletVersion;

        XMLReader reader = XMLReaderFactory.createXMLReader();
        // The resolver must be installed before parse, since external entities are requested while
        // the document is being read.
        BundleEntityResolver resolver = new BundleEntityResolver();
        resolver.setJar(inJarBytes);
        reader.setEntityResolver(resolver);
        InputSource source = new InputSource(wicletFile);
        // System wiclets are recognised by id, and the flag is given to the handler when it is
        // constructed.
        WicletContentHandler handler = new WicletContentHandler(wicletId, Wiclet.isSystemWiclet(wicletId));
        reader.setContentHandler(handler);
        reader.parse(source);

        return handler.getWiclet();
    }

    /**
     * Fills the definition with one list of top-level type mappings per message, keyed by message
     * name, using the given annotations to find binding paths. Each message is walked from its
     * root component with no parent mapping and an empty parent path.
     */
    public void buildWicletOperations(List<Annotation> annots, WicletDef wicDef) throws AGException {
        // for each operation, get the appropriate WSDL message, which is all
        // defined by the WSDL components
        Iterator msgIter = wicDef.getMessages();

        while (msgIter.hasNext()) {
            String msgName = (String)msgIter.next(); // should always be an NCNAME

            Component msgCmp = wicDef.getComponent(msgName);

            // now recurse through it and build the right mappings
            // we can't build type definitions as we go in case a type has
            // been referenced before
            List children = getChildrenTpms(msgCmp, annots, wicDef, null, "");

            wicDef.addTpmForMsg(msgName, children);
        }
    }

    /**
     * Creates a mapping for each field of the component in declared order and returns them as a
     * list. It returns null for a null component and also when the component has no fields,
     * because the list is only allocated when fields exist. Each mapping gets its binding path
     * from the first matching branch below, and component fields recurse with the current mapping
     * as parent.
     */
    private List getChildrenTpms(Component wicletCmp, List<Annotation> annots, WicletDef wicDef,
        TypeMapping parentTpm, String parentBindingPath) throws AGException {
        if (wicletCmp == null) {
            return null;
        }

        Vector vec = null;
        if ((wicletCmp.getFields() != null) && (wicletCmp.getFields().size() > 0)) {
            vec = new Vector(wicletCmp.getFields().size());
        }

        // The annotation is chosen by this component's name, and the component found in it is
        // where field paths are looked up.
        Annotation annot = getAnnotationForComponent(wicletCmp.getName(), annots);
        Component anCmp = getCmpByWicaName(wicletCmp.getName(), annot);
        Iterator fldIter = wicletCmp.getOrderedFields();

        // Keyed by QName, so a field name already seen in this component reuses its mapping
        // instead of adding a second entry to the result.
        HashMap tpmLookup = new HashMap();

        // fields are walked in their declared order
        while (fldIter.hasNext()) {
            Field fld = (Field)fldIter.next();
            QName fname = new QName("", fld.getName());

            TypeMapping ftpm = createTpmForField(fld, fname, wicDef, tpmLookup, vec, parentTpm, annot);

            // Lets look for the mapping using the binding path
            String bindingPath = getBindingPath(anCmp, fld, fld.getName(), annot);

            if (bindingPath != null) {
                // Nested paths are joined with a slash: parent "order" and field path "item" give
                // "order/item"; at the root the parent path is empty and the field path is used
                // alone.
                if ((parentBindingPath != null) && (parentBindingPath.length() > 0)) {
                    bindingPath = parentBindingPath + '/' + bindingPath;
                }
                ftpm.setMappingPathFromBinding(bindingPath);

                // we must take a look at this field, but only if the field is
                // a component
                if (fld.isComponent()) {
                    List children = getChildrenTpms(wicDef.getComponent(fld.getCmpName()), annots, wicDef, ftpm,
                        bindingPath);

                    if (children != null) {
                        ftpm.setElements(children);
                    }
                }
            }
            else if (!fld.isComponent() && "_content".equals(fld.getName())) {
                // A simple field named _content has no path of its own and takes the path of the
                // enclosing component.
                bindingPath = parentBindingPath;
                ftpm.setMappingPathFromBinding(bindingPath);
            }
            else if (fld.isComponent() && parentTpm == null) {
                // we need to recurse into this component and search for the
                // mapping in the WSDL
                List children =
                    getSimpleField(fld, fld.getName(), wicDef, anCmp, ftpm, annot);

                // we only want to do this if there is no mapping found from the
                // children
                boolean mapFound = false;

                if (children != null) {
                    Iterator iter = children.iterator();
                    while (iter.hasNext() && !mapFound) {
                        TypeMapping childTpm = (TypeMapping)iter.next();
                        if (childTpm.getMappingPath() != null) {
                            mapFound = true;
                        }
                    }
                }

                // The fallback recurses through getChildrenTpms with the component's QName local
                // part as the parent path, so a child path "name" under local part "Customer"
                // becomes "Customer/name". Its result replaces what getSimpleField returned, even
                // when that result is null.
                if (((children == null) || children.isEmpty() || (!mapFound)) && (fld.getCmpName() != null)) {
                    Component wCmp = wicDef.getComponent(fld.getCmpName());
                    if ((wCmp != null) && (wCmp.getQName() != null)) {
                        String localPartName = wCmp.getQName().getLocalPart();
                        children = getChildrenTpms(wicDef.getComponent(fld.getCmpName()), annots, wicDef, ftpm,
                            localPartName);
                    }
                }

                // Elements are set here even when null, unlike the other branches, which leave
                // elements untouched when recursion returns null.
                ftpm.setElements(children);
            }
            else if (fld.isComponent()) {
                // A nested component with no binding path recurses with a null parent path, so its
                // children's paths are not prefixed.
                List children = getChildrenTpms(wicDef.getComponent(fld.getCmpName()), annots, wicDef, ftpm, bindingPath);
                if (children != null) {
                    ftpm.setElements(children);
                }
            }
        }

        // Mappings were appended to vec inside createTpmForField, so this list holds each distinct
        // field once, in declared order.
        return vec;
    }

    /**
     * Looks the field path up first in the given component, then in the annotation component named
     * after the field's own component, then in the one named after its parent component. The first
     * non-null path wins, and null means no binding; when anCmp is null no lookup is made at all.
     */
    private String getBindingPath(Component anCmp, Field fld, String fldFullName, Annotation annot) throws AGException {
        String bindingPath = null;
        if (anCmp != null) {
            bindingPath = anCmp.lookupWsdlPath(fldFullName);

            if (bindingPath == null) {
                if (anCmp != null) {
                    bindingPath = anCmp.lookupWsdlPath(fldFullName);
                }

                if (bindingPath == null) {
                    anCmp = getCmpByWicaName(fld.getCmpName(), annot);
                    if (anCmp != null) {
                        bindingPath = anCmp.lookupWsdlPath(fldFullName);
                    }
                }

                if (bindingPath == null) {
                    // fall back to the component that contains the field
                    anCmp = getCmpByWicaName(fld.getParentCmpName(), annot);
                    if (anCmp != null) {
                        bindingPath = anCmp.lookupWsdlPath(fldFullName);
                    }
                }
            }
        }
        return bindingPath;
    }

    /**
     * Builds mappings for the fields of the component a field refers to, extending the
     * slash-separated wiclet path at each level, for example "customer" then "customer/address".
     * Component children recurse; simple children get their path looked up in anMsg under the full
     * path and stay unmapped when anMsg is null.
     */
    private List getSimpleField(Field wicletFld, String wicletFieldPath, WicletDef wicDef, Component anMsg,
        TypeMapping parentTpm, Annotation annot) throws AGException {
        Vector vec = null;
        // A fresh lookup per call means duplicate names are merged only within one component.
        HashMap myTpmLookup = new HashMap();

        // if this field is a component, then we want to get the mapping of
        // the components
        String name = wicletFld.getCmpName();

        // When the field names no component, its binding path is used as the component name.
        if (name == null) {
            name = wicletFld.getBindingPath();
        }

        Component dataCmp = wicDef.getComponent(name);

        if ((dataCmp.getFields() != null) && (dataCmp.getFields().size() > 0)) {
            vec = new Vector(dataCmp.getFields().size());
        }

        Iterator iter = dataCmp.getOrderedFields();
        while (iter.hasNext()) {
            Field childField = (Field)iter.next();
            TypeMapping tpm =
                createTpmForField(childField, // existing field
                    new QName("", childField.getName()), // New QName with
                    // field name as localPart.
                    wicDef, // WicletDef
                    myTpmLookup, // HashMap
                    vec, // List vector to store the childfield tpms.
                    parentTpm, // parent type mapping
                    annot); // Annotation.

            /* Now get the field's mapping from anMsg. */
            if (childField.isComponent()) {
                List childList = getSimpleField(childField, wicletFieldPath + '/' + childField.getName(), wicDef, anMsg,
                    tpm, annot);
                tpm.setElements(childList);
            }
            else if (anMsg != null) {
                String bindingPath = getBindingPath(anMsg, childField, wicletFieldPath + '/' + childField.getName(),
                    annot);
                tpm.setMappingPathFromBinding(bindingPath);
            }
        }

        return vec;
    }

    // customize the method calls to deal with annotations
    Component getCmpByWicaName(String name, Annotation ann) throws AGException {
        return ann.getComponentByWicaName(name);
    }

    /**
     * Returns the first annotation that knows a component by this wiclet name. The loop assigns
     * annot on every pass, so when none matches, the last annotation in the list is returned, and
     * an empty list gives null.
     */
    Annotation getAnnotationForComponent(String wicletCompName, List<Annotation> annots) {
        Annotation annot = null;

        int ind = 0;
        Component cmp = null;

        while ((ind < annots.size()) && (cmp == null)) {
            cmp = annots.get(ind).getComponentByWicaName(wicletCompName);
            annot = annots.get(ind);
            ind++;
        }

        return annot;
    }

    /**
     * Returns the mapping already recorded under fname in tpmLookup, or creates one, configures it
     * from the field and its binding path, appends it to parentElements and records it. The
     * element type falls back to the field name when the field has no type. It may also update the
     * field itself (component name, type, enumeration flag), which callers then read through
     * getCmpName when they recurse.
     */
    private TypeMapping createTpmForField(Field fld, QName fname, WicletDef wicDef, Map tpmLookup, Vector parentElements,
        TypeMapping parentTpm, Annotation annot) {
        // the parentTpm is not used to calculate binding paths; the current
        // field is inserted as a child when the parentTpm is passed

        TypeMapping ftpm = (TypeMapping)tpmLookup.get(fname);

        if (ftpm == null) {
            ftpm =
                TypeMapping.createTypeMapping(fname, (fld.getType() == null) ? fname : fld.getType(),
                    wicDef.getNextTpmId(),
                    parentTpm);
            ftpm.setAsArray(fld.isArray());
            ftpm.setDefaultValue(fld.getDefaultValue());
            ftpm.setComponent(fld.isComponent());

            // deal with annotation here to massage the types
            String map = fld.getBindingPath();

            if (map != null) {
                // A dot after at least one character marks a field of another component:
                // "Order.items" copies the type, component flag, component name, array flag and
                // enumeration flag of field items in component Order. A leading dot fails the
                // greater-than-zero test and is handled as a global name.
                if (map.indexOf(".") > 0) // nested definition
                {
                    int ind = map.indexOf(".");

                    Component mcmp = wicDef.getComponent(map.substring(0, ind));
                    Field mfld = mcmp.getField(map.substring(ind + 1));

                    ftpm.setElementType(mfld.getType());
                    ftpm.setComponent(mfld.isComponent());
                    fld.setCmpName(mfld.getCmpName());
                    ftpm.setAsArray(mfld.isArray());
                    fld.setAsEnumeration(mfld.isEnumeration());
                }
                else // should be global scope
                {
                    /*
                     * We could possibly refer here to a component global scope, 
                     * simple type global scope, or enumeration global scope
                     */
                    if (wicDef.getComponent(map) != null) {
                        // data component
                        ftpm.setElementType(fname);
                        ftpm.setComponent(true);
                        fld.setTypeFromWica("data", new QName("", (wicDef.getComponent(map)).getName()));
                        fld.setCmpName(map);
                    }
                    else if (wicDef.getEnumName(map) != null) {
                        // enumeration
                        fld.setTypeFromWica("enumeration", null);
                        fld.setCmpName(wicDef.getEnumName(map));
                        fld.setAsEnumeration(true);
                        ftpm.setElementType(fld.getType());
                    }

                    else if (wicDef.getSimpleGlobalType(map) != null) {
                        String type = wicDef.getSimpleGlobalType(map);
                        fld.setTypeFromWica(type, null);
                        ftpm.setElementType(fld.getType());
                    }

                    // Array status comes from the global definition whichever kind of global
                    // matched above.
                    if (wicDef.isArray(map)) {
                        ftpm.setAsArray(true);
                    }
                }
            }

            // Literals are converted only when the annotation maps this enumeration; otherwise the
            // mapping gets no literal list here.
            if (fld.isEnumeration()) {
                String wicletEnumName = fld.getCmpName();
                if (annot.hasEnumerationMapping(wicletEnumName)) {
                    // now we can use the WSDL enum value rather than the Wiclet value
                    // When this happens, we should get the hash with the
                    // corresponding values in the WicletDef. If the hash is not
                    // found, then create it.
                    List<String> enumLiterals = _convertedEnums.get(fld.getCmpName());

                    // Each wiclet literal is replaced in place by its WSDL value, so a list [A, B]
                    // becomes the WSDL values mapped to A and B. The converted list is cached by
                    // enumeration name, so later fields of the same enumeration reuse it without
                    // converting twice.
                    if (enumLiterals == null) {
                        enumLiterals = wicDef.getEnumVals(fld.getCmpName());
                        for (int i = 0; i < enumLiterals.size(); i++) {
                            String wicletEnumLiteral = enumLiterals.get(i);
                            String wsdlLiteral =
                                annot.getWSDLEnumerationValue(wicletEnumName, wicletEnumLiteral);
                            enumLiterals.set(i, wsdlLiteral);
                        }

                        _convertedEnums.put(fld.getCmpName(), enumLiterals);
                    }
                    ftpm.setEnumeration(enumLiterals);
                }
            }

            ftpm.setDefaultValue(fld.getDefaultValue());

            // Only newly created mappings are appended and recorded, so a repeated fname is added
            // to parentElements once.
            parentElements.add(ftpm);
            tpmLookup.put(fname, ftpm);
        }

        return ftpm;
    }

    /*
     * Convenience class to resolve a schema from the bundle. We don't cache here.
     */
    private static class BundleEntityResolver implements EntityResolver
    {
        /**
         * Bundle bytes are set through setJar before parsing, and each resolution opens a new
         * Bundle over them.
         */
        byte[] _jar = null;

        public void setJar(byte[] jar) {
            _jar = jar;
        }

        /**
         * Returns an input source over the bundle entry the system id names; when the entry is
         * missing, the source carries a null stream instead of the call throwing.
         */
        @Override
        public InputSource resolveEntity(String publicId, String systemId) throws IOException {
            InputSource ret = null;

            try {
                // System ids starting with jar are turned into a resource path with
                // PackageUtilities; any other id is reduced to its last segment.
                if (systemId.startsWith("jar"))
                {
                    /*
                     * This is a pre-relativized URL so that it can be loaded
                     * from a JAR
                     */
                    String val = PackageUtilities.extractPathFromURI(systemId);
                    val = PackageUtilities.constructResourcePath(val, '/', null);
                    Bundle bundle = new Bundle(_jar);
                    InputStream entryStream = null;
                    byte[] bytes = bundle.getBundleEntry(val);

                    if (bytes != null) {
                        entryStream = new ByteArrayInputStream(bytes);
                    }

                    ret = new InputSource(entryStream);
                }
                else
                {
                    // "schemas/types.xsd" is looked up as "types.xsd"; an id whose only slash is
                    // at the start is kept whole, because the index must be above zero.
                    int ind = systemId.lastIndexOf('/');
                    if (ind > 0) {
                        systemId = systemId.substring(ind + 1);
                    }

                    Bundle bundle = new Bundle(_jar);
                    InputStream entryStream = null;
                    byte[] bytes = bundle.getBundleEntry(systemId);

                    if (bytes != null) {
                        entryStream = new ByteArrayInputStream(bytes);
                    }

                    ret = new InputSource(entryStream);
                }

                return ret;
            }
            catch (BundleException ex) {
                // Bundle failures are reported as IOException, the only checked exception this
                // method declares.
                throw new IOException("Bundle Exception : " + ex.getMessage());
            }
        }
    }

}
