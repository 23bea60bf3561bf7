/*
 * Collects log4j events in a shared buffer and emails them in batches, either when a recurring
 * delay expires or after serious events. append stores each event at the front of msgBuf and asks
 * the evaluator whether the event triggers; if so the shared ClockDaemon runs sendBuffer at once.
 * The inner evaluator counts ERROR and FATAL events in the static _errors counter. resetTimer
 * schedules an MDSEventTimer that runs sendBuffer after _errorAlertingInterval minutes; sendBuffer
 * formats and clears the buffer, re-arms the timer and passes the text to sendEmail. sendEmail
 * mails every notify user from UserProxy, or falls back to the configured _to and SMTP host when
 * that list is empty.
 */
package net.rim.wica.ag.base.log;

import EDU.oswego.cs.dl.util.concurrent.ClockDaemon;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import net.rim.wica.ag.application.admin.proxy.UserProxy;
import net.rim.wica.ag.services.security.authentication.User;
import net.rim.wica.ag.services.security.authentication.UserAccessException;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.Priority;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;
import org.apache.log4j.spi.TriggeringEventEvaluator;

/**
 * WicaPush implementation of the SMTPAppender.
 *
 *
 */
public class SMTPAppender extends AppenderSkeleton
{
    private String _to; //destinination e-mail address
    private String _from; //sender e-mail address
    private String _subject; //e-mail subject
    private String _smtpHost;
    private String _userName;
    private String _password;
    /**
     * Kept as a string; prepareToSend overwrites it with "true" or "false" on every send, so a
     * configured value does not survive the first send.
     */
    private String _authenticate;
    /**
     * Filled by the constructors from the local host name and left null if the lookup fails; used
     * in the subject and in the error report.
     */
    private String _host; //deploy machine host name
    /**
     * Minutes between scheduled sends; zero or less means resetTimer schedules nothing.
     */
    private int _errorAlertingInterval;
    /**
     * Count of ERROR-or-worse events at which the inner evaluator starts triggering.
     */
    private int _errorAlertingThreshold;
    /**
     * Static, so every instance shares one count; the evaluator raises it and resetTimer sets it
     * back to zero.
     */
    private static int _errors = 0;
    /**
     * Start of the current counting window, printed as "Since" in the error report.
     */
    private static long _startTime;

    /**
     * A single daemon thread shared by all instances; close on any instance shuts it down for all
     * of them.
     */
    private static ClockDaemon _daemon = new ClockDaemon();
    /**
     * Handle of the one pending send task, kept so that rescheduling first cancels the previous
     * task.
     */
    private Object _clockTaskID;

    public void setErrorAlertingInterval(int errorAlertingInterval)
    {
        _errorAlertingInterval = errorAlertingInterval;
        // Setting the interval schedules the first send immediately, and it also zeroes the error
        // count.
        resetTimer();
    }

    public void setErrorAlertingThreshold(int errorAlertingThreshold)
    {
        _errorAlertingThreshold = errorAlertingThreshold;
    }

    /** The <b>BufferSize</b> option. By default it is 512.
     */
    private int bufferSize = 512;
    /**
     * When true, append fills in the event's location information before buffering it.
     */
    private boolean locationInfo = false;
    protected TriggeringEventEvaluator evaluator;
    /**
     * Synchronized because logging threads add to it while the daemon thread reads and clears it
     * in sendBuffer.
     */
    protected List msgBuf = Collections.synchronizedList(new ArrayList());

    public int getBufferSize()
    {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize)
    {
        this.bufferSize = bufferSize;
    }

    public String getSMTPHost()
    {
        return _smtpHost;
    }

    public void setSMTPHost(String host)
    {
        _smtpHost = host;
    }

    public String getAuthenticate()
    {
        return _authenticate;
    }

    public void setAuthenticate(String authenticate)
    {
        _authenticate = authenticate;
    }

    public String getFrom()
    {
        return _from;
    }

    public void setFrom(String from)
    {
        _from = from;
    }

    public String getPassword()
    {
        return _password;
    }

    public void setPassword(String password)
    {
        _password = password;
    }

    public String getSubject()
    {
        return _subject;
    }

    public void setSubject(String subject)
    {
        // A subject is stored only when it is non-empty and the host name is known, with the host
        // appended; for example "Alerts" on host "gw1" becomes "Alerts, host: gw1". Otherwise the
        // previous subject stays as it was.
        if (subject != null && subject.length() > 0 && _host != null)
        {
            _subject = subject + ", host: " + _host;
        }
    }

    public String getUserName()
    {
        return _userName;
    }

    public void setUserName(String userName)
    {
        _userName = userName;
    }

