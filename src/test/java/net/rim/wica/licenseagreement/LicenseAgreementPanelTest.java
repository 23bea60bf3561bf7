/*
 * Builds the panel inside a plain Frame with a GUIAccess and a proxy that records the state of the
 * Next button, then walks through the country and license pages. It needs a real display and is
 * skipped on a headless JVM. Pages load in the background, so assertPage polls the editor until
 * the expected page is shown.
 */
package net.rim.wica.licenseagreement;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import org.junit.Assume;
import org.junit.Test;

import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

/**
 * Does the installer's part for the panel through the installer stand-in: the panel needs the
 * installer's frame, so it runs only with a display (Xvfb).
 */
public class LicenseAgreementPanelTest
{
    /**
     * Starts true, so the first assertFalse shows that the panel itself disabled Next.
     */
    private boolean _nextEnabled = true;

    @Test
    public void countryPageLoadsAndNextFollowsAccept() throws Exception
    {
        // On a headless JVM the test is skipped rather than failed, because a Frame cannot be
        // created there.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final Frame frame = new Frame();
        frame.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
        final GUIAccess gui = new GUIAccess() {
            public Frame getFrame() { return frame; }
            public void setNextButtonEnabled(boolean enabled) { _nextEnabled = enabled; }
        };
        LicenseAgreementPanel panel = new LicenseAgreementPanel();
        panel.setupUI(new CustomCodePanelProxy() {
            // Every service request is answered with the same GUIAccess, and substitute returns
            // its text unchanged.
            public Object getService(Class service) { return gui; }
            public String substitute(String text) { return text; }
        });
        // Showing the panel loads the country selection page with Next disabled.
        panel.panelIsDisplayed();
        assertPage(panel, "/select.html");
        assertFalse(_nextEnabled);

        // Choosing France loads the French license, but Next stays off until the license is
        // accepted.
        panel._countryComboBox.setSelectedItem("France");
        assertPage(panel, "/license_FR.htm");
        assertFalse(_nextEnabled);

        // Accepting enables Next, and okToContinue agrees with it.
        panel._jRadioButtonAccept.doClick();
        assertTrue(_nextEnabled);
        assertTrue(panel.okToContinue());

        // Returning to the first combo entry disables Next again.
        panel._countryComboBox.setSelectedIndex(0);
        assertFalse(_nextEnabled);
        frame.dispose();
    }

    /**
     * The editor loads an HTML page in the background and shows it once loaded.
     */
    private static void assertPage(LicenseAgreementPanel panel, String name) throws Exception
    {
        // Polls up to 100 times, 50 ms apart, giving about 5 seconds; String.valueOf turns a page
        // that is still null into "null" so that endsWith can be called safely.
        for (int i = 0; i < 100 && !String.valueOf(panel._jEditorPane.getPage()).endsWith(name); i++) {
            Thread.sleep(50);
        }
        assertTrue(String.valueOf(panel._jEditorPane.getPage()), String.valueOf(panel._jEditorPane.getPage()).endsWith(name));
    }
}
