/*
 * Serves HTTP control requests for the profiler service and returns a plain-text reply. receive
 * pulls the action and optional parameter out of the query string and hands them to
 * processProfilerCommand. That method acts on the shared ProfilerService singleton, whose
 * messaging and depot profilers it switches on and off or prints. Every reply is written into an
 * in-memory buffer through one PrintWriter and then set as the response body. Any failure,
 * including a malformed number, becomes part of that text instead of a different status.
 */
package net.rim.wica.ag.services.profiler;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.net.URI;

import net.rim.firefly.http.HttpRequest;
import net.rim.firefly.http.HttpResponse;
import net.rim.firefly.http.HttpServlet;
import net.rim.wica.ag.services.statistics.StatSampler;

/**
 * A profiler listener used to process profiling request for the profiler service.  The
 * profiler service provides support to starting and stopping the profiler service
 * together with additional commands for enabling the different profilers and returning
 * the profiling results.
 * <p>
 * This profiler listener is bound to the path "/mds/ProfilerListener".  The action and
 * its optional parameter are given in the query string, separated by ';'.
 * 
 */
public class ProfilerListener implements HttpServlet
{

    ///////////////////////////////////////////////////////////////////////////
    // Constants
    ///////////////////////////////////////////////////////////////////////////

    private static final String START = "start";
    private static final String STOP = "stop";
    private static final String ENABLE_MSGING = "enableMessaging";
    private static final String DISABLE_MSGING = "disableMessaging";
    private static final String ENABLE_DEPOT = "enableDepot";
    private static final String DISABLE_DEPOT = "disableDepot";
    private static final String PRINT = "print";
    /**
     * Action names are compared with equals, so they are case-sensitive and must match exactly.
     */
    private static final String SET_MEAN_SAMPLE_WEIGHT = "setMeanSampleWeight";

    /**
     * The descriptions are read only by printUsage, which pairs each one with its action name.
     */
    private static final String START_DESC = "Starts the profiler service";
    private static final String STOP_DESC = "Stops the profiler service";
    private static final String ENABLE_MSGING_DESC = "Enable message profiling for application with given ID";
    private static final String DISABLE_MSGING_DESC = "Disable message profiling for all applicaitons or for application with given ID";
    private static final String ENABLE_DEPOT_DESC = "Enable depot profiling";
    private static final String DISABLE_DEPOT_DESC = "Disable depot profiling";
    private static final String PRINT_DESC = "Prints the profiling results";
    private static final String SET_MEAN_SAMPLE_WEIGHT_DESC = "Sets the sample weight (in %) when calculating the mean";

    /**
     * Splits action from parameter, for example "enableMessaging;42" gives action
     * "enableMessaging" and parameter "42".
     */
    private static final String PARM_DELIM = ";";

    ///////////////////////////////////////////////////////////////////////////
    // Construction
    ///////////////////////////////////////////////////////////////////////////

    public ProfilerListener()
    {
    }

    ///////////////////////////////////////////////////////////////////////////
    // HttpServlet Interface Implementation
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * Handle an incoming HTTP request.  Process the request and send back the
     * reponse.
     * 
     * @param httpRequest The HTTP Request
     * @param httpResponse The HTTP response
     */
    public void receive(HttpRequest httpRequest, HttpResponse httpResponse)
    {
        // The whole reply is collected in memory first, so the body can be set in one call after
        // all processing ends.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintWriter out = new PrintWriter(baos);
        
        try
        {
            String requestUriSpec = httpRequest.getRequestUri();
            
            // A malformed URI throws URISyntaxException here, which the Throwable handler below
            // turns into an error text.
            URI requestUri = new URI(requestUriSpec);
            // Null when the URI has no '?', which leads to "Invalid Request" plus the usage text.
            String queryString = requestUri.getQuery();
            if(queryString != null)
            {
                // String.split drops trailing empty strings, so a query of just ";" yields an
                // empty array, while "print" yields one element.
                String parts[] = queryString.split(PARM_DELIM);
                // Only the split-to-nothing case, such as ";" or ";;", reaches the else branch.
                if(parts.length > 0)
                {
                    String action = parts[0];
                    String parameter = null;
                    if(parts.length > 1)
                    {
                        // Anything after a second delimiter is ignored, so "enableMessaging;42;7"
                        // still uses only 42.
                        parameter = parts[1];
                    }
                    processProfilerCommand(action, parameter, out);
                }
                else
                {
                    printError("Invalid Request", out);
                }
            }
            else
            {
                printError("Invalid Request", out);
            }
        }
        catch (Throwable t)
        {
            // Catches everything, including NumberFormatException from a bad id or weight and any
            // failure thrown by the service's state checks, and puts the stack trace in the reply
            // body.
            out.println("Encountered Internal Error");
            t.printStackTrace(out);
       }

       // Closing flushes the PrintWriter's buffered text into baos; without it toByteArray could
       // return an empty or cut-off body.
       out.close();

       // The status is 200 for every outcome, including invalid requests and internal errors, so
       // callers must read the body text to tell them apart.
       httpResponse.setStatusCode(200);
       httpResponse.setStatusDescription("Ok");
       httpResponse.setBody(baos.toByteArray());
    }
    
