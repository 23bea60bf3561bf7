/*
 * Turns each subscription declared in an annotation into a set of WS-Eventing operation mappings
 * for a wiclet application. For every subscription, processSubscriptions rewrites four
 * OperationMapping objects in place: subscribe, unsubscribe, the optional subscription end, and
 * the notification it finds by message id. The WicletDef is shared by every step and supplies
 * message ids, components and prebuilt type mappings; it is also changed when an unsubscribe
 * message id has to be allocated. Call order matters: the subscribe step reads the unsubscribe
 * operation's original connector mapping, which the unsubscribe step then replaces with an empty
 * one.
 */
package net.rim.wica.ag.services.application.parser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.namespace.QName;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.util.Constants;
import net.rim.wica.ag.services.application.ConnectorMapping;
import net.rim.wica.ag.services.application.DefaultConnectorMapping;
import net.rim.wica.ag.services.application.MappingSubscriptionException;
import net.rim.wica.ag.services.application.OperationMapping;
import net.rim.wica.ag.services.application.TypeMapping;
import net.rim.wica.ag.services.connector.soap.WSConnectorMapping;
import net.rim.wica.ag.services.connector.wse.WseSubscribeConnectorMapping;
import net.rim.wica.ag.services.connector.wse.WseUnsubscribeConnectorMapping;

import org.apache.commons.logging.Log;

/*
 * Handles the subscription related mappings of a wiclet mapping.
 */
public class ParserSubscription
{
  // the logger object to use to log messages
  private final static Log _logger = LogFactory.getLog(ParserSubscription.class);


  /**
   * Process the subscriptions held in the specifed annotation. The
   * subscribe and unsubscribe operations are looked up in the
   * annotation; the notification operation is looked up in the
   * specified map, which contains all operation mappings for the
   * current wiclet mapping.
   *
   * This code prepares the OperationMapping to use for the subscribe
   * operation, as well as the OperationMappings for the unsubscribe,
   * subscription end and notification operations.
   *
   * @param an is the Annotation object that contains the subscription
   *        definition for this wiclet mapping.
   * @param operationMappings contains all apps operation that were parsed
   * @param wicDef contains all the wiclet definition for this wicxml
   * @throws MappingSubscriptionException if any error occurs while parsing
   */
  public void processSubscriptions(Annotation an, Map operationMappings, WicletDef wicDef) throws MappingSubscriptionException {
    // Declared outside the try so the generic catch can report which subscription's operation and
    // filter message was being processed.
    Subscription sub = null;
    try {
      Iterator subIter = an.getSubscriptions();
      HashMap usedOps = new HashMap();
      //parse subscription
      while (subIter.hasNext()) {
        sub = (Subscription) subIter.next();
        _logger.debug("Parsing subscription oper: " + sub.getSubOpName() + ";filter: " + sub.getSubscrMsg() + ";notifyMsg: "
            + sub.getNotifyMsg());
        OperationMapping subOpMap = an.getOperByName(sub.getSubOpName());
        // Each subscribe operation name is recorded once, keyed and valued by the name; a repeated
        // name leaves the existing entry unchanged.
        if (usedOps.get(subOpMap.getOperationName()) == null) {
          usedOps.put(subOpMap.getOperationName(), subOpMap.getOperationName());
        }
        // create the subscription operation mapping
        prepareSubscriptionOperation(wicDef, an, subOpMap, sub);

        //create the unsubscribe operation mapping
        OperationMapping op = null;
        // The unsubscribe step must follow the subscribe step: prepareSubscriptionOperation copies
        // the management settings from this operation's current connector mapping, and
        // prepareUnsubscribeOperation then overwrites that mapping with a fresh
        // WseUnsubscribeConnectorMapping.
        op = an.getOperByName(sub.getUnSubOpName());
        if (op == null) {
          // A missing unsubscribe operation is fatal; because it is already a
          // MappingSubscriptionException, the first catch rethrows it without re-wrapping.
          throw new MappingSubscriptionException(ErrorCode.MAPPING_UNSUBSCRIPTION_ERROR, sub.getUnSubOpName());
        }
        prepareUnsubscribeOperation(op, sub, wicDef);

        //create the subscription end operation
        if (sub.getSubEndMsg() != null) {
          // Subscription end is optional: it is prepared only when the subscription names an end
          // message and an operation with the end operation name exists, otherwise it is skipped
          // without error.
          op = an.getOperByName(sub.getSubEndOpName());
          if (op != null) {
            prepareSubscriptionEndOperation(op, wicDef, sub);
          }
        }

        //process the notification message to find the operation this notification maps to
        if (sub.getNotifyMsg() == null) {
          // Every subscription must name a notification message; this failure reaches the generic
          // catch below.
          throw new AGException(ErrorCode.MAPPING_NOTIFICATION_ERROR);
        }
        // Operation mappings are keyed by the message id as a decimal string, so a notify message
        // with id 12 is looked up under "12".
        op = (OperationMapping) operationMappings.get("" + wicDef.getMessageId(sub.getNotifyMsg()));

        if (op == null) {
          //check if it can be found by response message code
          int rCode = wicDef.getMessageId(sub.getNotifyMsg());
          Iterator iter = operationMappings.values().iterator();
          while (iter.hasNext() && (op == null)) {
            OperationMapping opMap = (OperationMapping) iter.next();
            if (rCode == opMap.getResponseMessageCode()) {
              op = opMap;
            }
          }
          if (op == null) {
            throw new MappingNotificationException(sub.getNotifyMsg());
          }
        }
        prepareNotificationOperation(op, wicDef, sub);
      }
    } catch (MappingSubscriptionException mexc) {
      // Rethrown unchanged so specific error codes raised above keep their meaning instead of
      // being folded into the generic subscription error.
      throw mexc;
    } catch (Exception exc) {
      // Any other failure is wrapped with the subscribe operation name and filter message of the
      // subscription that was being processed.
      throw new MappingSubscriptionException(ErrorCode.MAPPING_SUBSCRIPTION_ERROR, sub.getSubOpName(), sub.getSubscrMsg(), exc);
    }
  }


