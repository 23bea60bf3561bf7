/*
 * Checked exception raised when a template has an opening tag with no closing tag after it; it
 * carries no message.
 */
package net.rim.wica.ag.base.util;

public class TemplateParserException extends Exception
{

    /**
     * This exception is thrown when a TemplateParser cannot parse a template.
     * The template is not kept.
     */
    public TemplateParserException(String template)
    {
    }

}
