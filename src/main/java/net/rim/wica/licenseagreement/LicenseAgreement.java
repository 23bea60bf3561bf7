/*
 * Builds and shows a standalone Swing window holding a license-agreement screen: a bold wrapped
 * prompt, a scrollable read-only page viewer, a country list, and two mutually exclusive
 * accept/refuse radio buttons. main constructs the frame, packs it to its preferred size, centres
 * it on the screen and makes it visible. The constructor builds every component before main packs,
 * so the packed size reflects the full layout. Clicking either radio button loads a fixed HTML
 * resource from this class's package into the viewer. The chosen country is never read, and
 * closing the window ends the whole process.
 */
package net.rim.wica.licenseagreement;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LicenseAgreement extends JFrame {
		
	JPanel _contentPane = null;
	JTextArea _messageTitle = null;
	JScrollPane _jScrollPane = null;
    JEditorPane _jEditorPane = null;
    JComboBox _countryComboBox = null;
    ButtonGroup _buttonGroup = null;
    JRadioButton _jRadioButtonAccept = null;
    JRadioButton _jRadioButtonRefuse = null;
    
    /**
     * Constructor
     */
    public LicenseAgreement() {
    	super();
		// Makes sure window events reach processWindowEvent, which the close-to-exit handling
		// below depends on.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);

		jbInit();
    }
    
    /**
     * Initialize the components
     */
    private void jbInit() {
    	// Width in pixels of the struts that fill the first column, so each radio button starts
    	// one column to the right.
    	int gap = 70;
    	
    	// The cast holds because a JFrame's default content pane is a JPanel.
    	_contentPane = (JPanel) this.getContentPane();
    	_contentPane.setLayout(new GridBagLayout());
    	GridBagConstraints c = new GridBagConstraints();
    	
    	_messageTitle = new JTextArea(2, 32);
        _messageTitle.setEditable(false);
        _messageTitle.setLineWrap(true);
        _messageTitle.setWrapStyleWord(true);
        _messageTitle.setText("you are agreeing to be bound by the terms of this Agreement. If you have any questions or concerns about the terms of this Agreement or");
        _messageTitle.setFont(_messageTitle.getFont().deriveFont((int)Font.BOLD));
        // RELATIVE places each component after the previous one, and REMAINDER ends the row, so
        // the rows come out as title, viewer, label plus combo, then strut plus button twice.
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        // Zero weights keep the title at its preferred two-line height when the window grows.
        c.gridheight = 2;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.BOTH;
        _contentPane.add(_messageTitle, c);
    	
        _jScrollPane = new JScrollPane();
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = 5;
        // The viewer is the only component with vertical weight, so it takes all extra height on
        // resize.
        c.weightx = 100;
        c.weighty = 100;
        c.fill = GridBagConstraints.BOTH;
        _contentPane.add(_jScrollPane, c);
        
        
        _jEditorPane = new JEditorPane();
        _jEditorPane.setEditable(false);
        // The editor becomes the scroll pane's view and stays empty until a radio button is
        // clicked.
        _jScrollPane.getViewport().add(_jEditorPane, null);
        
        JLabel countryLabel = new JLabel("Country:");
        // The single constraints object is reused, so fill BOTH from the rows above still applies
        // to this label.
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0;
        c.weighty = 0;
        _contentPane.add(countryLabel, c);
        
        _countryComboBox = new JComboBox();
        _countryComboBox.setEditable(false);
        _countryComboBox.addItem("china");
        _countryComboBox.addItem("canada");
        _countryComboBox.addItem("USA");
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = 1;
        c.weightx = 100;
        c.weighty = 0;
        // HORIZONTAL stretches the combo across the rest of its row but keeps its height.
        c.fill = GridBagConstraints.HORIZONTAL;
        _contentPane.add(_countryComboBox, c);
        
    	Component horizontal1 = Box.createHorizontalStrut(gap);
    	c.gridx = GridBagConstraints.RELATIVE;
    	c.gridy = GridBagConstraints.RELATIVE;
    	c.gridwidth = 1;
    	c.gridheight = 1;
    	c.weightx = 0;
    	c.weighty = 0;
    	c.fill = GridBagConstraints.NONE;
        _contentPane.add(horizontal1, c);
        
        _jRadioButtonAccept = new JRadioButton();
        _jRadioButtonAccept.setText("I accept the terms of the License Agreement");
        _jRadioButtonAccept.setFont(_jRadioButtonAccept.getFont().deriveFont(10.0f));
        _jRadioButtonAccept.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// Diagnostic output of the viewport's view size and the editor's current size on
            	// each click.
            	System.out.println("click me: " + _jScrollPane.getViewport().getViewSize());
            	System.out.println(_jEditorPane.getSize());
            	
            	try {
            	  // The resource name resolves against this class's package directory. A missing
            	  // file or a failed load is caught below and ignored, leaving the previous page
            	  // on screen.
            	  java.net.URL url = LicenseAgreement.class.getResource("RIMStudioLicense_England.html");
	              _jEditorPane.setPage(url);
            	}catch(Exception ex){
            		
            	}
            }
        });
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = 1;
        c.weightx = 100;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        // WEST keeps the unstretched button left-aligned in its wide cell; this anchor also
        // carries over to every later add.
        c.anchor = GridBagConstraints.WEST;
        _contentPane.add(_jRadioButtonAccept, c);
        
        Component horizontal2 = Box.createHorizontalStrut(gap);
        c.gridx = GridBagConstraints.RELATIVE;
    	c.gridy = GridBagConstraints.RELATIVE;
    	c.gridwidth = 1;
    	c.gridheight = 1;
    	c.weightx = 0;
    	c.weighty = 0;
    	c.fill = GridBagConstraints.NONE;
        _contentPane.add(horizontal2, c);
        
        _jRadioButtonRefuse = new JRadioButton();
        _jRadioButtonRefuse.setText("I do NOT accept the terms of the License Agreement");
        _jRadioButtonRefuse.setFont(_jRadioButtonRefuse.getFont().deriveFont(10.0f));
        _jRadioButtonRefuse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
            	System.out.println("click me: " + _jScrollPane.getViewport().getViewSize());
            	System.out.println(_jEditorPane.getSize());
            	
            	try {
            	  java.net.URL url = LicenseAgreement.class.getResource("license_FR.htm");
	              _jEditorPane.setPage(url);
            	}catch(Exception ex){
            		
            	}
            }
        });
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = 1;
        c.weightx = 100;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        _contentPane.add(_jRadioButtonRefuse, c);
        
        _buttonGroup = new ButtonGroup();
        _buttonGroup.add(_jRadioButtonAccept);
        _buttonGroup.add(_jRadioButtonRefuse);
        // setSelected fires no ActionListener, so no page is loaded when the window first opens.
        _jRadioButtonRefuse.setSelected(true);
        
        
    }
        
    
    /**
     * Window Event (Overridden)
     * @param e
     */
    protected void processWindowEvent(WindowEvent e) {
    	// Calling super first lets registered window listeners run before a close terminates the
    	// JVM.
    	super.processWindowEvent(e);
	    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
	      System.exit(0);
	    }
    }
    
    /**
     * Main method
     * @param args
     */
    public static void main(String[] args) {
    	LicenseAgreement licenseAgreement = new LicenseAgreement();
		
		//Pack frames that have useful preferred size info, e.g. from their layout
		licenseAgreement.pack();
		
		//Center the window
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Clamping only limits the size used for centring; the frame itself isn't resized here.
		Dimension frameSize = licenseAgreement.getSize();
		if (frameSize.height > screenSize.height) {
		  frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
		  frameSize.width = screenSize.width;
		}
		// For example, a 1280x800 screen and a 600x900 frame clamp the height to 800 and place the
		// frame at (340, 0).
		licenseAgreement.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
		
        licenseAgreement.setVisible(true);
	}

}
