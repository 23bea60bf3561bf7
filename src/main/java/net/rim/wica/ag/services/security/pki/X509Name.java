/*
 * Holds a distinguished name as a map from upper-case attribute keys to values, built either by
 * parsing a comma-separated spec or from six named parts. getSpec writes the map back out as
 * key=value pairs, and the same map drives the getters, equals and hashCode, so two names match
 * when they hold the same keys and values regardless of input order, spacing or key case.
 */
package net.rim.wica.ag.services.security.pki;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Class whose instances represent an X.500 Name (RFC 1779).
 */
public class X509Name
{
	private static final String CN = "CN";	// Common Name
	private static final String O = "O";   // Organization 
	private static final String OU = "OU"; // Organization Unit
	private static final String C = "C";   // Country
	private static final String ST = "ST"; // State
	private static final String L = "L";   // Locality (City)
	
	private Map<String, String> _parts = new HashMap<String, String>();
	
	public X509Name(String spec) {
		if (spec != null) {
			// Every comma not escaped with a backslash separates parts; an escaped comma stays in the value.
			String[] parts = spec.split("(?<!\\\\),");
			for (String part : parts) {
				if (part != null) {
					// The limit of 2 keeps any further '=' in the value; parts with no '=' are
					// skipped, and a repeated key overwrites the earlier value. Example: " cn =
					// host1 , o=Org" gives {CN=host1, O=Org}.
					String[] partNameValue = part.split("=", 2);
					if (partNameValue != null && partNameValue.length == 2) {
						String rawName = partNameValue[0];
						String rawValue = partNameValue[1];
						String name = (rawName == null) ? null : rawName.trim();
						String value = (rawValue == null) ? null : rawValue.trim().replace("\\,", ",");
						if (name != null && name.length() > 0) {
							_parts.put(name.toUpperCase(), value);
						}
					}
				}
			}
		}		
	}
	
	/**
	 * Only non-null arguments are stored, under the same upper-case keys the parser produces, so
	 * both constructors yield comparable names.
	 */
	public X509Name(String cn, String o, String ou, String c, String st, String l) {
		// Add parts as supplied.
		if (cn != null) {_parts.put(CN, cn);}
		if (o != null) {_parts.put(O, o);}
		if (ou != null) {_parts.put(OU, ou);}
		if (c != null) {_parts.put(C, c);}
		if (st != null) {_parts.put(ST, st);}
		if (l != null) {_parts.put(L, l);}
	}

	/** Gets the Common Name part of this X500 name. */
	public String getCommonName() {
		return _parts.get(CN);
	}
	
	/** Gets the organization (O) part of this X500 name. */
	public String getOrganization() {
		return _parts.get(O);
	}
	
	public String getOrganizationUnit() {
		return _parts.get(OU);
	}
	
	public String getCity() {
		return _parts.get(L);
	}
	
	public String getState() {
		return _parts.get(ST);
	}
	
	public String getCountry() {
		return _parts.get(C);
	}
	
	public Map<String, String> getParts() {
		// Return an unmodifiable view of the parts.
		return Collections.unmodifiableMap(_parts);
	}
	
	/** Gets an X.500 Name (RFC 1779) representation of this X509Name. */
	public String getSpec() {		
		StringBuffer spec = new StringBuffer();
		int partNum = 0;
		// Pairs follow the HashMap's iteration order, not input order, and parts with empty values
		// are left out although they still count in equals.
		for (String key : _parts.keySet()) {
			if (key != null && key.length() > 0) {
				String value = _parts.get(key);
				if (value != null && value.length() > 0) {
					if (partNum > 0) {
						spec.append(", ");
					}					
					spec.append(key);
					spec.append('=');
					spec.append(value.replace(",", "\\,"));
					partNum++;
				}
			}
		}
		return spec.toString();
	}
	
	public int hashCode() {		
		int hashCode = 0;
		// XOR of every key and value hash does not depend on iteration order, which keeps it
		// consistent with equals.
		for (String key : _parts.keySet()) {
			if (key != null) {
				hashCode ^= key.hashCode();
				String value = _parts.get(key);
				if (value != null) {
					hashCode ^= value.hashCode();
				}
			}
		}
		return hashCode;
	}
	
	public boolean equals(Object o) {
		boolean equal = false;
		if (o != null && o instanceof X509Name) {
			X509Name otherX509Name = (X509Name) o;
			// Each key of this name is removed from a copy of the other's map; anything left over
			// is a key only the other name has.
			Map<String, String> difference = new HashMap<String, String>(otherX509Name._parts);
			for (String key : _parts.keySet()) {
				if (key == null) {
					continue;
				}
				String thisValue = _parts.get(key);
				String otherValue = difference.remove(key);
				if (thisValue == null ? otherValue != null : !thisValue.equals(otherValue)) {
					return false;
				}
			}
			equal = difference.size() == 0;
		}
		return equal;
	}
	
	public String toString() {
		return getSpec();
	}
}
