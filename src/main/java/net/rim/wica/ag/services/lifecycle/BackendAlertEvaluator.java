/*
 * Classifies a set of invocation results by counting the set bits in positions 0 to 59 of a
 * BitSet. It compares that count with two public, mutable thresholds and returns a
 * LifecycleConstants status code.
 */
package net.rim.wica.ag.services.lifecycle;

import java.util.BitSet;

/**
 * Utility class to calculate whether a Wiclet
 * is in alert state based on the specified success/failure
 * statisitics.
 *
 */
class BackendAlertEvaluator
{
    private static final int nResults = 60;

    public static int errorThreshold = 50;
    public static int alertThreshold = 25;

    public static int backendAlertEvaluate(BitSet invocationResults)
    {
        int nErrors = 0;
        for (int i=0 ; i< nResults ; i++)
        {
            // A set bit marks a failed invocation
            if (invocationResults.get(i))
            {
                nErrors++;
            }
        }

        // Error is tested first, so a count at or above both thresholds (55 with the defaults)
        // yields error; 30 yields alert and 24 yields normal.
        if (nErrors >= errorThreshold)
        {
            return LifecycleConstants.WICLET_BACKEND_ERROR;
        }
        else if (nErrors >= alertThreshold)
        {
            return LifecycleConstants.WICLET_BACKEND_ALERT;
        }
        else
        {
            return LifecycleConstants.WICLET_NORMAL;
        }
    }
}
