/*
 * JAX-RPC service that hands out Admin stubs, either for its own address from getAdminAddress or
 * for a caller-supplied port URL.
 */
package net.rim.wica.ag.application.admin.ws;

public interface AdminService extends javax.xml.rpc.Service {
    public java.lang.String getAdminAddress();

    public net.rim.wica.ag.application.admin.ws.Admin getAdmin() throws javax.xml.rpc.ServiceException;

    public net.rim.wica.ag.application.admin.ws.Admin getAdmin(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
