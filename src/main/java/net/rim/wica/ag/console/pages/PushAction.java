/*
 * Base of the pages that push an install, uninstall or upgrade to a set of device PINs. The form
 * chooses to push now or at a scheduled date and time in a chosen time zone, and sets the interval
 * in minutes between device groups and the group size. validateForm checks these entries and adds
 * an error message for each one that is wrong; getScheduleDateTime turns them into the start time.
 * Subclasses store the application in their activate and do the push in doConfirm.
 */
package net.rim.wica.ag.console.pages;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import net.rim.wica.ag.console.pages.base.SecureBasePage;
import net.rim.wica.ag.console.pages.base.TimeZoneOption;

import org.apache.tapestry.IPage;
import org.apache.tapestry.annotations.Persist;
import org.apache.tapestry.form.IPropertySelectionModel;

public abstract class PushAction extends SecureBasePage
{
    /**
     * Values of the schedule radio group: push now, or at the scheduled date and time.
     */
    public static final Integer NOW = Integer.valueOf(1);

    public static final Integer LATER = Integer.valueOf(2);

    /**
     * Pattern of the date and time fields together, e.g. "2024-05-31 14:30".
     */
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm";

    /**
     * Persisted, because activate stores them and the form is submitted in a later request.
     */
    @Persist
    public abstract void setDevicePins(String[] pins);

    public abstract String[] getDevicePins();

    public abstract void setRadioScheduleChoiceValue(Integer value);

    public abstract Integer getRadioScheduleChoiceValue();

    public abstract void setPushInterval(String interval);

    public abstract String getPushInterval();

    public abstract void setGroupSize(String groupSize);

    public abstract String getGroupSize();

    public abstract void setScheduleDate(String date);

    public abstract String getScheduleDate();

    public abstract void setScheduleTime(String time);

    public abstract String getScheduleTime();

    public abstract void setTimezone(TimeZoneOption timezone);

    public abstract TimeZoneOption getTimezone();

    /**
     * Persisted, because the time zone choice is read back through it when the form is submitted.
     */
    @Persist
    public abstract void setTimezoneModel(IPropertySelectionModel model);

    public abstract IPropertySelectionModel getTimezoneModel();

    public abstract IPage doCancel();

    public abstract IPage doConfirm();

    /**
     * Interval and group size must be positive whole numbers; a scheduled push needs a date and
     * time in DATE_TIME_PATTERN.
     */
    public void validateForm()
    {
        if (!isPositive(getPushInterval()))
        {
            addErrorMessage(getMessages().getMessage("invalid-interval"));
        }
        if (!isPositive(getGroupSize()))
        {
            addErrorMessage(getMessages().getMessage("invalid-group-size"));
        }
        if (!NOW.equals(getRadioScheduleChoiceValue()))
        {
            try
            {
                getScheduleDateTime();
            }
            catch (IllegalArgumentException e)
            {
                addErrorMessage(getMessages().getMessage("invalid-schedule-time"));
            }
        }
    }

    /**
     * The current time for a push now; otherwise the scheduled date and time read in the chosen
     * time zone, or in the server's zone when none is chosen.
     *
     * @throws IllegalArgumentException when the date or time cannot be read
     */
    public Date getScheduleDateTime()
    {
        if (NOW.equals(getRadioScheduleChoiceValue()))
        {
            return new Date();
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_PATTERN);
        format.setLenient(false);
        TimeZoneOption tz = getTimezone();
        format.setTimeZone(tz == null ? TimeZone.getDefault() : TimeZoneOption.getTZ(tz.getDesc()));
        try
        {
            return format.parse(trim(getScheduleDate()) + " " + trim(getScheduleTime()));
        }
        catch (ParseException e)
        {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    private static String trim(String s)
    {
        return (s == null) ? "" : s.trim();
    }

    private static boolean isPositive(String s)
    {
        try
        {
            return Integer.parseInt(s) > 0;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }
}