  /**
   * Prepare the subscription operation. The wiclet request of the
   * subscription operation is the mapping of the filter message.
   *
   * The subscription operationMapping will also hold main information
   * about the subscription itself in its connector mapping.
   * @param wicDef the wiclet definition
   * @param an contains the whole annotation object
   * @param subOperation this subcription operation object
   * @param sub is the Subscription object for this operation
   * @throws AGException when error occurs
   */
  private void prepareSubscriptionOperation(WicletDef wicDef, Annotation an, OperationMapping subOperation, Subscription sub)
      throws AGException {
    // The filter message id becomes the subscribe request code, so the device starts a
    // subscription by sending the filter message.
    int code = wicDef.getMessageId(sub.getSubscrMsg());
    TypeMapping tp = parseFilterWicletComponent(wicDef, subOperation, sub);
    Vector ls = new Vector(1);
    ls.add(tp);
    // The wiclet request is a one-element list holding the filter mapping; backend request and
    // response are cleared because the exchange is described by the subscribe connector mapping
    // set below.
    subOperation.setWicletRequest(ls);
    subOperation.setBackendRequest(null);
    subOperation.setBackendResponse(null);
    subOperation.setRequestMessageCode(code);
    // The filter component's security mode is applied to both directions.
    int securityMode = wicDef.getComponent(sub.getSubscrMsg()).getSecurityMode();
    subOperation.setRequestSecurityMode(securityMode);
    subOperation.setResponseSecurityMode(securityMode);

    // Reads the unsubscribe operation before prepareUnsubscribeOperation replaces its connector
    // mapping, so its original endpoint settings can still be copied.
    OperationMapping unsubOperation = an.getOperByName(sub.getUnSubOpName());
    WseSubscribeConnectorMapping subConMap = createSubConnectorMapping(subOperation.getConnectorMapping(),
        (unsubOperation == null) ? null : unsubOperation.getConnectorMapping());
    // The subscription's filter expression travels on the connector mapping, not in the type
    // mappings.
    subConMap.setFilterPattern(sub.getFilterExp());
    subOperation.setConnectorMapping(subConMap);
  }


  /**
   * Parse the subscription filter to produce TypeMapping
   * @param wicDef the wiclet definition
   * @param opMap is the operation mapping object
   * @param sub is the subscription object
   * @return the TypeMapping for the filter message defined in  the wicxml
   */
  private TypeMapping parseFilterWicletComponent(WicletDef wicDef, OperationMapping opMap, Subscription sub) {
    Component filter = wicDef.getComponent(sub.getSubscrMsg());

    // only the first field of the filter message is parsed
    Field fld = filter.getOrderedFields().next();
    // Only the first ordered field of the filter message is mapped, with no parent; if the filter
    // message has no fields, next() fails and processSubscriptions reports a subscription error.
    return parseWicletMsgField(opMap, wicDef, fld, null);
  }


