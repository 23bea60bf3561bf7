/*
 * Resolves the base document and each imported WSDL or schema for a WSDL reader, serving them from
 * the jar bytes given at construction and falling back to http or https fetches. The constructor
 * reads the jar entry "mappings.depends" as properties and fills _lookup with dependency URLs
 * mapped to jar entry names. getImportInputSource strips leading relative segments and then tries,
 * in order, the mapped entry name, the raw location, a name derived from the resolved URL, and
 * finally a remote fetch. It records each requested location for getLatestImportURI.
 */
package net.rim.wica.ag.services.application.parser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.wsdl.xml.WSDLLocator;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;

import org.apache.commons.logging.Log;
import org.xml.sax.InputSource;

/**
 *
 *Implmentation of WSDLLocator API
 *
 *
 */
public class WSDLLocatorImpl implements WSDLLocator {


    /**
     * One logger shared by all instances; jar read failures are logged here rather than thrown.
     */
    private static final Log _logger = LogFactory.getLog(WSDLLocatorImpl.class);

    String _baseURI;
    InputSource _inputSource;
    byte _wicletJarBytes[];
    String _latestURI;
    /**
     * Each property value is mapped to the last path segment of its key. For values that parse as
     * file: URLs, that segment is also mapped back to the full key.
     */
    Map<String,String> _lookup;    // url to local filename
    
    /**
     * Constructor
     * @param baseUri - base URL for mapping XML document
     * @param inputSource - input source of the mapping XML document
     * @param wicletJarBytes - contents of the wiclet jar
     */
    WSDLLocatorImpl(String baseUri, InputSource inputSource, byte[] wicletJarBytes) {
        _baseURI = baseUri;
        _inputSource = inputSource;
        _wicletJarBytes = wicletJarBytes;
        _lookup = new HashMap<String, String>();
        Properties depends = new Properties();
        InputStream inS;
        
        try {
            // A null stream is treated as no dependency file, and _lookup then stays empty.
            inS = ParserUtil.getFile(wicletJarBytes, "mappings.depends");
            if (inS != null) {
              // available() is taken as the whole entry length, and each byte is cast straight to
              // one char with no charset decoding.
              int count = inS.available();
              char [] chAr = new char[count];
              int b;
              int ind;
              for (ind=0; ind<count; ind++) {
                b = inS.read();
                chAr[ind] = (char) b;
                }
            
              // turn backslashes into slashes, dropping those that escape a colon
              StringBuffer buf = new StringBuffer();
              // Backslashes would act as escapes in Properties.load, so they become slashes; one
              // that precedes a colon is dropped and the colon kept, e.g. "C\:\dir\a.xsd" becomes
              // "C:/dir/a.xsd".
              for (ind=0; ind<count; ind++) {
                 if (chAr[ind]=='\\') {
                     if (chAr[ind+1] != ':') {
                         buf.append('/');               
                         }
                     }
                 else {
                     buf.append(chAr[ind]);
                     }          
                 }
                 inS = new ByteArrayInputStream(buf.toString().getBytes()); 
            }

            
            if (inS != null) {
               depends.load(inS);
               Enumeration myenum = depends.keys();
               int ind;
               while (myenum.hasMoreElements()) {
                 String str = (String)myenum.nextElement();
                 String newStr=str;
                 // Keeps only the part after the last slash, e.g. key "lib/types.xsd" gives
                 // "types.xsd"; a key without a slash is used whole.
                 ind = str.lastIndexOf('/');
                 if (ind >=0) {
                     newStr = str.substring(ind+1);
                     }
                 _lookup.put((String)depends.get(str), newStr);

                 try {
                    // A value that is not a URL throws here and the exception is ignored, so such
                    // values get only the forward mapping.
                    URL myURL = new URL( (String)depends.get(str));
                    if (myURL.getProtocol().equals("file")) {
                       _lookup.put(newStr, str);
                       }
                    }
                 catch (MalformedURLException exc) {}
                 }
            }
        }
        catch (IOException exc) {
            // Construction still completes, with _lookup holding whatever entries were added
            // before the failure.
            _logger.error(ErrorCode.MAPPING_WICLET_JAR_ACCES_ERROR, exc);
            }
       }

    
    public InputSource getBaseInputSource() {
        return _inputSource;
    }

    public void setBaseInputSource(InputSource is) {
        _inputSource = is;
    }

