/*
 * Stand-in for the installer's custom panel API (com.zerog.ia.api.pub.GUIAccess), a host that
 * can't be had: the installer window's controls a custom panel may use.
 */
package com.zerog.ia.api.pub;

import java.awt.Frame;

/**
 * The installer window.
 */
public interface GUIAccess
{
    Frame getFrame();

    void setNextButtonEnabled( boolean enabled );
}