  /**
   * Parse a WicletDefs message field
   * @param opMap is the operation mapping object
   * @param wicDef is the Wiclet Definition object
   * @param fld is the message field (from wicxml) to parse
   * @param parentTp is the parent TypeMapping element
   * @return the TypeMapping object that represents the field defined in wicxml
   */
  private TypeMapping parseWicletMsgField(OperationMapping opMap, WicletDef wicDef, Field fld, TypeMapping parentTp) {
    // Each mapping takes a fresh temporary id from the operation mapping, so ids stay unique
    // within that operation; the element name has no namespace.
    TypeMapping tp = TypeMapping.createTypeMapping(new QName("", fld.getName()), fld.getType(), opMap.getNextTpmId(), parentTp);

    String cmpName = fld.getCmpName();

    // A component field that names a component is expanded recursively, each child parented on tp;
    // any other field becomes a leaf whose mapping path is its own local name, so a field "price"
    // maps to path "price".
    if (fld.isComponent() && (cmpName != null)) {
      tp.setComponent(true);
      tp.setElementName(new QName("", cmpName));

      Component cmp = wicDef.getComponent(cmpName);
      Iterator elemIter = cmp.getOrderedFields();
      Vector vec = new Vector(cmp.getFields().size());
      while (elemIter.hasNext()) {
        Field fld2 = ((Field) elemIter.next());
        // default value defined for this field of the component, if any
        String defValue = WicletDef.getDefaultValueByWicletName(wicDef, cmpName, fld2.getName());
        TypeMapping tpm = parseWicletMsgField(opMap, wicDef, fld2, tp);
        if ((defValue != null) && !"".equals(defValue)) {
          tpm.setDefaultValue(defValue);
        }
        vec.add(tpm);
      }
      tp.setElements(vec);
    } else {
      tp.setMappingPath(tp.getElementLocalname());
    }

    return tp;
  }


  /**
   * Prepare the unsubscribe operation mapping. If the subscription
   * defines an unsubscribe message, its type mappings are used as the
   * wiclet request; otherwise a request holding only the subscription
   * ID is created and a new message id is allocated for it.
   *
   * @param op is the operation mapping object we are parsing
   * @param sub is the subscription object for which we are parsing the unsubcription
   * @param wicDef contains information used to map
   */
  private void prepareUnsubscribeOperation(OperationMapping op, Subscription sub, WicletDef wicDef) {
    // Two paths: reuse the type mappings already built for a declared unsubscribe message, or
    // synthesize a request holding only the subscription ID.
    if (sub.getUnsubMsg() != null) {
      int securityMode = wicDef.getComponent(sub.getUnsubMsg()).getSecurityMode();
      op.setRequestSecurityMode(securityMode);
      op.setResponseSecurityMode(securityMode);

      // The same list object is later passed to setWicletRequest, so the ID fix-up below changes
      // the request mappings in place.
      List usls = wicDef.getTpmForMsg(sub.getUnsubMsg());
      if (usls != null) {
        // Find the subscription ID in the unsubscribe message.
        Iterator<TypeMapping> iter = usls.iterator();
        while (iter.hasNext()) {
          TypeMapping tpm = iter.next();
          // without a mapping path, map the ID field by its element name
          if (("ID".equals(tpm.getElementLocalname()))
              && ((tpm.getMappingPath() == null) || (tpm.getMappingPath().length() == 0))) {
            tpm.setMappingPath(tpm.getQualifiedElementName().getLocalPart());
					}
				}
			}
      op.setWicletRequest(usls);
    } else {
      Vector vec = new Vector(1);
      // Without an unsubscribe message a single string ID field is created and a new message id is
      // allocated, which advances the WicletDef's counter so every such subscription gets a
      // distinct code.
      TypeMapping tpm = TypeMapping.createTypeMapping(new QName("", "ID"), Constants.XSD_STRING, op.getNextTpmId(), null);
      tpm.setMappingPath(tpm.getQualifiedElementName().getLocalPart());
      vec.add(tpm);
      op.setWicletRequest(vec);
      op.setRequestMessageCode(wicDef.allocateNextMessageId());
    }
    op.setBackendRequest(null);
    op.setBackendResponse(null);
    // The new unsubscribe connector mapping gets no credentials here; the original unsubscribe
    // endpoint settings were already copied into the management fields of the subscribe mapping.
    WseUnsubscribeConnectorMapping unsubConMap = new WseUnsubscribeConnectorMapping();
    op.setConnectorMapping(unsubConMap);
	}


