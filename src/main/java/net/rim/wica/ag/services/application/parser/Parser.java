/*
 * Builds the WicletMapping that the engine uses for one deployed bundle, which it receives as JAR
 * bytes. createApplicationMappings picks one of three paths. A polling browser-push app set up by
 * the deployment config gets a single hand-built operation. A bundle with a deployment config, or
 * one with only service_descriptor.xml, first gets a map of endpoint ServiceDescriptors keyed
 * "wsdlId:service:port", which createWicletMappings then uses. That method reads mappings.index
 * for binding directories and parses wiclet.xml. It then parses each directory's optional .wsdl
 * with Axis and its .map annotation, and in a second pass over the same directories picks a
 * MapOperations handler or builds message-only operations. The bundle bytes and id sit in fields
 * set by the entry method and read by the helpers, so an instance holds one bundle at a time.
 */
package net.rim.wica.ag.services.application.parser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.extensions.schema.SchemaReference;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.rim.wica.ag.ServerVersion;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.util.Constants;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.application.ConnectorMapping;
import net.rim.wica.ag.services.application.DeploymentConfig;
import net.rim.wica.ag.services.application.DeploymentConfigPort;
import net.rim.wica.ag.services.application.DeploymentConfigProperty;
import net.rim.wica.ag.services.application.MappingBundleCompatiblityException;
import net.rim.wica.ag.services.application.MappingLoadException;
import net.rim.wica.ag.services.application.OperationMapping;
import net.rim.wica.ag.services.application.TypeMapping;
import net.rim.wica.ag.services.application.WicletMapping;
import net.rim.wica.ag.services.connector.browserPush.BrowserPushConnectorMapping;
import net.rim.wica.ag.services.provisioning.Bundle;
import net.rim.wica.ag.services.provisioning.BundleException;
import net.rim.wica.common.ReservedWicletConstants;
import net.rim.wica.common.SecurityConstants;
import net.rim.wica.compatibility.versionranges.WicletVersionRange;

import org.apache.axis.wsdl.symbolTable.BaseTypeMapping;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.commons.logging.Log;
import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Class goal here is to find out what kind of operation are present
 * in the submitted Wiclet mapping bundle. How those operations can
 * be invoked and what WICA Network Protocol commands they satisfy from
 * the WICA Application Runtime request.
 * 
 * A number of important decisions throughout the mapping process
 * goes something along those lines:
 *
 * 1. Did publisher provide a WSDL file or plain old sockets is to be used
 * 2. Did publisher provide explicitly defined operations in wiclet.xml
 *
 * If WSDL is defined then all operation are taken from there.
 * If wiclet.xml is defined then we might need to search WSDL file for types.
 * With wiclet.xml operation is defined as a WICA Message.
 * 
 */
public class Parser
{
    private static final Log _logger = LogFactory.getLog( Parser.class );

    /**
     * Set at construction and passed to every handler and load exception. Only the polling path
     * copies them into the result; the other paths take uri and version from wiclet.xml.
     */
    private String _wicletUri;
    private String _wicletVersion;

    /**
     * Set by createApplicationMappings; read here only when getEndPointsMap wraps a bundle error.
     */
    private long _wicletId;

    /**
     * JAR bytes of the bundle being mapped. getEndPointsMap and every MapOperations handler read
     * this field instead of a parameter, so it must be assigned before either runs.
     */
    private byte[] _bundle;


    /**
     * Stores only the identity; nothing is read from a bundle until createApplicationMappings is
     * called.
     */
    public Parser( String wicletUri, String wicletVersion )
    {
        this._wicletUri = wicletUri;
        this._wicletVersion = wicletVersion;
    }


