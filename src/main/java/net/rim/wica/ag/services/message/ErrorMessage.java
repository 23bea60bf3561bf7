/*
 * Describes an error by a numeric category and code plus a short name and a human-readable
 * description, and predefines the category 1 server errors as shared constants. Subclasses such as
 * ConnectorErrorMessage pass their own fixed category to these constructors.
 */
package net.rim.wica.ag.services.message;

/**
 *Provides constants used for WICA error messages.
 */
public class ErrorMessage {

    /**
     * Internal Server Error is returned when Message Server is malfunctioning.
     */
    public static final ErrorMessage SERVER_INTERNAL_ERROR = new ErrorMessage(1, 0, "InternalServerError", "MDS Server is malfunctioning. Please contact technical support.");

    /**
     * Server Mapping Error is returned when Message Server doesn't understand
     * message or there is an error in MDS punch.
     */
    public static final ErrorMessage SERVER_MAPPING_ERROR = new ErrorMessage(1, 1, "ServerMappingError",
	    "MDS application is malfunctioning. Please contact technical support.");

    /*
     * Server Transformation Error is returned when there is an error in Message
     * Parsing.
     */
    public static final ErrorMessage SERVER_TRANFORMATION_ERROR = new ErrorMessage(1, 2, "ServerTransformationError",
	    "MDS application is malfunctioning. Please contact technical support.");

    /*
     * Server Transformation Error is returned when there is an error in Message
     * Parsing.
     */
    public static final ErrorMessage SERVER_FIELD_TRANFORMATION_ERROR = new ErrorMessage(1, 2, "ServerTransformationError",
	    "MDS application sent invalid data.");

    /*
     * Server Security Error is returned when there is an error to tieing a
     * message to a sender.
     */
    public static final ErrorMessage SERVER_SECURITY_ERROR = new ErrorMessage(1, 3, "ServerSecurityError",
	    "MDS application is malfunctioning. Please contact technical support.");

    /**
     * The message payload is too big and it could not be delivered to the recipient.
     */
    public static final ErrorMessage MESSAGE_TOO_LARGE_ERROR = new ErrorMessage(
	    1, 5, "MessageTooLargeError", "A message has exceeded the predefined limit and it could not be delivered. Please try to narrow your request and try again.");
    /**
     * Category groups errors: the constants here use 1 and ConnectorErrorMessage uses 2, and code
     * is read within its category; the two transformation constants share category 1, code 2 and
     * name, differing only in description.
     */
    private int category;
    private int code;
    private String name;
    private String description;

    /**
     * Constructs an instance of <code>ErrorMessage</code> with the specified
     * category, code and name.
     * 
     * @param category
     *            the error category
     * @param code
     *            the error code
     * @param name
     *            the error name
     */
    public ErrorMessage(int category, int code, String name) {
	this.category = category;
	this.code = code;
	this.name = name;
    }

    /**
     * Constructs an instance of <code>ErrorMessage</code> with the specified
     * category, code and description.
     * 
     * @param category
     *            the error category
     * @param code
     *            the error code
     * @param name
     *            the error name
     * @param description
     *            the error description
     */
    public ErrorMessage(int category, int code, String name, String description) {
	// Sets all four fields once; there are no setters, so the values stay fixed for the life of
	// the instance.
	this.category = category;
	this.code = code;
	this.name = name;
	this.description = description;
    }

    /**
     * @return the error category
     */
    public int getCategory() {
	return category;
    }

    /**
     * @return the error code
     */
    public int getCode() {
	// Gives the code within its category; for example SERVER_MAPPING_ERROR yields category 1 and
	// code 1, and MESSAGE_TOO_LARGE_ERROR yields category 1 and code 5.
	return code;
    }

    /**
     * @return the error name
     */
    public String getName() {
	return name;
    }

    /**
     * @return the error description
     */
    public String getDescription() {
	// Returns null for messages built with the three-argument constructor, which never sets a
	// description, so callers that display it must allow for null.
	return description;
    }
}
