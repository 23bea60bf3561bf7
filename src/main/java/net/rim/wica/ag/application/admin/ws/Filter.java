/*
 * One event source filter. Axis bean of the admin web service.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;
import java.util.Calendar;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

public class Filter implements Serializable {
    private long _id;
    private String _filterValue;
    private Calendar _createDate;

    public Filter() {
    }

    /**
     * The two-capital name stays ID under JavaBeans rules, so Axis maps this pair to the property
     * ID.
     */
    public long getID() {
        return _id;
    }

    public void setID(long id) {
        _id = id;
    }

    public String getFilterValue() {
        return _filterValue;
    }

    public void setFilterValue(String filterValue) {
        _filterValue = filterValue;
    }

    /**
     * Returns the held Calendar itself, so a caller's changes reach this bean.
     */
    public Calendar getCreateDate() {
        return _createDate;
    }

    public void setCreateDate(Calendar createDate) {
        _createDate = createDate;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(Filter.class, true);

    static {
        // Registers the XML type name Axis uses for this bean.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "Filter"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