    /** 
     *  This is an entry method, everything starts and ends here
     * 
     * @param wicletId   deployed wiclet id.
     * @param wicletJarBytes   byte array representing Wiclet Bundle (JAR file).
     * @param msgIds  the map of the pre-defined list of WICA Messages.
     * @param endpointUrl  the service endpoint url . required for SOAP protocol.
     * @param agUrl  the Access Gateway url.
     * @return WicletMapping The single source of truth in order to get work done by WICA Engine.
     * @throws AGException
     */
    @SuppressWarnings ( "unchecked")
    public WicletMapping createApplicationMappings( long wicletId, byte[] wicletJarBytes, Map<String, Integer> msgIds, String endpointUrl,
        String agUrl ) throws AGException
    {
        // Both fields are assigned before any branch because getEndPointsMap reads _bundle
        // directly.
        _bundle = wicletJarBytes;
        _wicletId = wicletId;

        WicletMapping wm = new WicletMapping( wicletId );

        // Retrieve deployment configuration file data
        DeploymentConfig dpConfig = null;
        try
        {
            dpConfig = ParserUtil.getDeploymentConfig( wicletJarBytes );
        }
        catch( DeploymentConfigLoadException ex )
        {
            // A missing or unreadable deployment config is only logged; dpConfig stays null, which
            // selects the service-descriptor path below.
            _logger.warn( ex.getMessage() );
        }

        // check if we are dealing with BrowserPush application
        String dataSourceConn = null;
        String presentationConn = null;
        if( dpConfig != null ){
            // Both connector ids come from the port named "BrowserPushApp". When dataSourceConn is
            // not "Polling", the general deployment-config branch runs instead.
            dataSourceConn = dpConfig.getPortPropertyAttributeValue("BrowserPushApp", "dataSourceConnector.id", "value");
            presentationConn = dpConfig.getPortPropertyAttributeValue("BrowserPushApp", "presentationConnector.id", "value");
        }
        
        // The literal is on the left, so a null dataSourceConn simply fails the test. This branch
        // never reads mappings.index, wiclet.xml, annotations or any wsdl.
        if("Polling".equals(dataSourceConn)) // BrowserPush/Polling application, so code a bit specific in here.
        {
            // Put into single map "operationmapping.{0,1}" and
            // attach another map "presentation.*" to the OperationMapping
            
            Map<String, OperationMapping> operationMappings = new HashMap<String,OperationMapping>();
            OperationMapping opMap = new OperationMapping();
            // Code 1 matches the key "1" under which this single operation is stored below.
            opMap.setRequestMessageCode(1); //hack for BP -> PULL
            ConnectorMapping connInfo = ConnectorMappingFactory.getInstance().createConnectorInfoMapping(dataSourceConn, null, null, _bundle);
            opMap.setConnectorMapping(connInfo);
            wm.setApplicationType(Constants.APPLICATION_TYPE_PUSHMARK);
            // The presentation connector is built from the same bundle bytes and hangs off the
            // same operation as a second connector.
            ConnectorMapping connInfo2 = ConnectorMappingFactory.getInstance().createConnectorInfoMapping(presentationConn, null, null, _bundle);
            opMap.setPresentationConnectorMapping(connInfo2);
            opMap.setOperationName(new QName("","BrowserPushOperation"));
            operationMappings.put(Integer.toString(1), opMap);
            
            wm.setOperationMappings(operationMappings);
            wm.setWicletUri(_wicletUri);
            // The presentation connector must be a BrowserPushConnectorMapping for this cast; its
            // title becomes the wiclet name.
            wm.setWicletName(((BrowserPushConnectorMapping)connInfo2).getTitle());
            wm.setWicletLocale("en"); //TODO: from deployment config if specified.
            wm.setWicletVersion(_wicletVersion);
        }
        else if ( dpConfig != null )
        {
            // Scratch mapping that only collects the locale and RE version from the config.
            // createWicletMappings returns a fresh mapping, so these values are copied onto it
            // afterwards.
            WicletMapping tmpwm = new WicletMapping(wicletId);

            Map<String,ServiceDescriptor> map = getEndPointsMapFromDC( tmpwm, dpConfig );
            wm = createWicletMappings(wicletId, wicletJarBytes, msgIds, endpointUrl, agUrl, map);
            wm.setWicletLocale( tmpwm.getWicletLocale() );
            wm.setDependentReVersion( tmpwm.getDependentReVersion() );
        }
        else // there is no deployment configuration file in the wiclet bundle. Look for service_descriptor in wsdl
        {
            // Same scratch-mapping pattern, this time filled from service_descriptor.xml by
            // getEndPointsMap.
            WicletMapping tmpwm = new WicletMapping(wicletId);

            Map<String,ServiceDescriptor> map = getEndPointsMap( tmpwm );
            wm = createWicletMappings(wicletId, wicletJarBytes, msgIds, endpointUrl, agUrl, map);

            wm.setWicletLocale( tmpwm.getWicletLocale() );
            wm.setDependentReVersion( tmpwm.getDependentReVersion() );
            // The multi-domain flag is copied only on this path, since it comes from the service
            // descriptor.
            wm.setMultiDomain( tmpwm.isMultiDomain() );
        }

        return wm;        
    }
   