    /**
     * @see HttpServlet#onError
     */
    public void onError(Throwable t)
    {
    }

    ///////////////////////////////////////////////////////////////////////////
    // Other Methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Process a given profiler command
     * 
     * @param action The profiling action.
     * @param parameter The parameters for the request
     * @param out The output destination.
     */
    private void processProfilerCommand(String action, String parameter, PrintWriter out)
    {
        // The factory always returns the same instance, so every request acts on the same profiler
        // state.
        ProfilerService profiler = ProfilerServiceFactory.createProfilerService();
        
        if(START.equals(action))
        {
            profiler.startProfiling();
            printMessage("Started", out);
        }
        else if(STOP.equals(action))
        {
            profiler.stopProfiling();
            printMessage("Stopped", out);
        }
        else if(ENABLE_DEPOT.equals(action))
        {
            profiler.getDepotProfiler().enable();
            printMessage("Enabled depot profiling", out);
        }
        else if(DISABLE_DEPOT.equals(action))
        {
            profiler.getDepotProfiler().disable();
            printMessage("Disabled depot profiling", out);
        }
        else if(ENABLE_MSGING.equals(action))
        {
            if(parameter != null)
            {
                // A non-numeric id throws NumberFormatException, which reaches the handler in
                // receive rather than this branch.
                long wicletId = Long.parseLong(parameter);
                try
                {
                    profiler.getMessagingProfiler().enableMessageProfiling(wicletId);
                    printMessage("Enabled profiler for wiclet " + wicletId, out);
                }
                catch (MaxNumberProfilersExceededException e)
                {
                    // Hitting the profiler limit is reported as a normal message, not as an error
                    // with usage text.
                    printMessage("Maximum number of profilers has been exceeded", out);
                }
            }
            else
            {
                // With no id, the messaging profiler as a whole is enabled rather than profiling
                // for a particular id.
                profiler.getMessagingProfiler().enable();
                printMessage("Enabled caching profiler", out);
            }
        }
        else if(DISABLE_MSGING.equals(action))
        {
            if(parameter != null)
            {
                long wicletId = Long.parseLong(parameter);
                profiler.getMessagingProfiler().disableMessageProfiling(wicletId);
                printMessage("Disabled for wiclet " + wicletId, out);
            }
            else
            {
                // Per-id profiling is cleared first, then the profiler itself is disabled, so a
                // later enable starts with no ids registered.
                profiler.getMessagingProfiler().disableAllMessageProfiling();
                profiler.getMessagingProfiler().disable();
                printMessage("Disabled messaging profiler", out);
            }
        }
        else if(PRINT.equals(action))
        {
           profiler.getMessagingProfiler().print(out);
           // An empty message prints a blank line that separates the messaging report from the
           // depot report.
           printMessage("", out);
           profiler.getDepotProfiler().print(out);
        }
        else if(SET_MEAN_SAMPLE_WEIGHT.equals(action))
        {
            if(parameter != null)
            {
                // Parsed as a double and passed to StatSampler.setSampleWeight, which is static
                // and so affects every StatSampler.
                double weight = Double.parseDouble(parameter);
                StatSampler.setSampleWeight(weight);
                printMessage("Set sample weight to " + weight, out);
            }
            else
            {
                printError("Sample weight not specified", out);
            }
        }
        else
        {
            // Unknown actions, including an empty action from a query such as ";5", get this error
            // plus the usage list.
            printError("Action not supported", out);
        }
    }

    /**
     * Prints a message to the output destination
     *
     * @param message The message to print
     */
    private void printMessage(String message, PrintWriter out)
    {
        out.println(message);  
    }

    /**
     * Prints an error message to the output destination along with a usage overview
     *
     * @param errorMessage The error message to print
     */
    private void printError(String errorMessage, PrintWriter out)
    {
        // The blank line keeps the error apart from the usage list that follows.
        out.println(errorMessage);
        out.println();
        printUsage(out);
    }

    /**
     * Prints a usage overview for this profiler listener.
     */
    private static void printUsage(PrintWriter out)
    {
       // Lists each action with its description, then the delimiter, all built from the class
       // constants so the help text matches the parser.
       out.println("Supported actions:");
       out.println();
       out.println(START + ": " + START_DESC);
       out.println(STOP  + ": " + STOP_DESC);
       out.println(ENABLE_MSGING  + ": " + ENABLE_MSGING_DESC);
       out.println(DISABLE_MSGING  + ": " + DISABLE_MSGING_DESC);
       out.println(ENABLE_DEPOT  + ": " + ENABLE_DEPOT_DESC);
       out.println(DISABLE_DEPOT  + ": " + DISABLE_DEPOT_DESC);
       out.println(PRINT  + ": " + PRINT_DESC);
       out.println(SET_MEAN_SAMPLE_WEIGHT  + ": " + SET_MEAN_SAMPLE_WEIGHT_DESC);
       out.println();
       out.println("Paramater delimeter: " + PARM_DELIM );
    }
}
