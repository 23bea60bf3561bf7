/*
 * Supplies an installer panel that shows a country-specific license agreement and enables the Next
 * button only once the user accepts. A static initializer reads SLA.properties from this class's
 * package into a table shared by all instances, mapping country names to page resources. setupUI
 * must run first: it stores the installer services and builds the prompt, the viewer, a sorted
 * country combo and the accept/refuse buttons. Choosing a country loads that country's page and
 * recomputes the Next state, and the radio buttons recompute it too. panelIsDisplayed syncs the
 * page and button each time the panel appears, and okToContinue reports whether "accept" is
 * selected.
 */
package net.rim.wica.licenseagreement;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LicenseAgreementPanel extends CustomCodePanel {

	/**
	 * Installer variable names; substitute replaces each one with its value.
	 */
	static final String DIALOG_TITLE_VAR = "$LICENSE_AGREEMENT_DIALOG_TITLE$";
	 static final String PROMPT_MESSAGE_VAR = "$LICENSE_AGREEMENT_PROMPT_MESSAGE$";
	 
	 /**
	  * These three installer references are set in setupUI and stay null until it runs, so
	  * getTitle and the update methods depend on setupUI having been called.
	  */
	 CustomCodePanelProxy _ccpp = null;
	 GUIAccess _GUIService;
	 Frame _containerFrame;
	 
	
	// Set once the UI has been built, so that it is only built one time
	static boolean _isSetup = false;
	
	JTextArea _promptMessage = null;
	JScrollPane _jScrollPane = null;
    JEditorPane _jEditorPane = null;
    JComboBox _countryComboBox = null;
    ButtonGroup _buttonGroup = null;
    JRadioButton _jRadioButtonAccept = null;
    JRadioButton _jRadioButtonRefuse = null;
    
    /**
     * Keys are country names shown in the combo; values are page resource paths resolved relative
     * to this class. The table stays empty if the file can't be read.
     */
    static Hashtable _slaProperties = null;
	static {
    	try {
	    	_slaProperties = new Hashtable();
			
	    	// A missing resource yields a null stream, and the reader's construction then throws;
	    	// the catch below reports it and leaves the table empty. Bytes are decoded with the
	    	// platform default charset.
	    	BufferedReader reader = new BufferedReader( new InputStreamReader(LicenseAgreementPanel.class.getResourceAsStream("SLA.properties")) );
	    	
	    	String sla = reader.readLine();
	    	while (sla != null) {
	    		// For example, "Canada = ca/sla.html" gives "Canada" mapped to "ca/sla.html". A
	    		// blank line, a line like "key=" with nothing after the sign, or a line with two
	    		// '=' signs is printed instead. A repeated key overwrites the earlier one.
	    		String[] keyValuePair = sla.split("=");
	    		// Only support, and expect in this case, one key/value pair on each line in the file,
	    		// separated by the '=' sign
	    		if (keyValuePair.length == 2)
	    			_slaProperties.put(keyValuePair[0].trim(), keyValuePair[1].trim());
	    		else
	    			System.out.println("Invalid line:" + sla);
	    		
	    		sla = reader.readLine();
	    	}
	    	System.out.println("Loaded SLA.properties");
    	}
    	catch (Exception ex) {
    		// A failure partway through keeps the pairs already stored.
    		System.out.println("Exception: " + ex.getMessage());
    	}
    }

	public boolean setupUI(CustomCodePanelProxy ccpp) {

		// The flag is static and so shared by every instance: only the first call builds
		// components, and later calls on any instance return true without doing anything.
		if (!_isSetup) {
				
			// The GUI service provides the installer frame, whose font is reused below, and
			// control of the Next button.
			_GUIService = (GUIAccess) ccpp.getService(GUIAccess.class);
			_containerFrame = _GUIService.getFrame();
			_ccpp = ccpp;
			
			_isSetup = true;
			
			// Set up the layout
			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
	    	setLayout(gbl);
	    	
	    	int gap = 68;
	    	
	    	// Create and add the component for the prompt message; the prompt message comes
	    	// from the installer variables
	    	_promptMessage = new JTextArea(2, 32);
	        _promptMessage.setEditable(false);
	        _promptMessage.setLineWrap(true);
	        _promptMessage.setWrapStyleWord(true);
	        _promptMessage.setText(_ccpp.substitute(PROMPT_MESSAGE_VAR));
	        // Bold font derived from the installer frame's font so the prompt matches the
	        // installer's text.
	        _promptMessage.setFont(_containerFrame.getFont().deriveFont((int)Font.BOLD));
	        c.gridx = GridBagConstraints.RELATIVE;
	        c.gridy = GridBagConstraints.RELATIVE;
	        c.gridwidth = GridBagConstraints.REMAINDER;
	        c.gridheight = 2;
	        c.weightx = 0;
	        c.weighty = 0;
	        c.fill = GridBagConstraints.BOTH;
	        
	        // Add a little padding to space it a little from the edges of the panel
	        c.insets = new Insets(0,3,0,3);
	        
	        add(_promptMessage, c);
	    	
	        // Create and add the scrollable panel used to display the license agreement
	        _jScrollPane = new JScrollPane();
	        // Each later component gets a fresh constraints object, so fill, insets and anchor
	        // don't leak from one add to the next.
	        GridBagConstraints c2 = new GridBagConstraints();
	        c2.gridx = GridBagConstraints.RELATIVE;
	        c2.gridy = GridBagConstraints.RELATIVE;
	        c2.gridwidth = GridBagConstraints.REMAINDER;
	        c2.gridheight = 5;
	        c2.weightx = 100;
	        c2.weighty = 100;
	        c2.fill = GridBagConstraints.BOTH;
	        add(_jScrollPane, c2);
	        
	        _jEditorPane = new JEditorPane();
	        _jEditorPane.setEditable(false);
	        _jScrollPane.getViewport().add(_jEditorPane, null);
	        
	        // Create and add the country list and radio buttons
	        JLabel countryLabel = new JLabel("Country:");
	        GridBagConstraints c3 = new GridBagConstraints();
	        c3.gridx = GridBagConstraints.RELATIVE;
	        c3.gridy = GridBagConstraints.RELATIVE;
	        c3.gridwidth = 1;
	        c3.gridheight = 1;
	        c3.weightx = 0;
	        c3.weighty = 0;
	        add(countryLabel, c3);
	        
	        // The combo model is the sorted key array, which is empty when the properties failed
	        // to load.
	        _countryComboBox = new JComboBox(getCountries());
	        _countryComboBox.setEditable(false);
	        // register an action listener on the country combo
	        _countryComboBox.addActionListener(new ActionListener(){
	        	// Fires for every selection change, including the programmatic one in
	        	// panelIsDisplayed.
	        	public void actionPerformed( ActionEvent evt ){
	        		System.out.println("in ActionListener: " + _countryComboBox.getSelectedIndex());
	        		updateLicenseAgreement();
	        		// Next is disabled while "refuse" is selected or index 0 is chosen. For
	        		// example, with "accept" selected, index 0 keeps it disabled and index 2
	        		// enables it.
	        		updateNextButtonStatus();
	        		
	        		// Move the focus back to the license text
	        		_jScrollPane.requestFocus();
	        	}
	        });

	        GridBagConstraints c4 = new GridBagConstraints();
	        c4.gridx = GridBagConstraints.RELATIVE;
	        c4.gridy = GridBagConstraints.RELATIVE;
	        c4.gridwidth = GridBagConstraints.REMAINDER;
	        c4.gridheight = 1;
	        c4.weightx = 100;
	        c4.weighty = 0;
	        c4.fill = GridBagConstraints.HORIZONTAL;
	        
	        // Add a little padding to space it a little from the license agreement above
	        c4.insets = new Insets(5,0,0,0);
	        
	        add(_countryComboBox, c4);
	        
	    	// The strut fills the label column, so the radio button below starts in the combo's
	    	// column.
	    	Component horizontal1 = Box.createHorizontalStrut(gap);
	    	GridBagConstraints c5 = new GridBagConstraints();
	    	c5.gridx = GridBagConstraints.RELATIVE;
	    	c5.gridy = GridBagConstraints.RELATIVE;
	    	c5.gridwidth = 1;
	    	c5.gridheight = 1;
	    	c5.weightx = 0;
	    	c5.weighty = 0;
	    	c5.fill = GridBagConstraints.NONE;
	        add(horizontal1, c5);
	        
	        _jRadioButtonAccept = new JRadioButton();
	        _jRadioButtonAccept.setText("I accept the terms of the License Agreement");
	        _jRadioButtonAccept.setFont(_containerFrame.getFont().deriveFont(9.0f));
	        _jRadioButtonAccept.setBackground(Color.WHITE);
	        
	        // register an action listener on the accept button
	        _jRadioButtonAccept.addActionListener(new ActionListener(){
	        	public void actionPerformed( ActionEvent evt ){
	        		// Make a difference between accepting and rejecting the license agreement
	        		updateNextButtonStatus();
	        	}
	        });
	        
	        GridBagConstraints c6 = new GridBagConstraints();
	        c6.gridx = GridBagConstraints.RELATIVE;
	        c6.gridy = GridBagConstraints.RELATIVE;
	        c6.gridwidth = GridBagConstraints.REMAINDER;
	        c6.gridheight = 1;
	        c6.weightx = 100;
	        c6.weighty = 0;
	        c6.fill = GridBagConstraints.NONE;
	        c6.anchor = GridBagConstraints.WEST;
	        add(_jRadioButtonAccept, c6);
	        
	        Component horizontal2 = Box.createHorizontalStrut(gap);
	        GridBagConstraints c7 = new GridBagConstraints();
	        c7.gridx = GridBagConstraints.RELATIVE;
	    	c7.gridy = GridBagConstraints.RELATIVE;
	    	c7.gridwidth = 1;
	    	c7.gridheight = 1;
	    	c7.weightx = 0;
	    	c7.weighty = 0;
	    	c7.fill = GridBagConstraints.NONE;
	        add(horizontal2, c7);
	        
	        _jRadioButtonRefuse = new JRadioButton();
	        _jRadioButtonRefuse.setText("I do NOT accept the terms of the License Agreement");
	        _jRadioButtonRefuse.setFont(_containerFrame.getFont().deriveFont(9.0f));
	        _jRadioButtonRefuse.setBackground(Color.WHITE);
	        
	        // register an action listener on the reject button
	        _jRadioButtonRefuse.addActionListener(new ActionListener(){
	        	public void actionPerformed( ActionEvent evt ){
	        		// Make a difference between accepting and rejecting the license agreement
	        		updateNextButtonStatus();
	        	}
	        });
	        
	        GridBagConstraints c8 = new GridBagConstraints();
	        c8.gridx = GridBagConstraints.RELATIVE;
	        c8.gridy = GridBagConstraints.RELATIVE;
	        c8.gridwidth = GridBagConstraints.REMAINDER;
	        c8.gridheight = 1;
	        c8.weightx = 100;
	        c8.weighty = 0;
	        c8.fill = GridBagConstraints.NONE;
	        c8.anchor = GridBagConstraints.WEST;
	        add(_jRadioButtonRefuse, c8);
	        
	        _buttonGroup = new ButtonGroup();
	        _buttonGroup.add(_jRadioButtonAccept);
	        _buttonGroup.add(_jRadioButtonRefuse);
	        // setSelected fires no listener, so Next stays in the installer's state until
	        // panelIsDisplayed recomputes it.
	        _jRadioButtonRefuse.setSelected(true);
		}
		
		return true;
	}
	
	/**
	 * Update the content based on the country selected in the combo box
	 *
	 */
	private void updateLicenseAgreement() {
		try {
        	// If nothing is selected, the item is null and the Hashtable lookup throws. An unknown
        	// resource gives a null URL that setPage rejects. Both cases are caught and printed,
        	// leaving the current page.
        	String country = (String)_countryComboBox.getSelectedItem();
        	System.out.println("country: " + country);
        	_jEditorPane.setPage(LicenseAgreementPanel.class.getResource((String)_slaProperties.get(country)));
    	}catch(Exception ex){
    		System.out.println("Exception: " + ex.getMessage());
    	}
	}
	
	/**
	 * Returns the countries loaded from SLA.properties, sorted
	 *
	 */
	private Object[] getCountries() {
		// TreeSet orders Strings by char value, so capitals come first. For example, {"france",
		// "Canada", "USA"} becomes ["Canada", "USA", "france"].
		TreeSet sortedCountries = new TreeSet();
		if (_slaProperties != null)
			sortedCountries.addAll(_slaProperties.keySet());
		
		return sortedCountries.toArray();
	}
	
	/**
	 * Returns the title for the installer panel; pulled from the variables
	 */
	public String getTitle() {
		// Depends on setupUI having stored the proxy.
		return _ccpp.substitute(DIALOG_TITLE_VAR);
	}

	/**
	 * Is this panel okay ?
	 */
	public boolean okToContinue() {
		// The installer asks this before leaving the panel; only the accept button is checked
		// here, while the country rule is applied through the Next button's state.
		return _jRadioButtonAccept.isSelected();
	}

	/**
	 * Updates the enabled status of the "Next" button based on the country selected and whether the "I accept" 
	 * radio button is selected
	 *
	 */
	final void updateNextButtonStatus() {
		// To enable the button, the country must be something other than the first entry
		// and the agree button must be selected
		if ((_jRadioButtonRefuse.isSelected() || _countryComboBox.getSelectedIndex() == 0))
			_GUIService.setNextButtonEnabled(false);
		else
			_GUIService.setNextButtonEnabled(true);
	}
	
	/**
	 * When the panel is displayed, set the next button status appropriately; in addition, 
	 * make sure that the first country is selected so that the listener is always called
	 * and the content initialized accordingly
	 */
	public void panelIsDisplayed() {
		// Runs the base class's display handling before this panel syncs its own state.
		super.panelIsDisplayed();	
		
		// Check to see if the first country has been selected, and if not, default it,
		// selecting the first one will cause an event to be sent, which will result in the fields
		// getting updated
		if (_countryComboBox.getSelectedIndex() == -1)
			_countryComboBox.setSelectedIndex(0);
		
		// If the first country is selected, call the update method based on the selection
		if (_countryComboBox.getSelectedIndex() == 0)
			updateLicenseAgreement();
		
		// When nothing was selected, setting index 0 has already fired the combo listener, so the
		// page loads twice in that case. This final call sets the Next state; with "refuse"
		// preselected, Next starts disabled.
		updateNextButtonStatus();
	}
}