    /**
     *  workhorse...
     * 
     * @param wicletId   deployed wiclet id.
     * @param wicletJarBytes   byte array representing Wiclet Bundle (JAR file).
     * @param msgIds  the map of the pre-defined list of WICA Messages.
     * @param endpointUrl  the service endpoint url . required for SOAP protocol.
     * @param agUrl  the Access Gateway url.
     * @param endPointsMap  the service descriptors keyed by wsdl id, service and port.
     * @return WicletMapping The single source of truth in order to get work done by WICA Engine.
     * @throws AGException
     */
    private WicletMapping createWicletMappings( long wicletId, byte[] wicletJarBytes, Map<String, Integer> msgIds, String endpointUrl,
        String agUrl, Map<String,ServiceDescriptor> endPointsMap ) throws AGException
    {
        // Stays null when mappings.index lists no binding locations. The result then has no
        // operation mappings, and the fault step at the end is skipped.
        Map<String, OperationMapping> operationMappings = null;
        // parseWsdl appends one namespace map per parsed wsdl to this list.
        ArrayList<Map> uriMap = new ArrayList<Map>();

        // save for re-use
        _bundle = wicletJarBytes;

        // whether SSL backends are allowed
        boolean isHttpsAllowed = AdminServiceFactory.createAdminService().allowSslBackends();
  
        WicletMapping wm = new WicletMapping(wicletId);

        // Throws InvalidConfigurationException when mappings.index cannot be read from the bundle.
        Iterator<String> bindingLocs = getBindingLocations( wicletJarBytes );
        boolean parseWiclet = bindingLocs.hasNext();  // operations are only built when the index lists binding locations

        WicletParser wp = new WicletParser();

        /*
             * Parse the wiclet.xml file and build up a WicletDef object.  The wiclet parser does not build the operation
             * mappings at this point.  This will be done when the annotations relating to each wsdl are also resolved.
             */
        WicletDef wicDef = parseWicletDefinition( wicletJarBytes, wicletId, msgIds, wp );
        // On this path the uri, name and version come from wiclet.xml, not from the constructor
        // arguments.
        wm.setWicletUri( wicDef.getUri() );
        wm.setWicletName( wicDef.getName() );
        wm.setWicletVersion( wicDef.getVersion() );

        if( parseWiclet )
        {
            operationMappings = new HashMap<String, OperationMapping>();
        }
          
        // Two lists are consumed in the second pass. annots gets one entry per binding directory,
        // but symTbls gets one only per directory that has a wsdl. They stay aligned because
        // symIter is advanced only in the wsdl branch below.
        ArrayList<Annotation> annots = new ArrayList<Annotation>();
        ArrayList<SymbolTable> symTbls = new ArrayList<SymbolTable>();
            
        /* 
             * ************************************************************
             * 
             * For each binding location will load the annotation file, the wsdl file and parse each for later processing
             * 
             * ************************************************************
             */
        while( bindingLocs.hasNext() )
        {
            String bindingDir = bindingLocs.next();
            Annotation an;
            // Returns bindingDir + ".wsdl" when that entry exists in the bundle, otherwise null.
            String wsdlFileName = getWsdlFileName( wicletJarBytes, bindingDir );
            if( wsdlFileName != null )
            {
                // Also appends the symbol table to symTbls, which the second pass relies on.
                SymbolTable symbolTbl = parseWsdl( wicletJarBytes, wsdlFileName, symTbls, uriMap );
                //Parse also the corresponding annotation file.
                an = parseAnnotation( symbolTbl, bindingDir, wicDef, wicletJarBytes );
            }
            else
            {
                // no wsdl: parse the annotation file alone
                an = parseAnnotation( null, bindingDir, wicDef, wicletJarBytes );
            }

            // Added even when no wsdl exists, so annots has exactly one entry per binding
            // directory.
            annots.add( an );
        }

        if( parseWiclet )
        {
            // Runs only after every annotation is loaded, because building the operations draws on
            // all of them together.
            wp.buildWicletOperations( annots, wicDef );
        }


        // *************************************************************
        // recreate list of binDir
        // *************************************************************
        bindingLocs = getBindingLocations( wicletJarBytes );
        Iterator<Annotation> anIter = annots.iterator();
        Iterator<SymbolTable> symIter = symTbls.iterator();
        // *************************************************************

        /*
             * goal here is to create the map of wica protocol commands mapped to a Web Service Operation
             */
        while( bindingLocs.hasNext() )
        {
            String loc = bindingLocs.next();
            String wsdlFileName = getWsdlFileName( wicletJarBytes, loc );
            // Advanced once per directory, matching the one annotation added per directory in the
            // first pass.
            Annotation an = anIter.next();
            
            // Delegate class MapOperations performs type mapping and operations build up 
            if( wsdlFileName != null )
            {
                // The wsdl id uses forward slashes, so backslash separators in the file name are replaced.
                String wsdlId = wsdlFileName;
                // The regex "\\\\" matches one backslash, so "mappings\a.wsdl" becomes
                // "mappings/a.wsdl". The handler lookup compares this id with endpoint keys that
                // start with wsdlId + ":".
                wsdlId = wsdlId.replaceAll( "\\\\" , "/" );

                //
                // Find a message servicer for defined service
                //
                boolean isSystem = ReservedWicletConstants.isSystemWiclet( wicDef.getUri() );
                // symIter.next() is taken only here, mirroring parseWsdl, which adds a symbol
                // table only for directories that have a wsdl.
                MapOperations serv = getHandlerForTheService( endPointsMap, isSystem, symIter.next(), an, wicDef, wm, wsdlId );
                
                // Perform build operation for found servicer
                serv.buildBackendOperations(
                    endpointUrl, operationMappings, wsdlId, endPointsMap, isHttpsAllowed, agUrl, 
                    isSystem, wicletJarBytes );
                
            }
            // NO WSDL case ... for pure HTTP
            else if( parseWiclet )
            {
                // parseWiclet is always true when this loop body runs, since both iterators come
                // from the same index. Operations are built from the annotation's messages alone.
                buildBackendOperations( an, wicDef, operationMappings );
            }
        }

        wm.setOperationMappings( operationMappings );
        
        // apply Fault mappings template
        if (wicletId != 0 && wm.getOperationMappings() != null && 
                wm.getOperationMappings().get(String.valueOf(0)) == null &&
                wm.getOperationMappings().values().iterator().hasNext()) {
        	
        	// HashMap iteration order decides which operation supplies the namespace and the
        	// temporary ids for the fault fields.
        	OperationMapping opMap = wm.getOperationMappings().values().iterator().next();
        	addFaultMapping(wm, opMap,opMap.getOperationName().getNamespaceURI());
        }
        
        return wm;
    }   
        
  
    /**
     * Picks the operation mapper for a service: system wiclets, then the connector type
     * of the first endpoint of the wsdl, falling back to SOAP.
     * 
     * @param endPointsMap
     * @param isSystem
     * @param symTbl
     * @param an
     * @param wicDef
     * @param wicletMapping
     * @param wsdlId
     * @return the operation mapper for the service
     */
    private MapOperations getHandlerForTheService( Map<String,ServiceDescriptor> endPointsMap, boolean isSystem, SymbolTable symTbl, 
        Annotation an, WicletDef wicDef, WicletMapping wicletMapping, String wsdlId )
    {
        MapOperations ps = null;
        // System wiclets always get the system handler, whatever connector their endpoints
        // declare.
        if (isSystem) {
        	ps = new MapOperationsSystem(_wicletUri, 
                    _wicletVersion, symTbl, an, wicDef, wicletMapping, _bundle);
        }
        
        // lets parse the endPointsMap and see what we've got
        if ( ps == null && endPointsMap != null && ! endPointsMap.isEmpty() )
        {
            // Only the first key starting with wsdlId + ":" is examined, because of the break
            // below. When one wsdl has several ports, HashMap order decides which descriptor's
            // connector type counts.
            Iterator iter = endPointsMap.keySet().iterator();
            String key = null;
            while ( iter.hasNext() )
            {
                key = (String) iter.next();
                if ( key.startsWith( wsdlId+":" ) )
                {
                    ServiceDescriptor sd = endPointsMap.get(key);
                    String val = sd.getConnectorType();
                    // Selection is by prefix: "database…" gives the DB handler and "http…" the
                    // HTTP handler. Any other value, including null, leaves ps null and falls
                    // through to SOAP. Example: "httpConnector" selects MapOperationsHTTP.
                    if ( (val != null) && val.startsWith( "database" ) )
                    {
                        ps = new MapOperationsDB(_wicletUri, 
                            _wicletVersion, symTbl, an, wicDef, wicletMapping, _bundle);
                    }
                    else if ( (val != null) && val.startsWith( "http" ) )
                    {
                        ps = new MapOperationsHTTP(_wicletUri, 
                            _wicletVersion, symTbl, an, wicDef, wicletMapping, _bundle);
                    }
                    break;
                }
                
            }
            
        }

        // fallback on soap as default binding
        if ( ps == null )
        {
            ps = new MapOperationsSOAP(_wicletUri, 
                _wicletVersion, symTbl, an, wicDef, wicletMapping, _bundle);
        }
        
        return ps;
    }

