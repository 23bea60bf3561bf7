/*
 * Stand-in for the installer's custom panel API (com.zerog.ia.api.pub.CustomCodePanel), a host
 * that can't be had: a Swing panel the installer shows in its wizard, asking it for its title,
 * to set itself up and whether the user may go on.
 */
package com.zerog.ia.api.pub;

import javax.swing.JPanel;

/**
 * A custom installer panel.
 */
public abstract class CustomCodePanel extends JPanel
{
    /**
     * Builds the panel's components; called by the installer before the panel is shown.
     *
     * @return whether the panel can be shown
     */
    public abstract boolean setupUI( CustomCodePanelProxy proxy );

    /**
     * @return the title the installer shows above the panel
     */
    public abstract String getTitle();

    /**
     * @return whether the installer may leave the panel with Next
     */
    public boolean okToContinue()
    {
        return true;
    }

    /**
     * Called by the installer each time the panel is shown.
     */
    public void panelIsDisplayed()
    {
    }
}