    public void setTo(String to)
    {
        _to = to;
    }

    /** The default constructor will instantiate the appender with a
     * {@link TriggeringEventEvaluator} that triggers on FATAL events, and on
     * ERROR events once the error alerting threshold is reached.*/
    public SMTPAppender()
    {
        // The default evaluator is an inner class, so it reads this appender's threshold and the
        // shared error count.
        evaluator = new MDSTriggerEventEvaluator();
        try
        {
            // A failed lookup is swallowed, leaving _host null, and setSubject then ignores every
            // subject.
            InetAddress iAddr = InetAddress.getLocalHost();
            _host = iAddr.getHostName();
        }
        catch(Exception e)
        {}
    }

    /** Use <code>evaluator</code> passed as parameter as the
        {@link TriggeringEventEvaluator} for this SMTPAppender.  */
    public SMTPAppender(TriggeringEventEvaluator evaluator)
    {
        this.evaluator = evaluator;
        try
        {
            InetAddress iAddr = InetAddress.getLocalHost();
            _host = iAddr.getHostName();
        }
        catch(Exception e)
        {}
    }

    /**
     * Create the mail session and a message with sender and subject set.
     */
    private Message prepareToSend(String smtpServer, String smtpAccount, String smtpPassword)
        throws MessagingException
    {
        // Authentication is decided on each call from the supplied account: both account and
        // password must be non-empty. The fallback path passes empty strings, so it never
        // authenticates.
        if(smtpAccount != null && smtpPassword != null && !smtpAccount.equals("") && !smtpPassword.equals("") ){
            _authenticate = "true";
        }
        else{
            _authenticate = "false";
        }
        String sysSMTP = System.getProperty("mail.smtp.host");
        // System properties act as defaults beneath the overrides placed in props.
        Properties props = new Properties(System.getProperties());
        Session session = null;
        // The host and auth overrides and the session are set only when smtpServer is non-null.
        // Otherwise session stays null.
        if(smtpServer != null){
            props.put("mail.smtp.host", smtpServer);
            if(_authenticate != null && _authenticate.equalsIgnoreCase("true")){
                props.put("mail.smtp.auth", _authenticate);
                // The authenticator returns the smtpAccount and smtpPassword passed in here.
                session = Session.getInstance(props, new SMTPAuthenticator(smtpAccount, smtpPassword));
            }
            else{
                props.put("mail.smtp.auth", "false");
                session = Session.getInstance(props, null);
            }
        }
        Message msg = new MimeMessage(session);


        if (_from != null) {
            // getAddress returns null after reporting a parse error.
            msg.setFrom(getAddress(_from));
        } else {
            // Without an argument, setFrom takes the sender from the session's defaults.
            msg.setFrom();
        }

        if (_subject != null) {
            msg.setSubject(_subject);
        }
        return msg;
    }

    /**
     * Nothing to do here; scheduling starts in setErrorAlertingInterval.
     */
    public void activateOptions()
    {
    }

    public void append(LoggingEvent event)
    {
        // Set the NDC and thread name for the calling thread as these
        // LoggingEvent fields were not set at event creation time.
        event.getThreadName();
        // Reading these fields caches them on the event, so later formatting on the daemon thread
        // still sees the logging thread's values.
        event.getNDC();
        if(locationInfo)
        {
            event.getLocationInformation();
        }
        // Inserting at index 0 keeps the buffer newest first, so the email lists events in reverse
        // order.
        synchronized(msgBuf) {
            msgBuf.add(0, event);
            if(msgBuf.size() > bufferSize) {
                msgBuf.remove(msgBuf.size() - 1);
            }
        }
        // The evaluator also increments _errors, so it must be called exactly once per event.
        if (evaluator.isTriggeringEvent(event)) {
            _daemon.executeAfterDelay(0, new MDSEventTimer(this));
        }
    }

    /** This method determines if there is a sense in attempting to append.
     <p>It checks whether there is a message, an evaluator and a
     layout. If these checks fail, then the boolean
     value <code>false</code> is returned. */
    protected boolean checkEntryConditions(Message msg)
    {
        // Called by sendEmail after prepareToSend; a false result skips that one recipient.
        if (msg == null)
        {
            errorHandler.error("Message object not configured.");
            return false;
        }
        if (evaluator == null)
        {
            errorHandler.error("No TriggeringEventEvaluator is set for appender ["+name+"].");
            return false;
        }
        if(layout == null)
        {
            errorHandler.error("No layout set for appender named ["+name+"].");
            return false;
        }
        return true;
    }

    public synchronized void close()
    {
        this.closed = true;
        _daemon.shutDown();
    }