    /*
     * Checks that wiclet dependencies are satisfied
     */
    private void verifyDependencies( Map<String,PublishDependency> dependencies ) throws MappingBundleCompatiblityException
    {
        // Only the dependency under key "2" is checked. A null map or a missing key means no check
        // is made.
        if ( dependencies != null && dependencies.containsKey( "2" ) )
        {
            PublishDependency item = dependencies.get("2");

            String bundleMinServerVersion = item.getVersion();
            // A version outside the accepted range aborts mapping with
            // MappingBundleCompatiblityException.
            verifyVersion( bundleMinServerVersion );
        }
    }

    private void verifyVersion( String version ) throws MappingBundleCompatiblityException
    {
        // The accepted range runs from "0.0.0" up to this server's own version.
        WicletVersionRange wicVerRange = new WicletVersionRange("0.0.0",ServerVersion.SERVER_VERSION);

        if ( ! wicVerRange.isInRange( version ) )
        {
            throw new MappingBundleCompatiblityException(_wicletUri,version,ServerVersion.SERVER_VERSION);
        }

    }


    /*
    * Returns list of Strings representing a wsdl file location in the bundle.
    * Is any and/or no wsdl files defined and published?
    */
    private Iterator<String> getBindingLocations( byte[] wicletJarBytes ) throws AGException
    {
        List<String> wsdlLoc = new ArrayList<String>();
        Properties properties = new Properties();

        try
        {
        	InputStream is = null;
			Bundle bndl = new Bundle(wicletJarBytes);
			// The index lives at the bundle root as a properties file.
			byte[] bt = bndl.getBundleEntry("mappings.index");
			if (bt !=null) {
				is  = new ByteArrayInputStream(bt);
			}
            if( is == null )
            {
                throw new InvalidConfigurationException( ErrorCode.MAPPING_INDEX_FILE_NOT_FOUND, "mappings.index" );
            }
            properties.load( is);
        }
        catch( IOException e )
        {
            // Both read failures and bundle failures are reported as a missing mapping index.
            throw new InvalidConfigurationException(ErrorCode.MAPPING_INDEX_FILE_NOT_FOUND, "mappings.index", "", e );
        } catch (BundleException e) {
        	throw new InvalidConfigurationException(ErrorCode.MAPPING_INDEX_FILE_NOT_FOUND, "mappings.index", "", e );
		}

        if( properties.size() == 0 )
        {
            _logger.debug( "There is no wsdl in the index file in mapping directory " );
        }
        else
        {
            String baseName = null;
            // Keys ROOT_0, ROOT_1, … are read in order until the first missing number. Example:
            // ROOT_0=a, ROOT_1=b, ROOT_3=c gives "mappings/a" and "mappings/b"; c is ignored
            // because ROOT_2 is absent.
            int ind = 0;
            do
            {
                baseName = (String) properties.get( "ROOT_" + ind++ );
                
                if( baseName != null )
                {
                    // Each entry is a path prefix; ".wsdl" and ".map" are appended to it later.
                    wsdlLoc.add( "mappings/" + baseName );
                }
            }
            while( baseName != null );
        }

        return wsdlLoc.iterator();
    }
    
    /* 
     * Checks in the bundle if the wsdl file exists.  if not, then no wsdl
     */
    private String getWsdlFileName( byte[] wicletJarBytes, String bindingDir )
    {
        String wsdlFileName = null;
        String rc = null;

        // Example: "mappings/a" gives "mappings/a.wsdl".
        wsdlFileName = bindingDir + "." + "wsdl";

        try
        {
            if( ParserUtil.checkIfFileExists( wicletJarBytes, wsdlFileName ) )
            {
                rc = wsdlFileName;
            }
        }
        //no wsdl file found case. In this case rc is null
        catch( IOException ex )
        {
            // A read error is treated the same as a missing wsdl, so the directory is handled as
            // wsdl-less.
            ;
        }

        return rc;
    }
    
    
    /*
     * **************************************************************
     *  * Parses wiclet.xml
     *
     * wicletJarBytes - source bytes
     * wicletId - deployed wiclet id
     * msgIds - wica commands published with wiclet (app protocol signatures)
     * wp - the wiclet parser
     * @return WicletDef
     * @throws AGException
     *
     **************************************************************/
    private WicletDef parseWicletDefinition( byte[] wicletJarBytes, long wicletId, Map<String, Integer> msgIds, WicletParser wp )
        throws AGException
    {
        WicletDef wicDef;
        try
        {
            InputStream wicletFile = null;
            Bundle bndl = new Bundle(wicletJarBytes);
            byte[] bt = bndl.getBundleEntry("wiclet.xml");
            if (bt !=null) {
            	wicletFile  = new ByteArrayInputStream(bt);
            }
            // A bundle without wiclet.xml cannot be mapped and is reported as a configuration
            // error.
            if( wicletFile == null )
            {
                throw new InvalidConfigurationException( ErrorCode.MAPPING_WICLET_DEFINITION_FILE_NOT_FOUND, "wiclet.xml" );
            }
            else
            {
                // Loads the definition from the stream. The uri and version given at construction
                // are passed along with the jar bytes.
                wicDef = wp.load( wicletId, wicletJarBytes, wicletFile, _wicletUri, _wicletVersion );
                
                // When supplied, the pre-defined message ids are set on the definition before
                // post-processing; null keeps what load produced.
                if( msgIds != null )
                {
                    wicDef.setMessages( msgIds );
                }

                // Must follow setMessages so post-processing sees the final message ids.
                wicDef.doPostprocessing();
            }
        }
        catch( IOException exc )
        {
            // Every load failure is wrapped with the wiclet identity and id so callers see a
            // single exception type.
            throw new MappingLoadException( _wicletUri, _wicletVersion, wicletId, exc );
        } catch (BundleException exc) {
        	throw new MappingLoadException( _wicletUri, _wicletVersion, wicletId, exc );
		}
        catch( ParserConfigurationException exc )
        {
            throw new MappingLoadException( _wicletUri, _wicletVersion, wicletId, exc );
        }
        catch( SAXException exc )
        {
            throw new MappingLoadException( _wicletUri, _wicletVersion, wicletId, exc );
        }

        return wicDef;
    }

