/*
 * Declares the wiclet management operations: creating a wiclet from an uploaded or reloaded
 * bundle, looking wiclets up by id, name, version, vendor or status, quarantining and removing
 * them, and deploying a bundle's mappings. Lookups hand back Wiclet objects or a long id, and that
 * long id is what quarantine, removal, deployment and the operation-mapping queries take. Callers
 * get the implementation through ApplicationServiceFactory, which returns one shared
 * ApplicationServiceImpl.
 */
package net.rim.wica.ag.services.application;

import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

import net.rim.wica.ag.base.util.ManagedService;
import net.rim.wica.ag.services.security.VendorMismatchException;
import net.rim.wica.ag.services.security.pki.Signer;

/**
 * Failures come in three kinds: ApplicationServiceException for general errors,
 * WicletNotFoundException on the single-wiclet lookups, and MappingLoadException on the deployment
 * and operation-mapping calls. Declaring MappingLoadException also covers its subclasses
 * MappingNotFoundException, MappingBadConnectorException and MappingBundleCompatiblityException,
 * but not MappingEnumNotFoundException, which extends TransformerException. Only getWiclet with
 * four strings and getWirelessBundle declare VendorMismatchException; vaidateWicletExist takes the
 * same four arguments without it.
 */
public interface ApplicationService extends ManagedService
{
	/**
	 *
	 *  Create the wiclet indicating wiclet was uploaded using the Wiclet authoring 
	 *  tool or auto deployed.
	 *  
	 *  @param uri
	 *  @param version
	 *  @param locale
	 *  @param vendor
	 *  @param name
	 *  @param wirelessBundle
	 *  @param signers
	 *  @param dedicatedUrl - dedicated URL, passed on to the depot
	 *  @return
	 */
	Wiclet createWiclet(
		final String uri,
		final String version,
		final String locale,
		final String vendor,
		final String name,
		final byte [] wirelessBundle,
		final Set<Signer> signers,
		final String	dedicatedUrl
	)
		throws ApplicationServiceException;

	/**
	 *  Create the wiclet indicating the application server is reloading an application
	 *  from the application services location.
	 *
	 *  @param uri wiclet URI
	 *  @param version wiclet version
	 *  @param locale wiclet locale
	 *  @param vendor wiclet vendor name
	 *  @param wirelessBundle
	 *  @param signers signers for .war file signed by signing authority
	 *  @param dedicatedUrl dedicated URL, passed on to the depot
	 *  @param wicletJar bundle holds all the mapping xmls and other resource.
	 * @param validateLocale if false, the locale parsed from wicletJar replaces the locale argument
	 * @return Wiclet that was created and persisted.
	 * @throws MappingLoadException if unable to extract the mapping information
	 * from the buffer
	 */
	Wiclet createWiclet(
		final String uri,
		final String version,
		final String locale,
		final String vendor,
		final byte [] wirelessBundle,
		final Set<Signer> signers,
		final String dedicatedUrl,
		final byte [] wicletJar,
		final boolean validateLocale
	)
		throws MappingLoadException,
		ApplicationServiceException;

	/**
	 * The list queries declare only ApplicationServiceException and not the
	 * WicletNotFoundException that the single-wiclet getters declare, so a caller inspects the
	 * returned List rather than catching a not-found case.
	 */
	List<Wiclet> findAllWiclets()
		throws ApplicationServiceException;

	/**
	 * Takes no filter argument, so which wiclets are returned is decided wholly by the
	 * implementation; it has the same List and exception contract as findAllWiclets.
	 */
	List<Wiclet> findBrowserPushApplications()
		throws ApplicationServiceException;

	/**
	 * Filters by the single String argument wicletURI and returns every match as a List, where
	 * getWiclet returns one Wiclet or throws.
	 */
	List<Wiclet> findWicletsByURI(
		final String wicletURI
	)
		throws ApplicationServiceException;

