/*
 * Maps system-service operations with the inherited SOAP flow unchanged. It reports itself as
 * system through isSystem and marks every operation mapping it returns as loggable.
 */
package net.rim.wica.ag.services.application.parser;

import javax.wsdl.BindingOperation;
import javax.wsdl.Port;

import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.services.application.OperationMapping;
import net.rim.wica.ag.services.application.WicletMapping;

import org.apache.axis.wsdl.symbolTable.SymbolTable;

public class MapOperationsSystem extends MapOperationsSOAP {
  public MapOperationsSystem(String wicletName, String wicletVersion, SymbolTable symTbl, Annotation an, WicletDef wicDef,
      WicletMapping wicletMapping, byte[] bundle) {
    super(wicletName, wicletVersion, symTbl, an, wicDef, wicletMapping, bundle);
  }

  @Override
  boolean isSystem() {
    return true;
  }

  @Override
  OperationMapping processOperation(Port port, BindingOperation bindingOperation, ServiceDescriptor serviceDesc,
      boolean isHttpsAllowed) throws AGException {
    OperationMapping opMap = super.processOperation(port, bindingOperation, serviceDesc, isHttpsAllowed);
    // The flag is set after the superclass has built the full mapping, and that flow never sets
    // it.
    opMap.setCanBeLogged(true);
    return opMap;
  }

}
