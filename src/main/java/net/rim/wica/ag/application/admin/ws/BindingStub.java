/*
 * Common part of the Axis client stubs of the application's web services (admin, admin
 * management, discovery inquiry and publishing). A stub names its port interface and the bean,
 * enumeration and fault classes the port exchanges. The operation descriptions (parameters,
 * return type and typed faults) are read once per port interface from the interface itself, the
 * same way the server's Axis engine reads them from the implementation, so both ends agree. Each
 * call builds an rpc/encoded Call carrying the stub's endpoint, credentials, timeout and type
 * mappings. A fault the server throws comes back as the same fault class.
 */
package net.rim.wica.ag.application.admin.ws;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.HashMap;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;
import org.apache.axis.description.JavaServiceDesc;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.DeserializerFactory;
import org.apache.axis.encoding.SerializerFactory;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.encoding.TypeMappingRegistryImpl;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.encoding.ser.EnumDeserializerFactory;
import org.apache.axis.encoding.ser.EnumSerializerFactory;
import org.apache.axis.soap.SOAPConstants;
import org.apache.axis.utils.JavaUtils;

public abstract class BindingStub extends Stub {
    /**
     * Operation descriptions by port interface, shared by all stubs of one port.
     */
    private static final HashMap _descs = new HashMap();

    private String _namespace;

    private Class[] _types;

    private JavaServiceDesc _desc;

    /**
     * @param endpointURL address of the port
     * @param service the locator that made the stub, or null for a plain Axis service
     * @param port the port interface the stub implements
     * @param namespace namespace of the operations and of the types that carry no XML type
     * @param types the bean, enumeration and fault classes the port exchanges
     */
    protected BindingStub(URL endpointURL, javax.xml.rpc.Service service, Class port, String namespace,
            Class[] types) throws AxisFault {
        super.cachedEndpoint = endpointURL;
        super.service = service != null ? service : new Service();
        _namespace = namespace;
        _types = types;
        synchronized (_descs) {
            _desc = (JavaServiceDesc) _descs.get(port);
            if (_desc == null) {
                TypeMappingRegistryImpl registry = new TypeMappingRegistryImpl();
                TypeMapping tm = registry.getOrMakeTypeMapping(Constants.URI_SOAP11_ENC);
                for (int i = 0; i < types.length; i++) {
                    QName xmlType = getXmlType(types[i]);
                    tm.register(types[i], xmlType, getSerializer(types[i], xmlType), getDeserializer(types[i], xmlType));
                }
                _desc = new JavaServiceDesc();
                _desc.setTypeMappingRegistry(registry);
                _desc.setTypeMapping(tm);
                _desc.setDefaultNamespace(namespace);
                _desc.loadServiceDescByIntrospection(port, tm);
                _descs.put(port, _desc);
            }
        }
    }

    /**
     * The XML type a class declares in its type metadata; a class without metadata is named in the
     * stub's namespace by its short name.
     */
    private QName getXmlType(Class type) {
        TypeDesc typeDesc = TypeDesc.getTypeDescForClass(type);
        if (typeDesc != null && typeDesc.getXmlType() != null) {
            return typeDesc.getXmlType();
        }
        String name = type.getName();
        return new QName(_namespace, name.substring(name.lastIndexOf('.') + 1));
    }

    /**
     * Enumerations are the classes with a fromValue(String) factory; every other class is a bean.
     */
    private static boolean isEnumeration(Class type) {
        try {
            type.getMethod("fromValue", new Class[] { String.class });
            return true;
        }
        catch (NoSuchMethodException e) {
            return false;
        }
    }

    private static SerializerFactory getSerializer(Class type, QName xmlType) {
        if (isEnumeration(type)) {
            return new EnumSerializerFactory(type, xmlType);
        }
        return new BeanSerializerFactory(type, xmlType);
    }

    private static DeserializerFactory getDeserializer(Class type, QName xmlType) {
        if (isEnumeration(type)) {
            return new EnumDeserializerFactory(type, xmlType);
        }
        return new BeanDeserializerFactory(type, xmlType);
    }

    private Call createCall() throws RemoteException {
        Call call;
        try {
            call = super._createCall();
        }
        catch (ServiceException e) {
            throw new AxisFault("Failure trying to get the Call object", e);
        }
        if (super.maintainSessionSet) {
            call.setMaintainSession(super.maintainSession);
        }
        if (super.cachedUsername != null) {
            call.setUsername(super.cachedUsername);
        }
        if (super.cachedPassword != null) {
            call.setPassword(super.cachedPassword);
        }
        if (super.cachedEndpoint != null) {
            call.setTargetEndpointAddress(super.cachedEndpoint);
        }
        if (super.cachedTimeout != null) {
            call.setTimeout(super.cachedTimeout);
        }
        if (super.cachedPortName != null) {
            call.setPortName(super.cachedPortName);
        }
        Enumeration keys = super.cachedProperties.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            call.setProperty(key, super.cachedProperties.get(key));
        }
        call.setEncodingStyle(Constants.URI_SOAP11_ENC);
        for (int i = 0; i < _types.length; i++) {
            QName xmlType = getXmlType(_types[i]);
            call.registerTypeMapping(_types[i], xmlType, getSerializer(_types[i], xmlType),
                                     getDeserializer(_types[i], xmlType), false);
        }
        return call;
    }

    /**
     * Calls one operation of the port and returns its result converted to the operation's return
     * type, a primitive result boxed. A typed fault from the server is thrown as it is.
     */
    protected Object invoke(String operation, Object[] args) throws RemoteException {
        Call call = createCall();
        OperationDesc op = _desc.getOperationByName(operation);
        if (op.getReturnType() == null) {
            // a void operation: said so, or Axis logs that no return type was given
            op.setReturnType(org.apache.axis.encoding.XMLType.AXIS_VOID);
        }
        call.setOperation(op);
        call.setUseSOAPAction(true);
        call.setSOAPActionURI("");
        call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        call.setOperationName(new QName(_namespace, operation));
        setRequestHeaders(call);
        setAttachments(call);
        Object resp = call.invoke(args);
        if (resp instanceof RemoteException) {
            throw (RemoteException) resp;
        }
        extractAttachments(call);
        if (resp == null || op.getReturnClass() == null) {
            return resp;
        }
        return JavaUtils.convert(resp, op.getReturnClass());
    }
}
