/*
 * Stand-in for the installer's custom panel API (com.zerog.ia.api.pub.CustomCodePanelProxy), a
 * host that can't be had: what the installer offers a custom panel.
 */
package com.zerog.ia.api.pub;

/**
 * The installer as a custom panel sees it.
 */
public interface CustomCodePanelProxy
{
    /**
     * @return the installer's service of the given type, such as GUIAccess
     */
    Object getService( Class service );

    /**
     * @return the text with each installer variable ($NAME$) replaced by its value
     */
    String substitute( String text );
}