    // ************************************************************
    //
    // Parses an annotation file from the mapping dir. If one is found
    // with the same name next to the wsdl file.
    //
    // ************************************************************
    
    private Annotation parseAnnotation( SymbolTable symTbl, String bindingDir, WicletDef wicDef, byte[] wicletJarBytes )
        throws MappingLoadException
    {

        // Example: "mappings/a" gives "mappings/a.map".
        String filename = bindingDir + "." + "map";

        AnnotationParser anotParser = new AnnotationParser( _wicletUri, _wicletVersion );

        // Start off by building a document factory for the XML document
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed so the annotation's prefixed names resolve against the
        // wsdl namespaces.
        factory.setNamespaceAware( true );

        try
        {
            // external entities are not resolved
            factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            DocumentBuilder anParser = factory.newDocumentBuilder();

            InputStream is = null;
			Bundle bndl = new Bundle(wicletJarBytes);
			byte[] bt = bndl.getBundleEntry(filename);
			if (bt !=null) {
				is  = new ByteArrayInputStream(bt);
			}
			
            // Fetch the DOM Document - mapping level
            Document anDoc = anParser.parse( new InputSource( is) );
            // The document's first child is handed to the annotation parser as the mapping root.
            Node node = anDoc.getFirstChild();
            Map<String, String> uris;
            if( symTbl != null && symTbl.getDefinition() != null )
            {
                // Uses the wsdl's prefix-to-namespace map so the annotation can refer to wsdl
                // types. Without a wsdl the map is empty.
                uris = symTbl.getDefinition().getNamespaces();
            }
            else
            {
                // no wsdl definition available
                uris = new HashMap<String, String>();
            }
            Annotation an = anotParser.load( node, uris, symTbl == null ? null : symTbl );

            // verify that all of the components within the annotation file
            // have a valid base component
            an.resolveBaseTypes();
              
            // Resolves against the wiclet definition, so wiclet.xml must already be parsed;
            // createWicletMappings parses it before any annotation.
            an.resolveMsgPrototypes( wicDef );

            return an;
        }
        catch( AGException exc )
        {
            // The wiclet id is not known here, so -1 is used in all wrappers from this method.
            throw new MappingLoadException( _wicletUri, _wicletVersion, -1L, exc );
        }
        catch( ParserConfigurationException exc )
        {
            throw new MappingLoadException( _wicletUri, _wicletVersion, -1L, exc );
        }
        catch( SAXException exc )
        {
            throw new MappingLoadException( _wicletUri, _wicletVersion, -1L, exc );
        }
        catch( IOException exc )
        {
            throw new MappingLoadException( _wicletUri, _wicletVersion, -1L, exc );
        }
        
    }
    
    /**
    * Builds the fields of a fault message.
    * 
    * @param opMap
    * @param withMapPath
    * @return the fault fields
    */ 
    private List<TypeMapping> buildFaultTypeMappings( OperationMapping opMap, boolean withMapPath ){
    	
        // The five fields always come in this order: requestMsgCode, category, code, name, data.
        // Each takes a fresh id from opMap, so two calls produce two disjoint sets of ids.
        List<TypeMapping> list = new LinkedList<TypeMapping>();
        TypeMapping reqMsgCodeTpm =
            TypeMapping.createTypeMapping( new QName( "", "requestMsgCode"), Constants.XSD_INT,opMap.getNextTpmId(), null);

        if(withMapPath){
            // With withMapPath, the mapping path is just the local name, for example "category".
            reqMsgCodeTpm.setMappingPath( reqMsgCodeTpm.getQualifiedElementName().getLocalPart());
        }

        TypeMapping categoryTpm =
            TypeMapping.createTypeMapping(new QName("", "category"), Constants.XSD_INT,opMap.getNextTpmId(), null);

        if(withMapPath){
            categoryTpm.setMappingPath(categoryTpm.getQualifiedElementName().getLocalPart());
        }

        TypeMapping errCodeTpm =
            TypeMapping.createTypeMapping(new QName("", "code"), Constants.XSD_INT,opMap.getNextTpmId(), null);
        if(withMapPath){
            errCodeTpm.setMappingPath(errCodeTpm.getQualifiedElementName().getLocalPart());
        }

        TypeMapping errNameTpm =
            TypeMapping.createTypeMapping(new QName("", "name"), Constants.XSD_STRING,opMap.getNextTpmId(), null);
        if(withMapPath){
            errNameTpm.setMappingPath(errNameTpm.getQualifiedElementName().getLocalPart());
        }

        TypeMapping errDescriptionTpm =
            TypeMapping.createTypeMapping(new QName("", "data"), Constants.XSD_STRING,opMap.getNextTpmId(), null);

        if(withMapPath){
            errDescriptionTpm.setMappingPath(errDescriptionTpm.getQualifiedElementName().getLocalPart());
        }
        
        list.add( reqMsgCodeTpm );
        list.add( categoryTpm );
        list.add( errCodeTpm );
        list.add( errNameTpm );
        list.add( errDescriptionTpm );

        return list;
    }
    
