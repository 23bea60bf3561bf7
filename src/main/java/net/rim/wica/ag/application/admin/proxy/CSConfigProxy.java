/*
 * Converts between the admin web service's ConnectionService beans and the connection-service
 * configuration's MDS records. Each instance obtains its own config service from the factory when
 * it is constructed. The canonical name stored with each record is always derived from its URL.
 * Deletion first checks through the lifecycle proxy that no device uses the connection service.
 */
package net.rim.wica.ag.application.admin.proxy;

import java.util.ArrayList;
import java.util.List;

import net.rim.wica.ag.application.admin.ws.ConnServiceInUseFault;
import net.rim.wica.ag.application.admin.ws.ConnectionService;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.services.cs.CSConfigException;
import net.rim.wica.ag.services.cs.CSConfigNotFoundException;
import net.rim.wica.ag.services.cs.CSConfigService;
import net.rim.wica.ag.services.cs.CSConfigServiceFactory;
import net.rim.wica.ag.services.cs.MDS;

public class CSConfigProxy {

    private CSConfigService _csConfigService;

	public CSConfigProxy() {
		_csConfigService = CSConfigServiceFactory.createCSConfigService();
	}

	/**
	 * Resolves the URL to its stored ID through getCS, then refuses the delete with
	 * ConnServiceInUseFault if at least one device is found for that ID.
	 */
	public void deleteConnectionService(String connURL) throws AGException,ConnServiceInUseFault{

		LifecycleProxy devProxy = new LifecycleProxy();
		MDS cs = getCS(connURL);
		if (cs != null) {
			long connServiceID = cs.getCsID();
			if (devProxy.findDevicesByMDS(connServiceID).size() > 0){
				throw new ConnServiceInUseFault("ID="+connServiceID);
			}
		}

		_csConfigService.deleteCS(connURL);
	}

	/**
	 * Copies URL, user name, password, max message length and central-push flag into beans in list
	 * order. Every element is cast to MDS.
	 */
	public ConnectionService[] getAllCS() throws CSConfigException {
		List list = _csConfigService.getAllCSs();
		ConnectionService []conn = new ConnectionService[list.size()];
		for (int i = 0; i < list.size(); i++){
			MDS cs = (MDS)list.get(i);
			conn[i] = new ConnectionService();
			conn[i].setUrl(cs.getURL());
			conn[i].setUserName(cs.getUserName());
			conn[i].setPassword(cs.getPassword());
			// Stored in bytes; handed out in the unit setAllCS takes, which the depot scales by 1024.
			conn[i].setMaxMsgLength(cs.getMaxLength() / 1024);
			conn[i].setCentralPush(cs.isCentralPush());
		}
		return conn;
	}

	/**
	 * Replaces the whole stored set with the given beans, deriving each canonical name from its
	 * URL.
	 */
	public void setAllCS(ConnectionService[] csList) throws CSConfigException {
		List<MDS> mdsList = new ArrayList<MDS>();
		for (ConnectionService cs : csList) {
			String canonicalName = MDS.createCanonicalName(cs.getUrl());

			MDS mds = new MDS(cs.getUrl(), canonicalName, cs.getUserName(),
					cs.getPassword(), cs.getMaxMsgLength(),
					cs.isCentralPush(), true);
			mdsList.add(mds);
		}
		_csConfigService.setAllCSs(mdsList);
	}

	/**
	 * A not-found lookup is returned as null, while other CSConfigException failures still
	 * propagate.
	 */
	public MDS getCS(String csURL) throws CSConfigException {
		try {
			return _csConfigService.getCS(csURL);
		} catch (CSConfigNotFoundException e) {
			return null;
		}
	}

	public void addOrUpdateCS(String url, String username, String password,
			int maxLen, boolean isCentralPush) 
            throws CSConfigException, CSConfigNotFoundException {

		// Derived the same way as in setAllCS, so records added singly and in bulk carry
		// consistent canonical names.
		String canonicalName = MDS.createCanonicalName(url);
		_csConfigService.addOrUpdateCS(
			url,
			username, 
			password,
			maxLen,
			isCentralPush,
			canonicalName);
	}

}
