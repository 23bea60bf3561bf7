/*
 * Empty abstract base that marks system message actions sent outward.
 */
package net.rim.wica.ag.services.system.action;

public abstract class OutgoingSystemMessageAction implements SystemMessageAction
{
}