    /**
    * Build a fault type mapping avail for all wiclets
    * 
    * @param wm
    * @param opMap
    * @param namespace
    */
    private void addFaultMapping( WicletMapping wm, OperationMapping opMap , String namespace )
    {
        OperationMapping op = new OperationMapping();
        op.setOperationName( new QName( namespace, "SoapFault"));
        // Same fields on both sides: the backend side has no mapping paths, the wiclet side has
        // them set to the field names.
        op.setBackendResponse(buildFaultTypeMappings(opMap, false));
        op.setWicletResponse( buildFaultTypeMappings(opMap, true));
        // Codes 0 match the key "0" this operation is stored under.
        op.setRequestMessageCode(0);
        op.setResponseMessageCode(0);
        op.setWicletMapping( wm );
        op.setRequestSecurityMode( SecurityConstants.SECURITY_MODE_AUTHENTICATED );
        op.setResponseSecurityMode( SecurityConstants.SECURITY_MODE_AUTHENTICATED );
        // The caller has already checked that key "0" is free, so no existing operation is
        // replaced.
        wm.getOperationMappings().put(String.valueOf(0), op);
     }
  
   
    /**
     * This portion of code provides information for WICA protocol. On AR side OperationMapping is used for representing a server operation 
     * definition which is invokable from AR by sending a message with a correct message id. AG side converts incoming DTO into a set of
     * TypeMappings and then Operation Mapping is used for service invocation.
     * 
     * @param an
     * @param wicDef
     * @param ops
     * @return the operation mappings keyed by message id
     * @throws AGException
     */
    private Map<String, OperationMapping> buildBackendOperations( Annotation an, WicletDef wicDef, Map<String, OperationMapping> ops ) throws AGException
    {
        Component anMsg;

        Iterator<Component> iter = an.getMessages();

        while( iter.hasNext() )
        {
            // A fresh lookup per message keeps parent mappings for paths from leaking between
            // messages.
            Map<String, TypeMapping> tpmLookup = new HashMap<String, TypeMapping>();
            // The operation is seeded with the next id from the wiclet definition.
            OperationMapping opMap = new OperationMapping( wicDef.getNextTpmId() );

            // operation is named after the message
            anMsg = iter.next();        
            opMap.setOperationName( new QName("",anMsg.getName()));
           
            /*
             * The fields of the wiclet message from wiclet.xml are translated
             * into the backend response fields.
             */
            String wicletMsgName = anMsg.getName();
            // When wiclet.xml defines no fields for the message, no backend response is set and
            // the wiclet response becomes null.
            List<TypeMapping> wLst = wicDef.getTpmForMsg(wicletMsgName);
            if(wLst != null) {
            	Iterator<TypeMapping> fieldIter = wLst.iterator();
            	
            	// Top-level fields get a null parent.
            	List<TypeMapping> bList = processFields(fieldIter, opMap, tpmLookup, null);
            
            	opMap.setBackendResponse(bList);
            }
            opMap.setWicletResponse(wLst);
             
            Component c = wicDef.getComponent( wicletMsgName );
            if( c != null )
            {
                opMap.setNotifKeepLastFlag( c.isKeepLast() ); 
                // The background flag is taken only from a component named after the annotation
                // message in the wiclet definition.
                opMap.setIsBackground( c.isSilent() );
            }
            opMap.setSupportUnspecifiedFields( wicDef.supportUnspecifiedFields() );
            
            wicDef.getMessageId( wicletMsgName );
            // Assign message id for client side
            int msgNum = wicDef.getMessageId( wicletMsgName );
            opMap.setRequestMessageCode( msgNum );
            // request and response share the same message id
            opMap.setResponseMessageCode( msgNum );
            // Place into lookup map
            ops.put( "" + wicDef.getMessageId( wicletMsgName ), opMap );
        }

        return ops;
    }


    /**
     * Converts each wiclet field into a backend mapping, in the same order, and sets pTpm as its
     * parent.
     */
    private List<TypeMapping> processFields(Iterator<TypeMapping> iter, OperationMapping opMap, Map<String, TypeMapping> tpmLookup, TypeMapping pTpm) {
    	List<TypeMapping> bLst = new LinkedList<TypeMapping>();
	   	while ( iter.hasNext() )
        {
		   	TypeMapping wTpm = iter.next();
	        TypeMapping tpm = createTpmForField(wTpm, opMap, tpmLookup);
	        
	        tpm.setParent(pTpm);
	        
		   	bLst.add(tpm);
        }
	   	return bLst;
    }


    private TypeMapping createTpmForField(TypeMapping wTpm, OperationMapping opMap, Map<String, TypeMapping> tpmLookup) {
    	
    	// Component fields carry no element type, so createTpm falls back to using the
    	// name-derived QName as the type.
    	QName type = wTpm.isComponent() ? null : wTpm.getElementType();
    	TypeMapping tpm = createTpm(type, opMap, wTpm.getMappingPath(), tpmLookup, wTpm.isArray(), wTpm.getElementLocalname());

    	
    	if(wTpm.isComponent()){
    		tpm.setComponent(true);
    		
    		TypeMapping chTpm = tpm;
    		
    		// descend to the innermost mapping created for the path
    		while(chTpm.getElements() != null && !chTpm.getElements().isEmpty()) {
    			chTpm = chTpm.getElements().get(0);
    		}
    			
    		Iterator<TypeMapping> fieldIter = wTpm.getElements().iterator();
    		List<TypeMapping> bList = processFields(fieldIter, opMap, tpmLookup, chTpm);
    		// Replaces, rather than appends to, that mapping's element list.
    		chTpm.setElements(bList);
    	}
    	return tpm;
    }