	/**
	 *  Returns the highest compatible wiclet based on uri and version
	 *	@param wicletURI
	 *	@param version
	 *  @return
	 *  @throws WicletNotFoundException
	 */
	Wiclet findHighestCompatibleWiclet(
		final String wicletURI,
		final String version
	)
		throws ApplicationServiceException,
		WicletNotFoundException;

	/**
	 * Query is based on the Application's internal name, not display
	 * name.
	 *
	 * @param name -- Application Internal Name
	 * @return
	 * @throws ApplicationServiceException
	 */
	List<Wiclet> findWicletsByName(
		final String name
	)
		throws ApplicationServiceException;

	/**
	 * Status is an int here and in getWicletCount; the boolean the second createWiclet takes is
	 * validateLocale, not a status.
	 */
	List<Wiclet> findWicletsByStatus(
		final int status
	)
		throws ApplicationServiceException;

	/**
	 * Queries for a Wiclet by Wiclet id.
	 * 
	 * @param wicletId	-- The wiclet Id to query
	 * @return The wiclet with the specified ID
	 * @throws WicletNotFoundException 
	 *		Thrown if the wiclet cannot be found
	 * @throws ApplicationServiceException 
	 *		Thrown if the wiclet cannot be loaded
	 */
	Wiclet getWiclet(
		final long wicletId
	)
		throws WicletNotFoundException,
		ApplicationServiceException;

	/**
	 * This will return exception if wiclet is not found without
	 * mathcing exactly uri, version and locale
	 *
	 * @param uri
	 * @param version
	 * @param locale
	 * @param vendor
	 * @return
	 * @throws WicletNotFoundException if wiclet not found
	 * @throws ApplicationServiceException internal exception;
	 * @throws VendorMismatchException if wiclet under same not known to have same vendor
	 */
	Wiclet getWiclet(
		final String uri,
		final String version,
		final String locale,
		final String vendor
	)
		throws WicletNotFoundException,
		VendorMismatchException,
		ApplicationServiceException;

	/**
	 * This will return exception if wiclet is not found without
	 * mathcing exactly uri, version and locale
	 *
	 * @param uri
	 * @param version
	 * @param locale
	 * @param vendor
	 * @return
	 * @throws WicletNotFoundException if wiclet not found
	 * @throws ApplicationServiceException internal exception;
	 */
	Wiclet vaidateWicletExist(
		final String uri,
		final String version,
		final String locale,
		final String vendor
	)
		throws WicletNotFoundException,
		ApplicationServiceException;

	/**
	 * This will return Wirelss Bundle corresponding to stored Wiclet
	 * inside Wiclet deployed.
	 * This method should never return from appliacton Service, rather
	 * ApplicationService should get Wiclet first and then get Wireless
	 * jar file from Wiclet
	 *
	 * @param uri
	 * @param version
	 * @param locale
	 * @param vendor
	 * @throws WicletNotFoundException if wiclet not found
	 * @throws ApplicationServiceException internal exception;
	 * @throws VendorMismatchException if wiclet under same not known to have same vendor
	 */
	byte [] getWirelessBundle(
		final String uri,
		final String version,
		final String locale,
		final String vendor
	)
		throws WicletNotFoundException,
		VendorMismatchException,
		ApplicationServiceException;


	/**
	 * Moves the specified Wiclet to Quarantine.
	 * 
	 * @param wicletId Id of the wiclet to quarantine
	 * @throws WicletNotFoundException 
	 *		Thrown if the wiclet was not found
	 * @throws ApplicationServiceException 
	 *		Thrown if there is an error quarantining the wiclet
	 */
	void quarantineWiclet(
		final long wicletId
	)
		throws WicletNotFoundException,
		ApplicationServiceException;

	/**
	 * Moves the specified Wiclet from quarantine if it is currently in quarantine.
	 * 
	 * @param wicletId Id of the wiclet to quarantine
	 * @throws WicletNotFoundException 
	 *		Thrown if the wiclet was not found
	 * @throws ApplicationServiceException 
	 *		Thrown if there is an error quarantining the wiclet
	 */
	void unQuarantineWiclet(
		final long wicletId
	)
		throws WicletNotFoundException,
		ApplicationServiceException;