    InternetAddress getAddress(String addressStr)
    {
        try
        {
            return new InternetAddress(addressStr);
        }
        catch(AddressException e)
        {
            // Reports with ADDRESS_PARSE_FAILURE and returns null instead of throwing.
            errorHandler.error("Could not parse address ["+addressStr+"].", e, ErrorCode.ADDRESS_PARSE_FAILURE);
            return null;
        }
    }

    InternetAddress[] parseAddress(String addressStr)
    {
        try
        {
            // Strict parsing of a comma-separated list, so a single string can name several
            // recipients.
            return InternetAddress.parse(addressStr, true);
        }
        catch(AddressException e)
        {
            errorHandler.error("Could not parse address ["+addressStr+"].",
                               e, ErrorCode.ADDRESS_PARSE_FAILURE);
            return null;
        }
    }

    public String getTo()
    {
        return _to;
    }

    /**
        The SMTPAppender requires a layout. Hence, this method returns <code>true</code>.
     */

    public boolean requiresLayout()
    {
        return true;
    }

    /**
     * Perform the task of sending the data in the buffer.
     *
     */
    protected void sendBuffer()
    {
        StringBuffer sbuf = new StringBuffer();
        int i;

        String t = layout.getHeader();
        if(t != null) {
            sbuf.append(t);
        }
        // Checked before resetTimer zeroes _errors further down; with the order reversed, the
        // report would never appear.
        if(_errors > 0) {
            sbuf.append(getErrorReport());
        }
        // Clearing before sending means events logged during the SMTP exchange wait for the next
        // batch.
        List events;
        synchronized(msgBuf) {
            events = new ArrayList(msgBuf);
            msgBuf.clear();
        }
        int len =  events.size();
        for(i = 0;i < len;i++)
        {
            LoggingEvent event = (LoggingEvent) events.get(i);
            sbuf.append(layout.format(event));
            // Only layouts that leave out throwables get this short form: the exception message,
            // or toString when the message is null.
            if(layout.ignoresThrowable())
            {
                ThrowableInformation exInfo = event.getThrowableInformation();
                if (exInfo != null)
                {
                    Throwable ex = exInfo.getThrowable();
                    if(ex != null)
                    {
                        if(ex.getMessage() !=  null) {
                            sbuf.append(" Exception: ");
                            sbuf.append(ex.getMessage());
                        }
                        else
                        {
                            sbuf.append(" Exception cause: ");
                            sbuf.append(ex.toString());
                        }
                    }
                }
            }
            sbuf.append(Layout.LINE_SEP);
        }
        //allow exception buffer to grow and reset interval timer
        resetTimer();
        t = layout.getFooter();
        if(t != null) {
            sbuf.append(t);
        }
        // The text is empty only when there is no header, footer, error report or event; the timer
        // has already been re-armed in that case.
        if(sbuf.length() < 1) {
            //nothing to send
            return;
        }
        sendEmail(sbuf.toString());
    }

    private void sendEmail(String data)
    {
        // Each notify user may have a different address, server and account, and each gets a
        // separate message.
        UserProxy userProxy = new UserProxy();
        List<User> users = null;
        try{
            users = userProxy.getEmailNotifyUser();
        }
        catch(UserAccessException e)
        {
        }
        if(users == null || users.isEmpty()){
            // Both the fallback recipient and the host must be non-blank. If either is missing,
            // the formatted text is dropped, because msgBuf was already cleared.
            if(_to == null || _to.trim().length() < 1 || _smtpHost == null || _smtpHost.trim().length() < 1){
                resetTimer(); //allow to aggregate alerts some more and test if exception disappears
                return;
            }
            try {
                // Empty account and password make prepareToSend choose no authentication.
                sendEmail( _to, _smtpHost, "", "", data);
            }
            catch(Exception e)
            {
                LogLog.error("Error occured while sending e-mail notification.", e);
            }
            return;
        }
        Iterator<User> it = users.iterator();
        while(it.hasNext()){
            User user = it.next();
            try {
                String email = user.getEmailAddress();
                String smtpServer = user.getSmtpServer();
                String smtpAccount = user.getSmtpAccount();
                String smtpPassword = user.getSmtpPassword();
                // A failure for one user is logged and the loop goes on to the next user.
                sendEmail(email, smtpServer, smtpAccount, smtpPassword, data);
            }
            catch(Exception e)
            {
                LogLog.error("Error occured while sending e-mail notification.", e);
            }
        }
    }

