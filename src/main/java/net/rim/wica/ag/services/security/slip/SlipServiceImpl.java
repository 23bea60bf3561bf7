/*
 * Provides the single SlipService instance. On start it registers the HTTP servlet at /mds/slip
 * and loads the shared SLIP secret from configuration. Each request gets a freshly generated
 * random password, which is paired with the fixed SLIP username and this server's certificate.
 * These are handed, with the request bytes, to a SLIP engine keyed by the secret, and the engine's
 * output is returned. Every checked failure on that path is rewrapped as SlipServiceException.
 * handleStart must run before processSlipInvocation, because the secret field is only filled
 * there.
 */
package net.rim.wica.ag.services.security.slip;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.LinkedList;
import java.util.List;

import net.rim.protocol.slip.AuthenticationAttributes;
import net.rim.protocol.slip.SlipEngine;
import net.rim.protocol.slip.SlipEngineFactory;
import net.rim.protocol.slip.SlipException;
import net.rim.wica.ag.base.config.ConfigManager;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.base.util.Base64;
import net.rim.wica.ag.services.listener.ListenerService;
import net.rim.wica.ag.services.listener.ListenerServiceFactory;
import net.rim.wica.ag.services.listener.ListenerType;
import net.rim.wica.ag.services.security.SecurityServiceFactory;
import net.rim.wica.ag.services.security.authentication.User;
import net.rim.wica.ag.services.security.authentication.UserAccessException;
import net.rim.wica.ag.services.security.authentication.UserRole;
import net.rim.wica.ag.services.security.serverkey.ServerKeyPairAccessException;
import net.rim.wica.ag.services.security.serverkey.ServerKeyPairService;
import net.rim.wica.ag.services.security.slip.http.SlipServlet;

/**
 * Implementation for Single Login Information Protocol services. 
 *
 */
public class SlipServiceImpl
	extends
		AbstractManagedService
	implements
		SlipService 
{
	/**
	 * Created eagerly at class load, and the private constructor allows no other instance, so
	 * _slipSecret is shared by every caller.
	 */
	private static final SlipService INSTANCE = new SlipServiceImpl();

	/**
	 * Provider name passed to SlipEngineFactory, together with the secret, each time an engine is
	 * built.
	 */
	private static final String CRYPTO_PROVIDER = "Certicom";
	/**
	 * Algorithm name for SecureRandom.getInstance; if no provider offers it, generatePassword
	 * throws NoSuchAlgorithmException, which processSlipInvocation rewraps.
	 */
	private static final String PRNG = "SHA1PRNG";
	private static final String SLIP_USERNAME = "slipadmin";

	/**
	 * Read from ConfigManager in handleStart; it stays null until the service has been started,
	 * and handleStop leaves it in place.
	 */
	private byte[] _slipSecret;

	/**
	 *  Retrieves the singleton instance of this class.
	 * 
	 * @return The service.
	 */
	public static SlipService getInstance()
	{
		return INSTANCE;	
	}

	/**
	 * Constructor.
	 */
	private SlipServiceImpl()
	{
	}

	/**
	 * Registers the SLIP servlet.
	 */
	protected void handleStart()
	{
		ListenerService ls = ListenerServiceFactory.getListenerService();
		// Requests on this path reach SlipServlet, which looks the service up through
		// SecurityServiceFactory and calls processSlipInvocation.
		ls.registerListener(ListenerType.SERVER, "/mds/slip", new SlipServlet());

		//Get the SLIP secret
		ConfigManager cm = ConfigManager.getInstance();
		_slipSecret = cm.getSlipSecret();
	}

	/**
	 * Does nothing.
	 */
	protected void handleStop()
	{
		// no-op
	}

	/** 
	 * Returns the SLIP Service's name.
	 * 
	 * @see net.rim.wica.ag.base.util.AbstractManagedService#getServiceName()
	 */
	protected String getServiceName()
	{
		return "SLIP Service";
	}

	/**
	 * Produces the SLIP response base on the specified SLIP request.
	 * 
	 * @see net.rim.wica.ag.services.security.slip.SlipService#processSlipInvocation(byte[])
	 */
	public byte[] processSlipInvocation(byte[] slipRequest)
		throws SlipServiceException
	{
		try 
		{
			// create SLIP user
			String slipUserUsername = SLIP_USERNAME;
			// Generated anew on every call rather than stored, so each response is built from a
			// new password.
			String slipUserPassword = generatePassword();
			List<UserRole> slipUserRoles = new LinkedList<UserRole>();
			slipUserRoles.add(UserRole.MDS_ADMIN);
			User slipUser = new User(slipUserUsername, slipUserPassword, slipUserRoles);

			SecurityServiceFactory ssf = SecurityServiceFactory.getInstance();
			ServerKeyPairService skps = ssf.createServerKeyPairService();
			// Failure to read the server's certificate surfaces as ServerKeyPairAccessException
			// and is rewrapped below.
			X509Certificate serverCertificate = skps.getCertificate();

			// create auth attribs
			AuthenticationAttributes authenticationAttributes = 
				new AuthenticationAttributes(
					slipUserUsername,
					slipUserPassword,
					serverCertificate);

			// create SLIP engine
			SlipEngine slipEngine = 
				SlipEngineFactory.createSlipEngine(
					_slipSecret, 
					CRYPTO_PROVIDER);

			// authenticate SLIP invocation
			byte[] slipResponse = slipEngine.generateSlipResponse(slipRequest, authenticationAttributes);
			// A new engine is built from the secret and provider on every call, and nothing from
			// it is kept once the response is returned.
			return slipResponse;
		} 
		catch (NoSuchAlgorithmException e)
		{
			// The four catches differ only in the type caught; each passes the caught exception to
			// the SlipServiceException constructor, while unchecked exceptions propagate
			// unchanged.
			throw new SlipServiceException(e);
		}
		catch (UserAccessException e) 
		{
			throw new SlipServiceException(e);
		}
		catch (ServerKeyPairAccessException e) 
		{
			throw new SlipServiceException(e);
		}
		catch (SlipException e) 
		{
			throw new SlipServiceException(e);
		}
	}

	/**
	 * Generates a password string that can be secretly passed to the client.
	 * 
	 * @return The generated password string.
	 * @throws NoSuchAlgorithmException There is a failure to generate the password.
	 */
	private String generatePassword() 
		throws NoSuchAlgorithmException 
	{
		// 32 random bytes, that is 256 bits, make up the password before text encoding.
		byte[] passwordBytes = new byte[32];
		// A new SecureRandom is requested on each call; getInstance throws
		// NoSuchAlgorithmException when no installed provider supports this algorithm.
		SecureRandom srnd = SecureRandom.getInstance(PRNG);
		srnd.nextBytes(passwordBytes);
		// Base64 turns the raw bytes into a printable string so they can serve as the password in
		// the authentication attributes.
		return Base64.encode(passwordBytes);
	}
}
