/*
 * Sends a message to the node that owns its device as an HTTP POST, then acts on the reply. The
 * message is completed, rerouted through Router.handleRoutingError when the peer is unreachable,
 * or rerouted through handleRoutingRejection when the peer reports it does not own the device. The
 * request body layout must match what ForwardedRoutableMessage reads on the receiving node.
 * Transport failures reach onError and take the same path as an unreachable peer.
 */
package net.rim.wica.ag.services.cluster.router;

import net.rim.firefly.http.HttpClientHandler;
import net.rim.firefly.http.HttpMethod;
import net.rim.firefly.http.HttpRequest;
import net.rim.firefly.http.HttpResponse;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.stream.BinaryOutputStream;
import net.rim.wica.ag.services.cluster.ClusterService;
import net.rim.wica.ag.services.cluster.ClusterServiceFactory;
import net.rim.wica.ag.services.cluster.assignment.AssignmentNotFoundException;
import net.rim.wica.ag.services.cluster.assignment.AssignmentNotOwnerException;
import net.rim.wica.ag.services.cluster.assignment.Destination;

import org.apache.commons.logging.Log;

/**
 * Forwards a <code>RoutableMessage</code> to its destination node with an
 * HTTP POST request and handles the response.
 */
public class HttpRoutingInvocation implements HttpClientHandler {

  private RoutableMessage _message;

  private Destination _dest;

  private static final Log LOGGER = LogFactory.getLog(HttpRoutingInvocation.class);

  public HttpRoutingInvocation(RoutableMessage message, Destination dest) {
    _message = message;
    _dest = dest;
  }

  public void getHttpRequest(HttpRequest httpRequest) throws Exception {
    httpRequest.setMethod(HttpMethod.POST);
    // Serialize the destination ID and RoutableMessage in the request body.
    BinaryOutputStream bos = new BinaryOutputStream();
    // The receiving node compares this ID with its own and rejects the message if they differ.
    bos.writeString(_dest.getID());
    // The receiver instantiates this class by name through newInstance, so every message class
    // needs an accessible no-argument constructor.
    bos.writeString(_message.getClass().getName());
    bos.writeBytes(_message.serialize());
    httpRequest.setBody(bos.toByteArray());
  }

  public void onError(Throwable e) {
    LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME,
        ErrorCode.CLUSTER_ROUTING_FAILURE);
    logMsg.addParm(ErrorCode.PARM_NODE_ID, _dest.getID());
    logMsg.addParm(ErrorCode.PARM_DEVICE_ID, _message.getDeviceID());
    logMsg.addException(e);
    LOGGER.error(logMsg, e);

    ClusterService svc = ClusterServiceFactory.createClusterService();
    svc.getRouter().handleRoutingError(_message, _dest);
  }

  public void receiveHttpResponse(HttpResponse response) throws Exception {
    ClusterService svc = ClusterServiceFactory.createClusterService();
    int httpStatus = response.getStatusCode();
    // RoutableMessageListener answers 404 while its cluster service is not started, so this status
    // is handled like a peer that is down.
    if (httpStatus == 404) {
      svc.getRouter().handleRoutingError(_message, _dest);

    } else if (httpStatus == 200) {
      byte[] result = response.getBody();
      if (result == null) {
        _message.complete(null);
        return;
      }

      ForwardedRoutableMessageResponse routingResponse = new ForwardedRoutableMessageResponse();
      routingResponse.deserialize(result);

      Exception exception = routingResponse.getException();
      if (exception == null) {
        _message.complete(routingResponse.getPayload());
      } else if (RoutingErrorException.class.getName().equals(
          exception.getClass().getName())) {
        svc.getRouter().handleRoutingError(_message, _dest);
      } else if (AssignmentNotOwnerException.class.getName().equals(
          exception.getClass().getName())) {
        svc.getRouter().handleRoutingRejection(_message, _dest);
      } else if (AssignmentNotFoundException.class.getName().equals(
          exception.getClass().getName())) {
        svc.getRouter().handleRoutingRejection(_message, _dest);
      } else {
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CLUSTER_SERVICE_NAME,
            ErrorCode.CLUSTER_ROUTING_UNEXPECTED_EXCEPTION);
        logMsg.addParm(ErrorCode.PARM_NODE_ID, _dest.getID());
        logMsg.addParm(ErrorCode.PARM_DEVICE_ID, _message.getDeviceID());
        logMsg.addParm(ErrorCode.PARM_EXCEPTION, exception.getClass().getName());
        LOGGER.warn(logMsg);
        _message.complete(null);
      }

    } else if (httpStatus >= 500) {
      svc.getRouter().handleRoutingError(_message, _dest);

    } else {
      _message.complete(response.getBody());
    }
  }

}