  /**
   * Prepare the subscription end operation mapping. The wiclet response
   * is built from the subscription end message, and the backend
   * response is the WS-Eventing SubscriptionEnd element.
   *
   * @param op is the operation mapping for the subscription end operation
   * @param wicDef is WicletDef object for the current application
   * @param sub  is the subscription object for which we want to prepare the subscription end
   *
   * @throws AGException when errors occur
   */
  private void prepareSubscriptionEndOperation(OperationMapping op, WicletDef wicDef, Subscription sub) throws AGException {
    // The end message's security mode is applied to both directions.
    int securityMode = wicDef.getComponent(sub.getSubEndMsg()).getSecurityMode();
    op.setRequestSecurityMode(securityMode);
    op.setResponseSecurityMode(securityMode);

    //message definition for subscription end
    List endls = parseSubEndWicletComponent(wicDef, sub, op);
    op.setWicletResponse(endls);
    // Request and response codes are both the end message id, since one message is used in both
    // directions.
    op.setRequestMessageCode(wicDef.getMessageId(sub.getSubEndMsg()));
    op.setResponseMessageCode(wicDef.getMessageId(sub.getSubEndMsg()));

    op.setBackendRequest(null);

    // The backend response expects the WS-Eventing SubscriptionEnd element; the same QName is
    // passed as both element name and type.
    QName name = new QName("http://schemas.xmlsoap.org/ws/2004/08/eventing", "SubscriptionEnd");
    TypeMapping tpm = TypeMapping.createTypeMapping(name, name, op.getNextTpmId(), null);
    Vector vec = new Vector(1);
    vec.add(tpm);
    op.setBackendResponse(vec);
    op.setConnectorMapping(new DefaultConnectorMapping());
  }


  /**
   * Parse the message fields in the wicxml, which represent the
   * subscription end message.
   *
   * @param wicDef the wiclet definition
   * @param sub is the subscription object
   * @param opMap is the operation mapping object
   *
   * @return a list of TypeMapping
   */
  private List parseSubEndWicletComponent(WicletDef wicDef, Subscription sub, OperationMapping opMap) {
  	Component subEndMsg = wicDef.getComponent(sub.getSubEndMsg());
    Vector vec = new Vector(subEndMsg.getFields().size());
    Iterator elemIter = subEndMsg.getOrderedFields();
    while (elemIter.hasNext()) {
      Field fld = ((Field) elemIter.next());
      // Top-level fields are parsed with a null parent; nested component fields are expanded by
      // parseWicletMsgField.
      vec.add(parseWicletMsgField(opMap, wicDef, fld, null));
    }
    return vec;
  }


