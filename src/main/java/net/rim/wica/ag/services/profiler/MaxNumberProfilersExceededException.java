package net.rim.wica.ag.services.profiler;

/**
 * Exception raised to indicated that the maximum number of {@link Profiler Profilers} an be created
 * has been exceeded.  This checked exception is raised if user attempts to add too many message
 * profilers.
 * 
 */
public class MaxNumberProfilersExceededException extends Exception
{
}