	/**
	 * Declares no checked exception, unlike the queries above, so an implementation can't throw
	 * ApplicationServiceException from here and has to report failure some other way.
	 */
	int getWicletCount(
		final int status
	);

	/**
	 * Declares only ApplicationServiceException, whereas quarantineWiclet and unQuarantineWiclet
	 * on the same long id also declare WicletNotFoundException.
	 */
	void removeWiclet(
		final long wicletId
	)
		throws ApplicationServiceException;

	/**
	 * Keys on wicletURI, wicletVersion and locale without vendor, unlike getWiclet and
	 * vaidateWicletExist. It returns the long id that getWiclet(long), quarantineWiclet,
	 * removeWiclet, deployApplication and the operation-mapping lookups accept.
	 */
	long getInternalWicletID(
		final String wicletURI,
		final String wicletVersion,
		final String locale
	)
		throws WicletNotFoundException,
		ApplicationServiceException;

	/**
	 * Takes the same uri and version pair as findHighestCompatibleWiclet, but answers with a
	 * boolean and declares no WicletNotFoundException.
	 */
	boolean isWicletUpgradable(
		final String wicletURI,
		final String version
	)
		throws ApplicationServiceException;

	/**
	 * 
	 *
	 * @return int the number of reserved wiclets
	 */
	int getNumOfReservedWiclets();

	/**
	 * 
	 *
	 * @param	wicletId
	 * @param	wicletUri
	 * @param	wicletVersion
	 * @param	wicletLocale
	 * @param	wicletJar
	 * @throws	MappingLoadException if failed to deploy
	 */
	void deployApplication(
		final long wicletId,
		final String wicletUri,
		final String wicletVersion,
		final String wicletLocale,
		final byte [] wicletJar
	)
		throws MappingLoadException;

	/**
	 * This will return operation mapping corresponding to the request message ID.
	 * @param wicletId The wiclet ID of the operation.
	 * @param reqMsgId The request message ID.
	 * @throws MappingLoadException if mapping associated to the supplied request message ID can not be found.
	 */
	OperationMapping getOperationMappingByRequestMsgId(
		final long wicletId,
		final int reqMsgId
	)
		throws MappingLoadException;

	/**
	 * This will return operation mapping corresponding to the response message ID.
	 * @param wicletId The wiclet ID of the operation.
	 * @param rspMsgId The response message ID.
	 * @throws MappingLoadException if mapping associated to the supplied response message ID can not be found.
	 */
	OperationMapping getOperationMappingByResponseMsgId(
		final long wicletId,
		final int rspMsgId
	)
		throws MappingLoadException;

	/**
	 * This will return operation mapping corresponding to an operation name.
	 * @param wicletId The wiclet ID of the operation.
	 * @param opName The operation name
	 * @throws MappingLoadException if mapping associated to the supplied operation name can not be found.
	 */
	OperationMapping getOperationMappingByOpName(
		final long wicletId,
		final String opName
	)
		throws MappingLoadException;

    /**
     * This will return operation mapping corresponding to an operation name.
     * @param wicletId The wiclet ID of the operation.
     * @param opQName Operation QName defined in <namespace>:<name> format.
     * @throws MappingLoadException if mapping associated to the supplied operation name can not be found.
     */
    OperationMapping getOperationMapping(
    	final long wicletId,
    	final QName opQName
    )
    throws MappingLoadException;

	/**
	 * 
	 *  If necessary, prepares reloading a reserved wiclet with the same uri/version/locale
	 *
	 *  @param uri
	 *  @param version
	 *  @param locale
	 */
	void prepareReloadReservedWiclet(
		final String uri,
		final String version,
		final String locale
	)
	throws ApplicationServiceException;
}
