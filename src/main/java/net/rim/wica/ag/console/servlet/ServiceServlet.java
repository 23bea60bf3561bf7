/*
 * Starts and stops the scheduling service with the web application. init loads the settings, hands
 * the real path of WEB-INF to the schedule service, which reloads stored jobs, then sets up a
 * daemon timer for the daily log task; destroy stops the scheduler and that timer. Any startup
 * failure is logged and turned into a ServletException.
 */
package net.rim.wica.ag.console.servlet;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import net.rim.wica.ag.base.config.ConfigManager;
import net.rim.wica.ag.console.services.ServiceLocator;
import net.rim.wica.ag.console.services.schedule.ScheduleService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServiceServlet extends HttpServlet {

    private static Log _logger = LogFactory.getLog(ServiceServlet.class);

    private static Timer _dailyRollingTimer;

    public void destroy() {
        ScheduleService scheduleService = ServiceLocator.getScheduleService();
        scheduleService.stop();
       
        // The null check lets destroy run even when init failed before the timer was made;
        // clearing the field lets a later init create a new one.
        if (_dailyRollingTimer != null) {
            _dailyRollingTimer.cancel();
            _dailyRollingTimer = null;
        }

        _logger.info("MDSIS App Console stopped!");
    }

    public void init(ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);

        try {
            // The settings (such as the BES database's) come from the folder named by
            // SERVER_CONFIG_DIR, as in the server.
            ConfigManager.getInstance().init();

            ServletContext context = getServletContext();

            String appRootFolder = context.getRealPath("/WEB-INF");
            ScheduleService scheduleService = ServiceLocator.getScheduleService();
            scheduleService.start(appRootFolder);

            _logger.info("MDSIS App Console started!");

            // First run at 00:03 tomorrow: started at 15:20, the fields become 00:03:00.000 of
            // today and one day is added, giving 00:03 the next morning.
            GregorianCalendar cal = new GregorianCalendar();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 3);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.add(Calendar.DATE, 1);
            Date startTime = cal.getTime();

            // A daemon thread, so this timer alone does not keep the JVM running.
            _dailyRollingTimer = new Timer("Daily Log Rolling Timer", true);
            // The period is 24 * 60 * 60 * 1000 = 86400000 ms, one day.
            _dailyRollingTimer.schedule(new DailyRollingTask(), startTime, 24 * 60 * 60 * 1000);

        } catch (Exception e) {
            String msg = "Error on application startup!";
            _logger.error(msg, e);
            throw new ServletException(msg, e);
        }
    }

    class DailyRollingTask extends TimerTask {
        public void run() {
            // Only writes a marker line to the log once a day.
            _logger.info("Log is rolling.");
        }
    }

}
