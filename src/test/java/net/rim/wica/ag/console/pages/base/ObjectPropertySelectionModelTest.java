package net.rim.wica.ag.console.pages.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.List;

import org.junit.Test;

/**
 * The selection model behind the console's time zone and server choices: a submitted value must
 * give back the option it was rendered for, with and without the "none" option.
 */
public class ObjectPropertySelectionModelTest
{
    private final List<TimeZoneOption> _zones = TimeZoneOption.getAllTimeZones();

    @Test
    public void valueGivesBackItsOption()
    {
        ObjectPropertySelectionModel m =
            new ObjectPropertySelectionModel(_zones, TimeZoneOption.class, "getDesc", null, false, "");
        assertEquals(_zones.size(), m.getOptionCount());
        assertEquals(_zones.get(3).getDesc(), m.getLabel(3));
        assertSame(_zones.get(3), m.translateValue(m.getValue(3)));
    }

    @Test
    public void noneOptionComesFirstAndStandsForNull()
    {
        ObjectPropertySelectionModel m =
            new ObjectPropertySelectionModel(_zones, TimeZoneOption.class, "getDesc", "getLabel", true, "-");
        assertEquals(_zones.size() + 1, m.getOptionCount());
        assertEquals("-", m.getLabel(0));
        assertNull(m.translateValue(m.getValue(0)));
        assertSame(_zones.get(0), m.translateValue(m.getValue(1)));
        assertNull(m.translateValue("no such label"));
    }
}
