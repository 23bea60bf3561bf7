package net.rim.wica.ag.services.application.parser;

import javax.xml.namespace.QName;

import org.apache.axis.Constants;
import org.apache.axis.encoding.DefaultSOAPEncodingTypeMappingImpl;
import org.apache.axis.encoding.TypeMappingDelegate;
import org.apache.axis.encoding.ser.HexDeserializerFactory;
import org.apache.axis.encoding.ser.HexSerializerFactory;
import org.apache.axis.types.HexBinary;

/**
 * 
 * Wica implementation of the SOAP Encoding Type Mapping.
 * 
 * Only the hexBinary mappings were added to the DefaultSOAPEncodingTypeMappingImpl from Axis.
 * 
 * 
 */
public class WicaSOAPEncodingTypeMappingImpl extends DefaultSOAPEncodingTypeMappingImpl
{

	/** Field SOAP_HEXBIN */
	public static final QName SOAP_HEXBIN = new QName(Constants.URI_DEFAULT_SOAP_ENC, "hexBinary");

	WicaSOAPEncodingTypeMappingImpl()
	{
		registerAdditionalSOAPTypes();
	}

	private void registerAdditionalSOAPTypes()
	{
		myRegister(SOAP_HEXBIN, HexBinary.class, new HexSerializerFactory(HexBinary.class, SOAP_HEXBIN), new HexDeserializerFactory(
				HexBinary.class, SOAP_HEXBIN));

		myRegister(SOAP_HEXBIN, byte[].class, new HexSerializerFactory(byte[].class, SOAP_HEXBIN), new HexDeserializerFactory(byte[].class,
				SOAP_HEXBIN));
	}

	/**
	 * Create a wica-specific TypeMapping that has the base TypeMapping as a
	 * delegate. In this way, the new TypeMapping includes all the mappings
	 * contained in the base TypeMapping.
	 */
	static public TypeMappingDelegate createWithDelegate()
	{
		TypeMappingDelegate tpmd = DefaultSOAPEncodingTypeMappingImpl.createWithDelegate();
		registerAdditionalSOAPTypes(tpmd);
		return tpmd;
	}

	/**
	 * Register the hexBinary mappings (HexBinary and byte[]) on the
	 * TypeMappingDelegate passed, for every SOAP encoding namespace.
	 */
	static private void registerAdditionalSOAPTypes(TypeMappingDelegate tpmd)
	{

		for (int i = 0; i < Constants.URIS_SOAP_ENC.length; i++)
		{
			QName qName = new QName(Constants.URIS_SOAP_ENC[i], "hexBinary");
			tpmd.register(HexBinary.class, qName, new HexSerializerFactory(HexBinary.class, qName), new HexDeserializerFactory(HexBinary.class,
					qName));

			tpmd.register(byte[].class, qName, new HexSerializerFactory(byte[].class, qName), new HexDeserializerFactory(byte[].class, qName));
		}// end of loop over namespaces.
	}
}