    @Override
    public InputSource getImportInputSource(String parentLocation, String importLocation) {
        // Stored before the relative prefixes are stripped, so getLatestImportURI returns the
        // location exactly as requested.
        _latestURI =  importLocation;
        boolean more = true;
        // Repeats until neither prefix remains, so any mix is removed, e.g. "../.././a.xsd"
        // becomes "a.xsd"; the directory part is lost.
        while (more) {
            more = false;
            if (importLocation.startsWith("./")) {
                importLocation = importLocation.substring(2);
                more = true;
            }
            
            if (importLocation.startsWith("../")) {
                importLocation = importLocation.substring(3);
                more = true;
            }
        }

        String newImportLocation = _lookup.get(importLocation);
        InputStream inS = null;
        InputSource is = null;
        URI myUri;

        try{
            if (newImportLocation != null) { 
                inS = ParserUtil.getFile(_wicletJarBytes, newImportLocation);
            }

            if (inS == null) {
               inS = ParserUtil.getFile(_wicletJarBytes, importLocation);
               }

            URL url = null;

            if (inS == null) {
              try {
                 myUri = null;
                 if (parentLocation != null) {
                     myUri = new URI(parentLocation);
                     myUri = myUri.resolve(importLocation);
                     }
                 else {
                     myUri = new URI(importLocation);
                     }

                 url = myUri.toURL();
                 }
              catch (URISyntaxException exc) {_logger.debug("URISyntaxException", exc);}
              catch (IllegalArgumentException exc) {_logger.debug("IllegalArgumentException", exc);}

              // A file URL with no _lookup entry is searched in the jar by its last segment, e.g.
              // "dir/a.xsd" becomes "a.xsd".
              if (url != null && newImportLocation == null && FILE.equalsIgnoreCase(url.getProtocol())) {
                  newImportLocation = importLocation.substring(importLocation.lastIndexOf('/')+1);
                  }
              else if (url != null && url.getPath() != null) {
                  StringBuffer buf = new StringBuffer(url.getPath());
                  if ("wsdl".equalsIgnoreCase(url.getQuery())) { buf.append(".wsdl"); }
                  else if (url.getPath().indexOf('.') < 0) {
                      buf.append(".xsd");
                      }
                  newImportLocation = buf.toString();
                  }

              if (newImportLocation != null) {
                  inS = ParserUtil.getFile(_wicletJarBytes, newImportLocation);
                  }
        }

        // The stripped location is tried first, then the resolved URL. getExternalImport returns
        // null for anything other than http or https.
        if (inS == null) {
           inS = getExternalImport(importLocation);
           }

        if (inS == null && url != null) {
           inS = getExternalImport(url.toString());
           }
        if (inS != null) { is = new InputSource(inS); }
        }
        catch (IOException exc) {
            // An IOException ends the whole search, so null is returned and the warning below is
            // logged.
            _logger.error(ErrorCode.MAPPING_WICLET_JAR_ACCES_ERROR, exc);
            }

        // A null result is returned to the caller after logging both locations.
        if (is == null) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.MAPPING_SERVICE_NAME,
                                                         ErrorCode.MAPPING_WICLET_JAR_IMPORT_NOT_FOUND);
            logMsg.addParm(ErrorCode.PARM_PARENT_LOCATION, parentLocation);
            logMsg.addParm(ErrorCode.PARM_IMPORT_LOCATION, importLocation);
            _logger.warn(logMsg);
        }
        return is;
    }

    public void setBaseURI(String uri) {
        _baseURI = uri;
    }

    public String getBaseURI() {
        return _baseURI;
    }


    public String getLatestImportURI() {
        return _latestURI;
    }

   /**
    * Opens a remote stream only for http or https URLs. A malformed id returns null silently, and
    * a connection failure is logged and also returns null.
    */
   private InputStream getExternalImport(String id)  {
       InputStream is = null;
       URL url = null;
       URLConnection urlC = null;

       try {
       url = new URL(id);
       if (!isRemoteProtocol(url.getProtocol())) {
           return null;
       }

       urlC = url.openConnection();
       is = urlC.getInputStream();
       }
       catch (MalformedURLException e) {}
       catch (IOException exc) {
           _logger.error(ErrorCode.MAPPING_WICLET_JAR_ACCES_ERROR, exc);
       }
       return is;
   }

  
   /**
    * Compared ignoring case, so "file" URLs match.
    */
   private final static String FILE = "FILE";

   /**
    * Only these two schemes count as remote; file, jar and every other scheme are never fetched.
    */
   private static boolean isRemoteProtocol(String protocol) {
       return "http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol);
   }

  
}