  /**
   * Prepare the notification operation mapping. An ID field is put
   * in front of the existing backend response mappings, the message
   * codes and notification flags are taken from the notification
   * message, and the wiclet response is set from the type mappings
   * of the notification message.
   *
   * @param op is the operation mapping we want to prepare
   * @param wicDef contains the whole wiclet definition
   * @param sub is the subsciption object
   * @throws AGException when errors occur
   */
  private void prepareNotificationOperation(OperationMapping op, WicletDef wicDef, Subscription sub) throws AGException {
    // Both message codes come from the notification message id, so the operation found by either
    // lookup in processSubscriptions is keyed to that message.
    op.setRequestMessageCode(wicDef.getMessageId(sub.getNotifyMsg()));
    op.setResponseMessageCode(wicDef.getMessageId(sub.getNotifyMsg()));
    // Keep-last and background behaviour are taken from the notification component's isKeepLast
    // and isSilent flags.
    op.setNotifKeepLastFlag(wicDef.getComponent(sub.getNotifyMsg()).isKeepLast());
    op.setIsBackground(wicDef.getComponent(sub.getNotifyMsg()).isSilent());
    // An ID field is placed first in the backend response; the existing backend response must be
    // non-null since it is iterated below.
    TypeMapping idTm = TypeMapping.createTypeMapping(new QName("", "ID"), Constants.XSD_STRING, op.getNextTpmId(), null);
    Iterator respIter = op.getBackendResponse().iterator();
    Vector vec = new Vector();
    vec.add(idTm);

    while (respIter.hasNext()) {
      TypeMapping notifyTm = (TypeMapping) respIter.next();
      // Each existing mapping's order is raised by one to make room for the ID, so orders 0 and 1
      // become 1 and 2.
      notifyTm.setOrder(notifyTm.getOrder() + 1);
      vec.add(notifyTm);
    }
    op.setBackendResponse(vec);

    Component wicletNotificationCmp = wicDef.getComponent(sub.getNotifyMsg());
    // If the notification component is missing, the wiclet response is left as it was, but the
    // connector mapping is still replaced.
    if (wicletNotificationCmp != null) {
      String wicName = wicletNotificationCmp.getName();

      List<TypeMapping> lst = wicDef.getTpmForMsg(wicName);
      if ( lst != null) {
        Iterator<TypeMapping> iter = lst.iterator();
        while(iter.hasNext()) {
          TypeMapping tpm = iter.next();
          // Same ID fix-up as for the unsubscribe message: an ID without a mapping path maps to
          // its local name, changed in place in the list returned by getTpmForMsg.
          if (("ID".equals(tpm.getElementLocalname()))
              && ((tpm.getMappingPath() == null) || (tpm.getMappingPath().length() == 0))) {
            tpm.setMappingPath(tpm.getQualifiedElementName().getLocalPart());
          }
        }
      }
      op.setWicletResponse(wicDef.getTpmForMsg(wicName));
    }
		op.setConnectorMapping(new DefaultConnectorMapping());
	}


  /**
   * Create a new subscribe connector mapping from the given unsubscribe
   * connector mapping and subscribe connector mapping.
   *
   * @param conMap the subscribe connector mapping
   * @param unsubConMap the unsubscribe connector mapping
   * @return the newly created WseSubscribeConnectorMapping instance
   */
  private WseSubscribeConnectorMapping createSubConnectorMapping(ConnectorMapping conMap, ConnectorMapping unsubConMap) {
    // Always builds a new mapping; the two source mappings are only read.
    WseSubscribeConnectorMapping wseConMap = new WseSubscribeConnectorMapping();
    // A subscribe operation that already has a WSE mapping supplies both its subscribe and
    // management settings; otherwise its mapping is cast to WSConnectorMapping, and any other type
    // throws ClassCastException, which processSubscriptions wraps as a subscription error.
    if (conMap instanceof WseSubscribeConnectorMapping) {
      WseSubscribeConnectorMapping source = (WseSubscribeConnectorMapping) conMap;
      wseConMap.setSubscribeUsername(source.getSubscribeUsername());
      wseConMap.setSubscribePassword(source.getSubscribePassword());
      wseConMap.setSubscribeTarget(source.getSubscribeTarget());
      wseConMap.setSubscribeSOAPAction(source.getSubscribeSOAPAction());

      wseConMap.setMgmtUsername(source.getMgmtUsername());
      wseConMap.setMgmtPassword(source.getMgmtPassword());
      wseConMap.setMgmtTarget(source.getMgmtTarget());
      wseConMap.setMgmtSOAPAction(source.getMgmtSOAPAction());
    } else {
      WSConnectorMapping source = (WSConnectorMapping) conMap;
      wseConMap.setSubscribeUsername(source.getUsername());
      wseConMap.setSubscribePassword(source.getPassword());
      wseConMap.setSubscribeTarget(source.getTarget());
      wseConMap.setSubscribeSOAPAction(source.getSOAPAction());
    }

    // When the unsubscribe mapping is a plain WS mapping, its values overwrite the management
    // fields copied above; a WSE source with management target A and an unsubscribe target B ends
    // with B.
    if (unsubConMap instanceof WSConnectorMapping) {
      WSConnectorMapping source = (WSConnectorMapping) unsubConMap;
      wseConMap.setMgmtUsername(source.getUsername());
      wseConMap.setMgmtPassword(source.getPassword());
      wseConMap.setMgmtTarget(source.getTarget());
      wseConMap.setMgmtSOAPAction(source.getSOAPAction());
    }
    return wseConMap;
	}
}
