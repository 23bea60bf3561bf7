/*
 * Stores scheduled push jobs as properties files under a root folder. One Task-<jobID> file holds
 * a job's settings, and one TaskGroup-<jobID>-<n> file holds each batch of its devices. newJob
 * assigns a date-based ID, writes the job file and splits the device list into groups of
 * groupSize; loadAllJobs, getNextGroupForJob and getRemainingDevices read those files back.
 * Completing a group or job rewrites its file into the completed subfolder with a timestamp header
 * and deletes the original, so whatever stays in the jobs folder is outstanding work. Folder paths
 * and the ID counter are static and set by init, which must run once before any other method.
 */
package net.rim.wica.ag.console.services.schedule;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import net.rim.wica.ag.console.entities.JobGroup;
import net.rim.wica.ag.console.entities.ScheduleJob;
import net.rim.wica.ag.console.entities.ServerInfo;
import net.rim.wica.ag.console.exception.ServiceNotAvailableException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class ScheduleJobsDAOImpl
  implements ScheduleJobsDAO
{
    /**
     * Both start with a separator so they can be appended straight onto the root folder given to
     * init.
     */
    private static final String JOB_FOLDER = File.separator + "jobs";
    private static final String COMPLETED_JOB_FOLDER = File.separator + "jobs" + File.separator + "completed";

    /**
     * Keys written by newJob and read back by the loaders; renaming one leaves that field unread
     * in files already on disk.
     */
    private static final String JOB_ID = "JobID";
    private static final String ACTION = "Action";
    private static final String URI = "URI";
    private static final String NAME = "Name";
    private static final String VERSION = "Version";
    private static final String VENDOR = "Vendor";
    private static final String ENDORSED = "BundleEndorsed";
    private static final String BUNDLE_URL = "BundleURL";
    private static final String INTERVAL = "JobInterval";
    private static final String GROUP_SIZE = "GroupSize";
    private static final String MDSIS_URL = "MdsisURL";
    private static final String SLIP_URL = "MdsisSlipURL";
    private static final String GROUP_ID = "GroupID";
    private static final String DEVICES = "Devices";
    private static final String START_TIME = "StartTime";
    /**
     * JobFilenameFilter matches these anywhere in a name, and "Task-" never occurs inside a
     * "TaskGroup-" name, so job and group files stay apart.
     */
    private static final String JOB_FILE_PREFIX = "Task-";
    private static final String GROUP_FILE_PREFIX = "TaskGroup-";

    private static Log _logger = LogFactory.getLog(ScheduleJobsDAOImpl.class);
    /**
     * _currentDate and _index form the per-day counter behind getNextJobID.
     */
    private static String _currentDate;
    private static int _index;
    private static String _jobRootFolder;
    private static String _completedJobRootFolder;
    /**
     * Makes init check and create the folders only on its first call.
     */
    private static boolean _inited = false;
    
    /* (non-Javadoc)
	 * @see net.rim.wica.ag.console.services.schedule.ScheduleJobsDAO#newJob(net.rim.wica.ag.console.entities.ServerInfo, java.lang.String, java.lang.String, java.lang.String, java.lang.String, boolean, java.lang.String, int, java.util.Date, long, int, java.lang.String[])
	 */
	public ScheduleJob newJob(ServerInfo mdssInfo, String appURI, String appName, String version, String vendor, boolean endorsed,
    		                  String bundleURL, int pushAction, Date startTime, long jobInterval, int groupSize, String[] devices)
  		                      throws ServiceNotAvailableException
	{
        // Built in memory first; devices are never set on this object and go only into the group
        // files below.
        ScheduleJob job = new ScheduleJob();
        job.setAction(pushAction);
        job.setBundleURL(bundleURL);
        job.setGroupSize(groupSize);
        job.setJobInterval(jobInterval);
        // mdssInfo must be non-null, since its SLIP and admin URLs are read here.
        job.setMdsisSlipURL(mdssInfo.getSLIPURL());
        job.setMdsisAdmnURL(mdssInfo.getAdminURL());
        job.setStartTime(startTime);
        job.setUri(appURI);
        job.setAppName(appName);
        job.setVendor(vendor);
        job.setVersion(version);
        job.setBundleEndorsed(endorsed);

        Properties props = new Properties();
        // Properties rejects null values, so uri, appName, version and both server URLs must be
        // non-null; vendor and bundleURL are mapped to empty strings instead.
        props.setProperty(ACTION, "" + job.getAction());
        props.setProperty(URI, job.getUri());
        props.setProperty(NAME, job.getAppName());
        props.setProperty(VERSION, job.getVersion());

        // Without a vendor the bundle is always stored as not endorsed, whatever endorsed says.
        if (job.getVendor() != null)
        {
            props.setProperty(VENDOR, job.getVendor());
            props.setProperty(ENDORSED, job.isBundleEndorsed() ? "1" : "0");
        }
        else
        {
            props.setProperty(VENDOR, "");
            props.setProperty(ENDORSED, "0");
        }


        if (job.getBundleURL() != null)
        {
            props.setProperty(BUNDLE_URL, job.getBundleURL());
        }
        else
        {
            props.setProperty(BUNDLE_URL, "");
        }
        props.setProperty(INTERVAL, "" + job.getJobInterval());
        props.setProperty(GROUP_SIZE, "" + job.getGroupSize());
        props.setProperty(MDSIS_URL, job.getMdsisAdmnURL());
        props.setProperty(SLIP_URL, job.getMdsisSlipURL());
        // A null startTime means start now, stored as the current epoch milliseconds.
        if (startTime != null)
        {
            props.setProperty(START_TIME, "" + startTime.getTime());
        }
        else
        {
            props.setProperty(START_TIME, "" + System.currentTimeMillis());
        }

        // Write the Job properties file
        try
        {
        	// The first try uses the counter as it is; each clash with an existing file advances
        	// it by 10 on top of the usual 1. Example: index 3 taken, so the retry uses index 14.
        	job.setJobID(getNextJobID(0));
            String propFileName = _jobRootFolder + File.separator + JOB_FILE_PREFIX + job.getJobID() + ".properties";

            File file = new File(propFileName);
            while (file.exists())
            {
            	// Another file with the same name exists, move to next
            	job.setJobID(getNextJobID(10));
                propFileName = _jobRootFolder + File.separator + JOB_FILE_PREFIX + job.getJobID() + ".properties";
                file = new File(propFileName);
            }
            // The ID is stored only once a free name is found, so the file's JobID always matches
            // its name.
            props.setProperty(JOB_ID, job.getJobID());
            // A failure here is rethrown as ServiceNotAvailableException before any group file is
            // written.
            storeProperties(props, propFileName);
        }
        catch (IOException e)
        {
        	String msg = "Error creating job!";
        	_logger.warn(msg, e);
        	throw new ServiceNotAvailableException(msg, e);
        }

        // Now write the job batch properties to a separate file
        for (int i = 0; i <= devices.length / groupSize; ++i)
        {
    		// Group i+1 gets devices i*groupSize up to (i+1)*groupSize; devices must be non-null
    		// and groupSize positive, since it divides devices.length in the loop bound. With 5
    		// devices and groupSize 2, passes i = 0..2 write groups 1 (d0 d1), 2 (d2 d3) and 3
    		// (d4). With 4 devices the third pass finds none and writes nothing.
    		props = new Properties();
            props.setProperty(JOB_ID, job.getJobID());
     		props.setProperty(GROUP_ID, "" + (i+1));
            StringBuffer sBuf = new StringBuffer();
            for (int j = 0; j < groupSize; ++j)
            {
                // Stops at the array's end, so the last group may hold fewer than groupSize
                // devices.
                if (i * groupSize + j < devices.length)
                {
                    sBuf.append(devices[i * groupSize + j]);
                    sBuf.append(" ");
                }
                else
                {
                    break;
                }
            }

            String str = sBuf.toString().trim();
            if (str.length() > 1)
            {
   	            // The stored text keeps a trailing space; readers split on spaces and drop empty
   	            // tokens.
   	            props.setProperty(DEVICES, sBuf.toString());

   	            // Now store the current batch
   	            try
                {
                    // A failure here leaves the job file and earlier group files on disk.
                    storeProperties(props, _jobRootFolder + File.separator +
                    		GROUP_FILE_PREFIX + job.getJobID() + "-" + (i+1) + ".properties");
                }
                catch (IOException e)
                {
                	String msg = "Error creating job!";
                	_logger.warn(msg, e);
                	throw new ServiceNotAvailableException(msg, e);
                }
            }
        }

        return job;
     }

    /**
     * FileOutputStream truncates any existing file. The stream is closed in finally even when
     * store fails, and close errors are ignored, so a store error still propagates.
     */
    private void storeProperties(Properties props, String propFilename)
    	throws IOException
    {
        OutputStream out = null;
        try
        {
            out = new BufferedOutputStream(new FileOutputStream(propFilename));
            props.store(out, "");
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (Exception ignore)
                {

                }
            }
        }
    }

    /* (non-Javadoc)
	 * @see net.rim.wica.ag.console.services.schedule.ScheduleJobsDAO#loadAllJobs()
	 */
    public List<ScheduleJob> loadAllJobs()
    	throws ServiceNotAvailableException
    {
        // Files that fail a check or cannot be read are logged and skipped, so one bad file never
        // stops the others from loading.
        List<ScheduleJob> list = new ArrayList<ScheduleJob>();
        File jobFolder = new File(_jobRootFolder);
        if (jobFolder.exists())
        {
            // Matches names containing "Task-" and ".properties"; group files do not match.
            File[] jobFiles = jobFolder.listFiles(new JobFilenameFilter(JOB_FILE_PREFIX));
            for (File file : jobFiles)
            {
                try
                {
                	InputStream in = new BufferedInputStream(new FileInputStream(file));
                	Properties props = new Properties();
                	try { props.load(in); } finally { in.close(); }

                	ScheduleJob job = new ScheduleJob();
                	job.setJobID(props.getProperty(JOB_ID));
                	// Missing or unparsable numbers leave the ScheduleJob default; a missing
                	// Action parses as 0 and fails the range check below.
                	try { job.setAction(Integer.parseInt(props.getProperty(ACTION, "0"))); } catch (Exception ignore){}
                	job.setUri(props.getProperty(URI));
                	job.setAppName(props.getProperty(NAME));
                	job.setVersion(props.getProperty(VERSION));
                	job.setVendor(props.getProperty(VENDOR));
                	try
                	{
                		// Any positive number means endorsed; 0, a missing key or bad text leave
                		// the default.
                		int val = Integer.parseInt(props.getProperty(ENDORSED, "0"));
                		if (val > 0)
                		{
                			job.setBundleEndorsed(true);
                		}
                	}
                	catch (Exception ignore){}
                	job.setBundleURL(props.getProperty(BUNDLE_URL));
                	// A missing interval or group size is read as -1.
                	try { job.setJobInterval(Long.parseLong(props.getProperty(INTERVAL, "-1"))); } catch (Exception ignore){}
                	try { job.setGroupSize(Integer.parseInt(props.getProperty(GROUP_SIZE, "-1"))); } catch (Exception ignore){}
                	job.setMdsisAdmnURL(props.getProperty(MDSIS_URL));
                	job.setMdsisSlipURL(props.getProperty(SLIP_URL));
                	try
                	{
                		// A start time of zero or less, including a missing key, drops the job via
                		// continue. Unparsable text is ignored, and the job goes on to the checks
                		// with no start time.
                		long time = Long.parseLong(props.getProperty(START_TIME, "0"));
                		if (time > 0L)
                		{
                			job.setStartTime(new Date(time));
                		}
                		else
                		{
                			_logger.warn("Invalid Job start time from file " + file.getAbsolutePath());
                			continue;
                		}
                	}
                	catch (Exception ignore){}

                	// Now do some sanity check on the job
                	if (job.getJobID() == null)
                	{
                		// The checks run in order and only the first failure is logged; any
                		// failure keeps the job out of the list.
                		_logger.warn("No job ID found from file " + file.getAbsolutePath());
                	}
                	else if (job.getAction() < PUSH_INSTALL || job.getAction() > PUSH_UPGRADE)
                	{
                		_logger.warn("Invalid push action found from file " + file.getAbsolutePath());
                	}
                	else if (job.getUri() == null || job.getVersion() == null ||
                			 job.getMdsisAdmnURL() == null || job.getMdsisSlipURL() == null)
                	{
                		_logger.warn("Invalid job configuration found from file " + file.getAbsolutePath());
                	}
                	else
                	{
                		// This (valid) job has devices assigned for execution

                		job.setDevices(getRemainingDevices(job.getJobID()));
                		// Devices come from the group files still in the jobs folder, so a job
                		// whose groups are all completed is listed with null devices.
                		list.add(job);
                	}
                }
                catch (IOException ie)
                {
                	// A read failure skips only this file.
                	_logger.warn("Error loading job from " + file.getAbsolutePath());
                }
            } // end for
        } // end if

        return list;
    }

    /* (non-Javadoc)
	 * @see net.rim.wica.ag.console.services.schedule.ScheduleJobsDAO#loadJobs(net.rim.wica.ag.console.entities.ServerInfo)
	 */
    public List<ScheduleJob> loadJobs(ServerInfo mdssInfo)
    	throws ServiceNotAvailableException
    {
    	// Every job that loadAllJobs returns has a non-null admin URL, so the equals call below
    	// cannot hit null.
    	List<ScheduleJob> joblist = loadAllJobs();
    	List<ScheduleJob> list = new ArrayList<ScheduleJob>();
    	for (int i = 0; i < joblist.size(); ++i)
    	{
    		if (joblist.get(i).getMdsisAdmnURL().equals(mdssInfo.getAdminURL()))
    		{
    			list.add(joblist.get(i));
    		}
    	}
    	
    	return list;
    }

    /* (non-Javadoc)
	 * @see net.rim.wica.ag.console.services.schedule.ScheduleJobsDAO#getNextGroupForJob(java.lang.String)
	 */
    public JobGroup getNextGroupForJob(String jobID)
    	throws ServiceNotAvailableException
    {
        // Returns the first readable group file that has a job ID, a group ID and at least one
        // device, or null. Files come in File.listFiles order, which is not specified, so the
        // group returned need not be the lowest-numbered.
        File jobFolder = new File(_jobRootFolder);
        if (jobFolder.exists())
        {
        	String prefix = GROUP_FILE_PREFIX + jobID;
            File[] jobFiles = jobFolder.listFiles(new JobFilenameFilter(prefix));
            for (File file : jobFiles)
            {
                try
                {
                	InputStream in = new BufferedInputStream(new FileInputStream(file));
                	Properties props = new Properties();
                	try { props.load(in); } finally { in.close(); }

                	JobGroup group = new JobGroup();
                	group.setJobID(props.getProperty(JOB_ID));
                	group.setGroupID(props.getProperty(GROUP_ID));
                	String str = props.getProperty(DEVICES);
                	List<String> devs = new ArrayList<String>();

                	StringTokenizer st = new StringTokenizer(str, " ");
                	while (st.hasMoreTokens())
                	{
                		String dev = st.nextToken().trim();
                		if (dev.length() > 0)
                		{
                			devs.add(dev);
                		}
                	}

                	// With no tokens devices stay unset, and the check below rejects the group.
                	if (devs.size() > 0)
                	{
                		group.setDevices(devs.toArray(new String[0]));
                	}
                	
                	if (group.getDevices() != null && group.getGroupID() != null && group.getJobID() != null)
                	{
                		return group;
                	}
                	else
                	{
                		// An invalid group file is passed over but stays in the folder.
                		_logger.warn("Invalid Job Group found from file " + file.getAbsolutePath());
                	}
                }
                catch (IOException ie)
                {
                	_logger.warn("Error loading job group from file " + file.getAbsolutePath());
                }
            } // end for
        } // end if

        return null;
    }

    /* (non-Javadoc)
	 * @see net.rim.wica.ag.console.services.schedule.ScheduleJobsDAO#getRemainingDevices(java.lang.String)
	 */
    public String[] getRemainingDevices(String jobID)
    	throws ServiceNotAvailableException
    {
        // Unlike getNextGroupForJob, this merges the devices of every matching group file without
        // checking the IDs it reads. It returns null, never an empty array, when the folder is
        // missing or no device is found.
        File jobFolder = new File(_jobRootFolder);
        if (jobFolder.exists())
        {
        	String prefix = GROUP_FILE_PREFIX + jobID;
            File[] jobFiles = jobFolder.listFiles(new JobFilenameFilter(prefix));
            List<String> devs = new ArrayList<String>();
            for (File file : jobFiles)
            {
                try
                {
                	InputStream in = new BufferedInputStream(new FileInputStream(file));
                	Properties props = new Properties();
                	try { props.load(in); } finally { in.close(); }

                	JobGroup group = new JobGroup();
                	group.setJobID(props.getProperty(JOB_ID));
                	group.setGroupID(props.getProperty(GROUP_ID));
                	String str = props.getProperty(DEVICES);

                	StringTokenizer st = new StringTokenizer(str, " ");
                	while (st.hasMoreTokens())
                	{
                		String dev = st.nextToken().trim();
                		if (dev.length() > 0)
                		{
                			devs.add(dev);
                		}
                	}
                }
                catch (IOException ie)
                {
                	_logger.warn("Error loading job group from file " + file.getAbsolutePath());
                }
            } // end for
            
            if (devs.size() > 0)
            {
            	return devs.toArray(new String[0]);
            }
            else
            {
            	return null;
            }
        } // end if

        return null;
    }


    /* (non-Javadoc)
	 * @see net.rim.wica.ag.console.services.schedule.ScheduleJobsDAO#completeGroup(java.lang.String, java.lang.String, int)
	 */
	public void completeGroup(String jobID, String groupID, int reason)
   		throws ServiceNotAvailableException
    {
    	// Rebuilds the file name newJob used; groupID is the 1-based group number.
    	String jobGroupFilename = GROUP_FILE_PREFIX + jobID + "-" + groupID + ".properties";
    	try
    	{
    		// A missing file is not an error, because moveToCompletedFolder then does nothing.
    		moveToCompletedFolder(jobGroupFilename, reason);
    	}
    	catch (IOException e)
    	{
    		String msg = String.format("Error on marking batch %s of job %s as completed!", groupID, jobID);
    		_logger.warn(msg, e);
    		throw new ServiceNotAvailableException(msg, e);
    	}
    }

	/* (non-Javadoc)
	 * @see net.rim.wica.ag.console.services.schedule.ScheduleJobsDAO#completeJob(java.lang.String, int)
	 */
	public void completeJob(String jobID, int reason)
    	throws ServiceNotAvailableException
    {
    	// Same naming as newJob's job file; a missing file is likewise ignored.
    	String jobFilename = JOB_FILE_PREFIX + jobID + ".properties";
    	try
    	{
    		moveToCompletedFolder(jobFilename, reason);
    	}
    	catch (IOException e)
    	{
    		String msg = String.format("Error on marking job %s as completed!", jobID);
    		_logger.warn(msg, e);
    		throw new ServiceNotAvailableException(msg, e);
    	}
    }

	private void moveToCompletedFolder(String filename, int reason)
    	throws IOException
    {
    	// Copies by loading and storing the properties instead of renaming, which puts a
    	// timestamped header comment at the top of the copy.
    	String inFile = _jobRootFolder + File.separator + filename;
    	String outFile = _completedJobRootFolder + File.separator + filename;

    	File file = new File(inFile);
    	if (file.exists())
    	{
        	InputStream in = new BufferedInputStream(new FileInputStream(inFile));
        	OutputStream out = null;
        	try
        	{
        	out = new BufferedOutputStream(new FileOutputStream(outFile));
        	Properties props = new Properties();
        	props.load(in);

        	// Only JOB_CANCELED is recorded as Canceled; every other reason, JOB_ERROR included,
        	// is recorded as Completed.
        	if (reason == ScheduleService.JOB_CANCELED)
        	{
        		props.store(out, "Canceled at " + new Date());
        	}
        	else
        	{
        		props.store(out, "Completed at " + new Date());
        	}
        	}
        	finally
        	{
        	// Both streams are closed before delete so the source is not held open; an exception
        	// before this point leaves the source where it was.
        	try { in.close(); } finally { if (out != null) out.close(); }
        	}

        	// Deleting the source is what drops the group or job from later loads.
        	file.delete();
    	}
    }

    /* (non-Javadoc)
	 * @see net.rim.wica.ag.console.services.schedule.ScheduleJobsDAO#init(java.lang.String)
	 */
    public void init(String rootFolder)
    	throws ServiceNotAvailableException
    {
    	// Later calls return at once, even when given a different rootFolder.
    	if (!_inited)
        {
	        String msg = "";
	        // When the jobs folder exists, only the completed subfolder is checked and created;
	        // otherwise both are created. Any mkdirs failure throws without marking init as done.
	        String str = rootFolder + JOB_FOLDER;
	        File jobDir = new File(str);
	        if (jobDir.exists())
	        {
	            str = rootFolder + COMPLETED_JOB_FOLDER;
	            jobDir = new File(str);
	            if (jobDir.exists())
	            {
	            	_logger.info("Schedule jobs folders found!");
	            }
	            else
	            {
	                if (!jobDir.mkdirs())
	                {
	                	msg = "Error creating scheduling jobs completed folder. Applicaiton erorr!";
	                	_logger.error(msg);
	                	throw new ServiceNotAvailableException(msg);
	                }
	            }
	        }
	        else
	        {
	            if (!jobDir.mkdirs())
	            {
	            	msg = "Error creating scheduling jobs folder. Applicaiton erorr!";
	            	_logger.error(msg);
	            	throw new ServiceNotAvailableException(msg);
	            }

	            str = rootFolder + COMPLETED_JOB_FOLDER;
	            jobDir = new File(str);
	            if (!jobDir.mkdirs())
	            {
	            	msg = "Error creating scheduling jobs completed folder. Applicaiton erorr!";
	            	_logger.error(msg);
	            	throw new ServiceNotAvailableException(msg);
	            }
	        }
	        // Paths are set only after both folders exist.
	        _jobRootFolder = rootFolder + JOB_FOLDER;
	        _completedJobRootFolder = rootFolder + COMPLETED_JOB_FOLDER;

	        _inited = true;
        }
    }

    /**
     * Builds IDs as <date>-<index>-<millis>, where the date is the yyyy-mm-dd form of %tF, the
     * index is zero-padded to at least four digits and restarts at 1 on a new date, and millis is
     * the current epoch time. skipBy advances the counter first, and synchronized keeps concurrent
     * callers on this instance from getting the same index.
     */
    private synchronized String getNextJobID(int skipBy)
    {
        Date now = new Date();
        String str = String.format("%tF", now);

        if (!str.equals(_currentDate))
        {
            _currentDate = str;
            _index = 1;
        }

        if (skipBy > 0)
        {
        	_index += skipBy;
        }
        str = String.format("%s-%04d-%d", _currentDate, _index, now.getTime());
        ++_index;

        return str;
    }

    /**
     * Accepts names that contain the filter text anywhere and contain ".properties" after the
     * first character; this is not a strict prefix or suffix test.
     */
    private class JobFilenameFilter
    	implements FilenameFilter
    {
    	String _filterStr;
    	public JobFilenameFilter(String filterStr)
    	{
    		super();
    		_filterStr = filterStr;
    	}
		public boolean accept(File dir, String name)
		{
			return (name.indexOf(_filterStr) >= 0 && name.lastIndexOf(".properties") > 0);
		}
    }
}