    /**
     * Creates the type mapping for a path, creating missing parent mappings for
     * the part before the last '>'.
     * 
     * @param type element type, or null to use the element name
     * @param opMap
     * @param path
     * @param tpmLookup
     * @param isArray
     * @param name
     * @return the topmost newly created mapping
     */
    private TypeMapping createTpm( QName type, OperationMapping opMap, String path, Map<String, TypeMapping> tpmLookup, boolean isArray, String name )
    {
    	
    	TypeMapping retTpm = null;
        // ind is the position of the last '>'. A null path uses the field name instead, and a '>'
        // at position 0 is treated as having no parent.
        int ind = path == null ? 0 : path.lastIndexOf( ">" );
        TypeMapping pTpm = null;
        QName qname = new QName("", path == null ? name : path);

        // Example: path "order>qty" with an empty lookup gives newPath "order" and qname "qty".
        // "order" is created as a component, "qty" is added under it, and "order" is returned.
        if( ind > 0 )
        {
            String newPath = path.substring( 0, ind );
            qname = new QName( "", path.substring( ind + 1 ) );
            pTpm = tpmLookup.get( newPath );
            if( pTpm == null )
            {
                // The path is non-null here, so the name argument is not used for the parent's
                // QName.
                retTpm = createTpm( new QName("",newPath), opMap, newPath, tpmLookup, false, name );
                pTpm = tpmLookup.get( newPath );
                pTpm.setComponent(true);
            }
        }
        // A null type means the element's own QName doubles as its type.
        TypeMapping tpm = TypeMapping.createTypeMapping( qname, type == null ? qname : type, opMap.getNextTpmId(), pTpm);
        tpm.setAsArray(isArray);
        // Keyed by the full path, so later fields sharing the prefix "order" find and reuse the
        // same parent.
        tpmLookup.put( path, tpm );
        if( pTpm != null )
        {
            pTpm.addElement( tpm );
        }
        return retTpm != null ? retTpm : tpm;
    }
         
         
    /* ****************************************************************************************************
     *
     * Reads the wsdl file from the bundle, with its imports, into an Axis symbol table and
     * records the table and the wsdl's namespaces.
     * 
     * ****************************************************************************************************/
    private SymbolTable parseWsdl( byte[] wicletJarBytes, String wsdlFileName, ArrayList<SymbolTable> symTbls,
        ArrayList<Map> uriMap ) throws AGException
    {
        BundleSymbolTable symTbl = null;

        DocumentBuilderFactory factory = DocumentBuilderFactoryImpl.newInstance();
        factory.setNamespaceAware( true );
        // DTD validation is off; the wsdl is only parsed into a DOM for Axis.
        factory.setValidating( false );

        try
        {
            // external entities are not resolved
            factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            DocumentBuilder docB = factory.newDocumentBuilder();

            InputStream is = null;
			Bundle bndl = new Bundle(wicletJarBytes);
			byte[] bt = bndl.getBundleEntry(wsdlFileName);
			if (bt !=null) {
				is  = new ByteArrayInputStream(bt);
			}
			
			InputSource inSource = new InputSource(is);
            Document myDoc = docB.parse( inSource );
            
	        // The first stream has been consumed by the DOM parse, so the entry is read again to
	        // give the locator its own fresh input.
	        bt = bndl.getBundleEntry(wsdlFileName);

			is = null;
			if (bt !=null) {
				is  = new ByteArrayInputStream(bt);
			}
            inSource = new InputSource(is);
            // The locator gets the wsdl name, its source and the whole bundle bytes.
            WSDLLocatorImpl loc = new WSDLLocatorImpl( wsdlFileName, inSource, wicletJarBytes );
            // The definition is read through the locator, so that the wsdl's imports and the schemas
            // they import are found in the bundle; the symbol table is filled from it, with the wica
            // factory's type mapping.
            WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
            reader.setFeature( "javax.wsdl.verbose", false );
            symTbl = new BundleSymbolTable( new WicaGeneratorFactory().getBaseTypeMapping(), reader.readWSDL( loc ) );
            symTbl.fill( symTbl.getDefinition(), myDoc );

            // save symTbl for further mapping

            symTbls.add( symTbl );

            uriMap.add( symTbl.getDefinition().getNamespaces() );
        }
        catch( ParserConfigurationException exc )
        {
            throw new MappingLoadException(_wicletUri,_wicletVersion, -1L, exc);
        } catch (BundleException exc) {
        	throw new MappingLoadException(_wicletUri,_wicletVersion, -1L, exc);
		}
        catch( IOException exc )
        {
            throw new MappingLoadException(_wicletUri,_wicletVersion, -1L, exc);
        }
        catch( SAXException exc )
        {
            throw new MappingLoadException(_wicletUri,_wicletVersion, -1L, exc);
        }
        catch( WSDLException exc )
        {
            throw new MappingLoadException(_wicletUri,_wicletVersion, -1L, exc);
        }

        return symTbl;
    }

    /**
     * Axis's symbol table of one wsdl of the bundle, filled from the definition that was read
     * through the bundle's locator. Axis itself would read the imported documents from their URLs,
     * so here its imports are off, and each definition and schema that the locator found is added
     * before the definition that imports it.
     */
    private static class BundleSymbolTable extends SymbolTable
    {
        private final Definition _def;
        /** the imported definitions and schema documents already added */
        private final Set<Object> _added = new HashSet<Object>();

        BundleSymbolTable( BaseTypeMapping btm, Definition def )
        {
            super( btm, false, false, false );
            _def = def;
        }

        @Override
        public Definition getDefinition()
        {
            return _def;
        }

        /**
         * Adds the definition, read from doc (null: from the document of its schemas), after the
         * schemas and definitions it imports.
         */
        void fill( Definition def, Document doc ) throws IOException, SAXException, WSDLException,
            ParserConfigurationException
        {
            _added.add( def );
            if( def.getTypes() != null ) {
                for( Object ext : def.getTypes().getExtensibilityElements() ) {
                    if( ext instanceof Schema ) {
                        addImportedSchemas( (Schema) ext );
                        if( doc == null ) {
                            doc = ((Schema) ext).getElement().getOwnerDocument();
                        }
                    }
                }
            }
            for( Object imports : def.getImports().values() ) {
                for( Object imp : (List) imports ) {
                    Definition imported = ((Import) imp).getDefinition();
                    if( imported != null && !_added.contains( imported ) ) {
                        fill( imported, null );
                    }
                }
            }
            add( def.getDocumentBaseURI(), def, doc );
        }