    private void sendEmail(String email, String smtpServer, String smtpAccount, String smtpPassword, String data)
        throws MessagingException
    {
        // Builds a new session and message for each recipient, since the server and credentials
        // can differ.
        Message msg = prepareToSend(smtpServer, smtpAccount, smtpPassword);
        if(!checkEntryConditions(msg)) {
            return;
        }
        MimeBodyPart part = new MimeBodyPart();
        // The whole text goes into a single-part multipart, typed with the layout's content type.
        part.setContent(data, layout.getContentType());
        Multipart mp = new MimeMultipart();
        mp.addBodyPart(part);
        msg.setContent(mp);
        msg.setSentDate(new Date());
        msg.setRecipients(Message.RecipientType.TO, parseAddress(email));
        Transport.send(msg);
    }

    /**
     * Create error description.
     */
    private String getErrorReport()
    {
        // Produces lines such as "Error: 3", "Since: <start date>" and "Host : gw1", then a
        // separator line and a blank line.
        StringBuffer sbuf = new StringBuffer();
        sbuf.append("Error: ");
        sbuf.append(_errors);
        sbuf.append(Layout.LINE_SEP);
        sbuf.append("Since: ");
        sbuf.append(new Date(_startTime));
        sbuf.append(Layout.LINE_SEP);
        sbuf.append("Host : ");
        sbuf.append(_host);
        sbuf.append(Layout.LINE_SEP);
        sbuf.append("Please check system log for more details!");
        sbuf.append(Layout.LINE_SEP);

        sbuf.append("-----------------------------------------------------------------------");
        sbuf.append(Layout.LINE_SEP);
        sbuf.append(Layout.LINE_SEP);
        return sbuf.toString();
    }

    private void resetTimer()
    {
        //reschedule the buffer to be sent after the alerting interval (in minutes)
        if(_errorAlertingInterval > 0)
        {
            if(_clockTaskID != null)
            {
                try{
                    // The ClassCastException from cancel is ignored, and scheduling goes ahead
                    // regardless.
                    ClockDaemon.cancel(_clockTaskID);
                    }
                    catch(ClassCastException e){}
            }
            MDSEventTimer timer = new MDSEventTimer(this);
            // Minutes are converted to milliseconds using long arithmetic; for example 5 becomes
            // 5*60*1000 = 300000 ms.
            _clockTaskID = _daemon.executeAfterDelay(_errorAlertingInterval * 60 * 1000L, timer);
        }
        // These run even when the interval is zero or less, so every call starts a new counting
        // window.
        synchronized(SMTPAppender.class) {
            _errors = 0; //if some errors have come in since we got notified reset timer and clear pending error alert list
            _startTime = System.currentTimeMillis();
        }
    }

    /**
     * Runs on the shared daemon thread and sends the appender's buffer when the delay expires.
     */
    private class MDSEventTimer implements Runnable
    {
        private SMTPAppender _appender;

        public MDSEventTimer(SMTPAppender app)
        {
            _appender = app;
        }

        public void run()
        {
            _appender.sendBuffer();
        }

    }

    private class MDSTriggerEventEvaluator implements TriggeringEventEvaluator
    {
        MDSTriggerEventEvaluator()
        {
        }

        /** This method is called by {@link SMTPAppender#append}.

            @param event The LoggingEvent to test
            @return boolean - true if this was a FATAL event, or an ERROR event
            that reached the error alerting threshold, false otherwise. */

        public boolean isTriggeringEvent(LoggingEvent event)
        {
            // FATAL always triggers. ERROR triggers once the count reaches the threshold: with a
            // threshold of 3, the third ERROR since the last reset triggers, and so does every
            // later one until resetTimer. A threshold of 0 or less makes every ERROR trigger.
            // Levels below ERROR are neither counted nor triggering.
            if(event.getLevel().isGreaterOrEqual(Priority.FATAL)) {
                synchronized(SMTPAppender.class) {
                    _errors++;
                }
                return true;
            }
            else
            {
                if(event.getLevel().isGreaterOrEqual(Priority.ERROR)) {
                    synchronized(SMTPAppender.class) {
                        _errors++;
                        return _errors >= _errorAlertingThreshold  ? true : false;
                    }
                }
            }
            return false;
        }
    }

    private class SMTPAuthenticator extends Authenticator
    {
        private String _account;
        private String _accountPassword;

        SMTPAuthenticator(String account, String accountPassword)
        {
            _account = account;
            _accountPassword = accountPassword;
        }

        /**
         * Called by JavaMail when the server asks for credentials; it returns the account and
         * password given at construction.
         */
        public PasswordAuthentication getPasswordAuthentication()
        {
            return new PasswordAuthentication(_account, _accountPassword);
        }
    }
}
