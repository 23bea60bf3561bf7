/*
 * Declares an empty final class with no members or behavior.
 */
package net.rim.wica.common.builtindata.componentdefn;

public final class ComponentDescriptionFactory {
}
