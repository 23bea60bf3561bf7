/*
 * Holds an operation's name, its input and output message names, and a table that maps each fault
 * name to a wiclet message name. addSoapFault fills the table and getWicletFaultMsg reads it.
 */
package net.rim.wica.ag.services.application.parser;

import java.util.HashMap;
import java.util.Map;

public class OperationInfo
{
  private String _name;
  private String _inputMsgName;
  private String _outputMsgname;

  private Map<String, SoapFault> _faults = new HashMap<String, SoapFault>();

  public void setOperName(String name)
  {
    _name = name;
  }

  public String getOperName()
  {
    return _name;
  }

   public void setInputMsgName(String name)
  {
    _inputMsgName = name;
  }

  public String getInputMsgName()
  {
    return _inputMsgName;
  }

  public void setOutputMsgName(String name)
  {
    _outputMsgname = name;
  }

  public String getOutputMsgName()
  {
    return _outputMsgname;
  }

  public void addSoapFault(String faultName, String wicletMsgName)
  {
    SoapFault fault = new SoapFault(faultName, wicletMsgName);
    // A second fault with the same name replaces the first.
    _faults.put(faultName, fault);
  }

  public String getWicletFaultMsg(String faultName)
  {
    SoapFault fault = _faults.get(faultName);
    // An unknown fault name returns null, as does a fault that was registered with a null message
    // name.
    return (fault == null) ? null : fault.getMsgName();
  }

  class SoapFault {

    private String _faultName;
    private String _faultWicletMessage;

    SoapFault(String faultName, String msgName)
    {
      _faultName = faultName;
      _faultWicletMessage = msgName;
    }

    public String getFaultName()
    {
      return _faultName;
    }

    public String getMsgName()
    {
      return _faultWicletMessage;
    }
  }
}
