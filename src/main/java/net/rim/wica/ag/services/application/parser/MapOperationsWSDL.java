/*
 * Builds type mappings for the parts and schema attributes of WSDL operation messages, on top of
 * MapOperations. A subclass supplies retrieveMessageParts. processBodyParts calls it, then
 * processParts turns each Part into a TypeMapping by resolving it in the shared symbol table
 * _symTbl and passing it to processElementType. processBodyParts then renumbers the mappings and
 * flags URL-encoded and header parts. processAttributes adds attribute mappings, plus one
 * array-valued wildcard mapping when hasAnyAttribute finds xsd:anyAttribute. The endpoint helpers
 * reject https when it is not allowed and rebuild a descriptor from an admin-supplied URL.
 */
package net.rim.wica.ag.services.application.parser;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.xml.namespace.QName;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.util.Constants;
import net.rim.wica.ag.services.application.OperationMapping;
import net.rim.wica.ag.services.application.TypeMapping;
import net.rim.wica.ag.services.application.WicletMapping;

import org.apache.axis.wsdl.symbolTable.ContainedAttribute;
import org.apache.axis.wsdl.symbolTable.SchemaUtils;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class MapOperationsWSDL extends MapOperations
{
  public MapOperationsWSDL(String wicletName, String wicletVersion, SymbolTable symTbl, Annotation an, WicletDef wicDef,
                           WicletMapping wicletMapping, byte[] bundle)
  {
    super(wicletName, wicletVersion, symTbl, an, wicDef, wicletMapping, bundle);
  }
  
  /**
   * Subclasses return the Parts to map, and processBodyParts reads this list by the same index as
   * the mappings built from it. processParts makes one mapping per Part, in order, so the two
   * lists stay aligned.
   */
  abstract List<Part> retrieveMessageParts(Message opMessage, Operation operation, int partOrder, 
                                           Map headerTbl, List bodyParts, boolean input, 
                                           OperationMapping opMap, Map<String,String> urlEncodedParts)
    throws AGException;

  /**
   * Orders start at partOrder and rise by one per part: partOrder 3 with two parts gives orders 3
   * and 4, replacing the list-index orders set by processParts. A part is a URI parameter when
   * urlEncodedParts holds a non-null value under its element's local name. It is a header when
   * headerTbl holds a non-null value under the Part's name.
   */
  List<TypeMapping> processBodyParts(Message opMessage, Operation operation, int partOrder, Map<String,String> headerTbl,
                                     List<Part> bodyParts, boolean input, OperationMapping opMap,
                                     Map<String,String> urlEncodedParts)
    throws AGException
  {
    List<Part> msgParts = retrieveMessageParts(opMessage, operation, partOrder, headerTbl, bodyParts, input, opMap,
                                               urlEncodedParts);
    List<TypeMapping> parts = processParts(msgParts, opMap);
    for (int ind = 0; ind < parts.size(); ind++) {
      TypeMapping tm = parts.get(ind);
      // partOrder is a parameter copy, so this increment never changes the caller's counter.
      tm.setOrder(partOrder++);
      tm.setUriParam(urlEncodedParts != null
                     && urlEncodedParts.get(tm.getQualifiedElementName().getLocalPart()) != null);

      if (headerTbl != null && headerTbl.get(msgParts.get(ind).getName()) != null) {
        tm.setHeader(true);
      }
    }
    return parts;
  }

  /**
   * Each Part gets a fresh temporary id from opMap and its list index as its order. The resulting
   * list has the same size and order as parts.
   */
  List<TypeMapping> processParts(List parts, OperationMapping opMap)
    throws AGException
  {
    List<TypeMapping> returnList = new ArrayList<TypeMapping>();
    for (int index = 0; index < parts.size(); index++) {
      Part part = (Part)parts.get(index);
      QName nameQName = part.getElementName();
      TypeEntry tpEntry = null;
      boolean isNillable = false;
      if (nameQName != null) {
        tpEntry = _symTbl.getElement(nameQName);
        // Nillability is read from the element entry before it is replaced by its referenced type,
        // which is the entry that gets mapped.
        isNillable = isNillable(tpEntry);
        tpEntry = tpEntry.getRefType();
      } else {
        tpEntry = _symTbl.getType(part.getTypeName());
        // A type-based part has no element name, so the part name in the empty namespace serves as
        // the element name.
        nameQName = new QName("", part.getName());
      }

      TypeMapping typeMapping = processElementType(tpEntry, nameQName,
                                                   TypeMapping.createTypeMapping(nameQName, null, opMap.getNextTpmId(),
                                                                                 null),
                                                   opMap);
      typeMapping.setElementName(nameQName);
      typeMapping.setNillable(isNillable);
      typeMapping.setOrder(index);
      // add it to the returnValue list
      returnList.add(typeMapping);
    }
    return returnList;
  }

  @Override
  void processAttributes(Node node, TypeMapping parentTpm, OperationMapping opMap)
    throws AGException
  {
    // Process the attributes
    int ind = 0;
    // Each non-prohibited attribute becomes a child of parentTpm and carries its optional flag,
    // its default value and, when isExtendedSimpleContent returns a base type, that type.
    Vector attributes = SchemaUtils.getContainedAttributeTypes(node, _symTbl);
    if (attributes != null) {
      for (ind = 0; ind < attributes.size(); ind++) {
        ContainedAttribute elementChild = (ContainedAttribute)attributes.elementAt(ind);
        if (!"prohibited".equals(getDeclarationAttribute(node, elementChild.getQName(), "use"))) {
          TypeMapping typeMapping = TypeMapping.createAttrTypeMapping(elementChild.getQName(),
                                                                      elementChild.getType().getQName(),
                                                                      opMap.getNextTpmId(), parentTpm);
          typeMapping.setOptional(elementChild.getOptional());
          QName exBaseType = isExtendedSimpleContent(elementChild.getType());
          if (exBaseType != null) {
            typeMapping.setExtType(exBaseType);
          }
          processElementType(elementChild.getType(), elementChild.getQName(), typeMapping, opMap);
          typeMapping.setDefaultValue(getDeclarationAttribute(node, elementChild.getQName(), "default"));
          parentTpm.addElement(typeMapping);
        }
      }
    }

    // If node is a schema element we need to get inside its inlined type if it exists;
    // if it is a schema type definition we need to check if we are processing the
    //  content of an extension or restriction element, and if so then we have to apply
    // the <anyAttribute> part to element
    if (hasAnyAttribute(node)) {
      // Any number of wildcard attributes is represented by a single anyType mapping marked as an
      // array.
      TypeMapping tpm = TypeMapping.createAttrTypeMapping(Constants.XSD_ANY_ATTR, Constants.XSD_ANYTYPE,
                                                          opMap.getNextTpmId(), parentTpm);
      tpm.setAsArray(true);
      parentTpm.addElement(tpm);
    }
  }

  /* Throws if the endpoint uses the https protocol while https is not allowed
  */
  void validateForHttps(ServiceDescriptor locationURI, boolean isHttpsAllowed)
    throws AGException
  {
    // A null descriptor or a null endpoint passes. The scheme test ignores case, so endpoints
    // starting with "https:" and "HTTPS:" are both treated as https.
    if (locationURI != null) {
      String endPoint = locationURI.getEndPoint();
      if (endPoint != null) {
        boolean isHttps = endPoint.toUpperCase().startsWith("HTTPS:") ? true : false;
        if (isHttps && !isHttpsAllowed) {
          throw new AGException(ErrorCode.MAPPING_HTTPS_NOT_ALLOWED);
        }
      }
    }
  }

  /**
   * Steps from an element into its first inline complexType, then into that type's first
   * complexContent or simpleContent, then into that wrapper's first extension or restriction. It
   * reports whether the deepest node reached has a direct anyAttribute child. For example,
   * element, complexType, simpleContent, extension, anyAttribute gives true. A node that is
   * neither an element nor a complexType gives false.
   */
  boolean hasAnyAttribute(Node node)
  {
    boolean ret = false;
    if (node == null) { // No node, no <any>
      return ret;
    }

    // if it is element, retrieve complexType child
    if (isXSDNode(node, "element")) {
      NodeList children = node.getChildNodes();
      int len = children.getLength();
      for (int j = 0; j < len; j++) {
        Node kid = children.item(j);
        if (isXSDNode(kid, "complexType")) {
          node = kid;
          break;
        }
      }
    }

    // An element without an inline complexType is still the current node here, so it fails this
    // test and the method returns false.
    if (isXSDNode(node, "complexType")) {
      NodeList children = node.getChildNodes();
      Node content = null;
      int len = children.getLength();
      for (int j = 0; j < len; j++) {
        Node kid = children.item(j);
        if (isXSDNode(kid, "complexContent") || isXSDNode(kid, "simpleContent")) {
          content = kid;
          break;
        }
      }
      if (content != null) {
        children = content.getChildNodes();
        len = children.getLength();
        for (int j = 0; j < len; j++) {
          Node kid = children.item(j);
          if (isXSDNode(kid, "extension") || isXSDNode(kid, "restriction")) {
            node = kid;
            break;
          }
        }
      }
      // If there is no content wrapper, or the wrapper has no extension or restriction, node is
      // still the complexType and its own children are searched.
      children = node.getChildNodes();
      len = children.getLength();
      for (int i = 0; i < len; i++) {
        Node child = children.item(i);
        if (isXSDNode(child, "anyAttribute")) {
          ret = true;
          // we should not break here because there can be a case when in complexType
          // anyattribute is inlined in simpleContent/complexType element that is furter defined
          // using complexContent/simpleContent and in this snippet there can be attribute element
          // for which Axis returns us ContanedAttribute object
        }
      }
      return ret;
    }
    return ret;
  }

  /* True if node is XSD namaspace has local name equal to schemaLocalName
   */
  private boolean isXSDNode(Node node, String schemaLocalName)
  {
    if (node == null) {
      return false;
    }

    // Text nodes and nodes created without namespace support have no local name, so they never
    // match.
    String localName = node.getLocalName();
    if (localName == null) {
      return false;
    }

    // Matching uses the namespace URI, not the prefix, so any prefix bound to the XSD namespace
    // matches.
    return (localName.equals(schemaLocalName) &&
            org.apache.axis.Constants.isSchemaXSD(node.getNamespaceURI()));
  }

  @Override
  boolean validateEndPoint(ServiceDescriptor endPoint)
    throws AGException
  {
    // Only a null descriptor is rejected; the endpoint string inside it is not examined.
    boolean rc = true;
    if (endPoint == null) {
      rc = false;
    }
    return rc;
  }

  /*
  * If LocationURI from admin GUI is NOT null, build a ServiceDescriptor
  * with its protocol, host and port and the path from LocationURI from wsdl,
  * and return it. If either URI is malformed, null is returned.
  *
  * If LocationURI from admin GUI or the given ServiceDescriptor is NULL
  * just return the given ServiceDescriptor.
  */
  ServiceDescriptor resolveLocationUri(ServiceDescriptor serviceDesc, String urlFromAdminSpec, String agUrl)
  {
    ServiceDescriptor resultServiceDescriptor = null;

    if (serviceDesc == null || urlFromAdminSpec == null) {
      resultServiceDescriptor = serviceDesc;
    } else {
      try {
        // The result takes the protocol, host and port from the admin URL and only the path from
        // the WSDL endpoint. The query and fragment of both are dropped. A missing admin port is
        // -1, and the URL built from it then has no explicit port.
        URL urlFromAdmin = new URL(urlFromAdminSpec);
        String protocol = urlFromAdmin.getProtocol();
        String host = urlFromAdmin.getHost();
        int port = urlFromAdmin.getPort();
        URI uriFromWsdl = new URI(serviceDesc.getEndPoint());
        String file = uriFromWsdl.getPath();
        URL resultUrl = new URL(protocol, host, port, file);
        resultServiceDescriptor = new ServiceDescriptor(resultUrl.toString());
      } catch (MalformedURLException e) {
      } catch (URISyntaxException use) {
      }
    }
    return resultServiceDescriptor;
  }

}
