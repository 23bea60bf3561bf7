/*
 * Carries what every provisioned application has: its id, URI, name, version, locale, vendor,
 * description, type (one of the Constants.APPLICATION_TYPE_* codes), provision date, the
 * multi-domain and endorsed flags, and the signers of its bundle. Wiclet extends it and reads and
 * writes the protected fields directly. isDMCompatible compares versions the way the device
 * lookup by application version does: only the first two parts count.
 */
package net.rim.wica.ag.services.application;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import net.rim.wica.ag.services.security.pki.Signer;

/**
 * Value object of an application's information.
 */
public class Application implements Serializable
{
    protected long _id;
    protected String _uri;
    protected String _name;
    protected String _version;
    protected String _locale;
    protected String _vendor;
    /**
     * Null until a signer is added or a set is given to a subclass constructor.
     */
    protected Set<Signer> _signers;

    private String _description;
    private int _type;
    private Timestamp _provisionDate;
    private boolean _multiDomain;
    private boolean _endorsed;

    public Application()
    {
    }

    public long getId()
    {
        return _id;
    }

    public void setId(long id)
    {
        _id = id;
    }

    public String getUri()
    {
        return _uri;
    }

    public void setUri(String uri)
    {
        _uri = uri;
    }

    public String getVersion()
    {
        return _version;
    }

    public void setVersion(String version)
    {
        _version = version;
    }

    public String getLocale()
    {
        return _locale;
    }

    public void setLocale(String locale)
    {
        _locale = locale;
    }

    public String getVendor()
    {
        return _vendor;
    }

    public void setVendor(String vendor)
    {
        _vendor = vendor;
    }

    public String getDescription()
    {
        return _description;
    }

    public void setDescription(String description)
    {
        _description = description;
    }

    public int getType()
    {
        return _type;
    }

    public void setType(int type)
    {
        _type = type;
    }

    public Timestamp getProvisionDate()
    {
        return _provisionDate;
    }

    public void setProvisionDate(Timestamp provisionDate)
    {
        _provisionDate = provisionDate;
    }

    public boolean isMultiDomain()
    {
        return _multiDomain;
    }

    public void setMultiDomain(boolean multiDomain)
    {
        _multiDomain = multiDomain;
    }

    public boolean isEndorsed()
    {
        return _endorsed;
    }

    public void setEndorsed(boolean endorsed)
    {
        _endorsed = endorsed;
    }

    public Set<Signer> getSigners()
    {
        return _signers;
    }

    public void addSigner(Signer signer)
    {
        if (_signers == null) {
            _signers = new HashSet<Signer>();
        }
        _signers.add(signer);
    }

    /**
     * Tells whether a version has the same first two parts as this application's version, so
     * that "4.2" and "4.2.7" are both compatible with "4.2.0".
     *
     * @param version a dotted version.
     * @return true if the first two parts of both versions are equal numbers.
     */
    public boolean isDMCompatible(String version)
    {
        int[] mine = toDM(_version);
        int[] other = toDM(version);
        return mine != null && other != null && mine[0] == other[0] && mine[1] == other[1];
    }

    /**
     * The first two parts of a dotted version, a missing second part read as 0; null when the
     * version is null or its parts are not numbers.
     */
    private static int[] toDM(String version)
    {
        if (version == null) {
            return null;
        }
        StringTokenizer st = new StringTokenizer(version, ".");
        try {
            int d = Integer.parseInt(st.nextToken().trim());
            int m = st.hasMoreTokens() ? Integer.parseInt(st.nextToken().trim()) : 0;
            return new int[] { d, m };
        }
        catch (RuntimeException e) {
            return null;
        }
    }
}
