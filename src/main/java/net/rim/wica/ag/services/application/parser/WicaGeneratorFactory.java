package net.rim.wica.ag.services.application.parser;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.utils.JavaUtils;
import org.apache.axis.wsdl.gen.NoopFactory;
import org.apache.axis.wsdl.symbolTable.BaseTypeMapping;

/**
 * 
 * 
 * This class is an extension of org.apache.axis.wsdl.gen.NoopFactory in order
 * to facilitate the coercion of the xsd:hexBinary basetype to byte[].
 * 
 * 
 */
public class WicaGeneratorFactory extends NoopFactory
{
	private BaseTypeMapping btm = null;

	public void setBaseTypeMapping(BaseTypeMapping btm)
	{
		this.btm = btm;
	}

	@Override
	public BaseTypeMapping getBaseTypeMapping()
	{
		if (btm == null)
		{
			btm = new BaseTypeMapping()
			{

				TypeMapping defaultTM = WicaSOAPEncodingTypeMappingImpl
						.createWithDelegate();

				@Override
				public String getBaseName(QName qNameIn)
				{
					QName qName = new QName(qNameIn.getNamespaceURI(), qNameIn
							.getLocalPart()); // Strip
					// prefix if any.
					Class cls = defaultTM.getClassForQName(qName);
					return (cls == null) ? null : JavaUtils
							.getTextClassName(cls.getName());
				}

			};
		}
		return btm;
	}
}
