/*
 * Holds the client admin policy together with the default trusted and untrusted wiclet policies.
 * Only the client policy can be replaced after construction.
 */
package net.rim.wica.ag.services.admin;

public class RegistrationInfo {

	// client admin policy
	private ClientAdminPolicy _clientAdminPolicy;

	// default trusted client policy
	private WicletAdminPolicy _trustedWicletAdminPolicy;

	// default untrusted client policy
	private WicletAdminPolicy _unTrustedWicletAdminPolicy;

	public RegistrationInfo(ClientAdminPolicy clientPolicy, WicletAdminPolicy trusted, WicletAdminPolicy unTrusted) {
		_clientAdminPolicy = clientPolicy;
		_trustedWicletAdminPolicy = trusted;
		_unTrustedWicletAdminPolicy = unTrusted;
	}

	/**
	 * Package-private so that only the admin service can swap in a refreshed client policy.
	 */
	void setClientAdminPolicy(ClientAdminPolicy policy) {
		_clientAdminPolicy = policy;
	}

	public ClientAdminPolicy getClientAdminPolicy() {
		return _clientAdminPolicy;
	}

	public WicletAdminPolicy getTrustedWicletAdminPolicy() {
		return _trustedWicletAdminPolicy;
	}

	public WicletAdminPolicy getUnTrustedWicletAdminPolicy() {
		return _unTrustedWicletAdminPolicy;
	}

}