        private void addImportedSchemas( Schema schema ) throws IOException, SAXException, WSDLException,
            ParserConfigurationException
        {
            for( Object imports : schema.getImports().values() ) {
                for( Object imp : (List) imports ) {
                    Schema imported = ((SchemaReference) imp).getReferencedSchema();
                    if( imported != null && _added.add( imported.getElement().getOwnerDocument() ) ) {
                        addImportedSchemas( imported );
                        populateTypes( null, imported.getElement().getOwnerDocument() );
                    }
                }
            }
        }
    }
    
   /****************************************************************
    * 
    * PARSE ENDPOINT DESCRIPTION
    * 
    * from the service descriptor in the bundle
    * 
    **************************************************************/
    private Map<String,ServiceDescriptor> getEndPointsMap( WicletMapping wm ) throws AGException
    {
        // Looked up at the bundle root, and only when the bundle has no deployment config.
        String serviceDescrPath = "service_descriptor.xml";

        try
        {
            Bundle bndl = new Bundle(_bundle);
            byte[] bt = bndl.getBundleEntry(serviceDescrPath);

            InputStream serDesc = null;
			if (bt !=null) {
				serDesc  = new ByteArrayInputStream(bt);
			}
            
            Map<String,ServiceDescriptor> endPointsMap;
            if( serDesc != null )
            {
                WSDLMerger merger = new WSDLMerger();
                // One parse of the descriptor yields the endpoints, locale, multi-domain flag and
                // dependencies used below.
                merger.parseEndPoints( serDesc );            

                // get map
                endPointsMap = merger.getEndPoints();
                String locale = merger.getWicletLocale();
                wm.setWicletLocale( locale );
                wm.setMultiDomain( merger.isMultiDomain() );
                // retrieve dependencies
                PublishDependency dependency = merger.getDependencies().get( "1" );
                if ( dependency != null )
                {
                    String reVersion = dependency.getVersion();
                    if ( reVersion != null )
                    {
                        wm.setDependentReVersion( reVersion );
                    }
                }

                // Throws on an incompatible bundle, which aborts the whole mapping.
                verifyDependencies( merger.getDependencies() );
            }
            else
            {
                _logger.debug( "No service descriptor found in the wiclet jar." );
                // With an empty map, every non-system wsdl falls back to the SOAP handler.
                endPointsMap = new HashMap<String,ServiceDescriptor>();
            }

            return endPointsMap;
        }
        catch( BundleException exc )
        {
            throw new MappingLoadException(_wicletUri,_wicletVersion, _wicletId, exc);
        }
    }

    Map<String,ServiceDescriptor> getEndPointsMapFromDC(WicletMapping wm,
            DeploymentConfig dpConfig) throws AGException {
        
        Map<String,ServiceDescriptor> endPoints = new HashMap<String,ServiceDescriptor>();
        
        // Each port becomes one ServiceDescriptor.
        List<DeploymentConfigPort> portList = dpConfig.getPortList();
        
        // Defaults to "en". When several ports give "languages", the last one processed wins.
        String locale = "en";
        
        // retrieve dependencies
        String reVersion = dpConfig.getGlobalPropertyAttributeValue( "minREVersion", "value" );
        // Stored as read from the global "minREVersion" property.
        wm.setDependentReVersion( reVersion );
        
        // Verify the bundle's compatibility with the server version.
        String serverVersion = dpConfig.getGlobalPropertyAttributeValue( "minServerVersion", "value" );
        // Unlike the service-descriptor path, the server version here is always checked.
        verifyVersion(serverVersion);
        
        //iterate through the port list
        for(DeploymentConfigPort port : portList)
        {
            ServiceDescriptor serviceDescriptor = new ServiceDescriptor();
            
            String serviceName = port.getPortService();
            String portName = port.getPortName();
            String wsdlId = port.getPortSchema();
            
            //iterate through the property list
            List<DeploymentConfigProperty> propertyList = port.getPortPropertyList();
            for(DeploymentConfigProperty property : propertyList)
            {
                String propKey = property.getPropertyKey();
                // Recognised keys go to dedicated setters. Any other key is kept through set(), so
                // extra port properties are not lost.
                if(propKey.equals( "address.location" ))
                {
                    serviceDescriptor.setEndPoint(property.getPropertyValue());
                }
                else if(propKey.equals( "user" ))
                {
                    serviceDescriptor.setUsername(property.getPropertyValue());
                }
                else if(propKey.equals( "password" ))
                {
                    serviceDescriptor.setPassword(property.getPropertyValue());
                }
                else if(propKey.equals( "dataSourceConnector.id" ))
                {
                    // This value is what getHandlerForTheService tests with its "database" and
                    // "http" prefixes.
                    serviceDescriptor.setConnectorType(property.getPropertyValue());
                }
                else if(propKey.equals( "driver.id" ))
                {
                    serviceDescriptor.setDriverId(property.getPropertyValue());
                }
                else if(propKey.equals( "languages" ))
                {
                    locale = property.getPropertyValue();
                }
                else
                {
                    serviceDescriptor.set(propKey, property.getPropertyValue());
                }
            }
            // Example key: "mappings/a.wsdl:Svc:Port", matching the wsdlId + ":" prefix test in
            // getHandlerForTheService. A port with the same three values overwrites the earlier
            // one.
            endPoints.put(wsdlId+":"+serviceName+":"+portName, serviceDescriptor);
        }
        
        // The locale is set on the scratch mapping; the caller copies it onto the final result.
        wm.setWicletLocale( locale );
        
        Map<String,PublishDependency> dependencies = new HashMap<String,PublishDependency>();
        
        return endPoints;
    }
}
