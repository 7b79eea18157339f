import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public class ComskipMonitor {

	private Properties props = new Properties();
	private List vidFiles = new ArrayList();
	private List cleanupFiles = new ArrayList();
	private List relatedFiles = new ArrayList();
	private String threadnum = "";
	private static final long oneMinute = 60000;
	private static final int threadcount = 4;
	private Thread[] processes;

	/**
	 * This main method performs the execution of the program. Upon startup
	 * it performs the waiting between executions specified by the time
	 * between checks entry in the properties file. 
	 * 
	 * @param args - no args are taken by the program.
	 */
	public static void main(String[] args) {

		// Output startup messages
		System.out.println("Starting Monitor");

		// Create the object and start execution
		ComskipMonitor csMon = new ComskipMonitor();
		// Holding the monitor lets wait() serve as an interruptible sleep between runs; calling
		// wait() without it would throw IllegalMonitorStateException.
		synchronized (csMon) {
			while (true) {
				csMon.execute();
				try {
					// time.between.checks is in minutes, so a value of 30 waits 30 * 60000 =
					// 1,800,000 ms. An interrupt ends the program.
					csMon.wait(oneMinute * csMon.getTimeBetweenChecks());
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}

	public ComskipMonitor() {
		loadProperties();
		// Slot 0 is never used, so a value of 0 from findFreeThread can mean that no worker is
		// free. With max.threads = 2 the array has 3 slots and workers use 1 and 2.
		processes = new ProcessFilesThreaded[getMaxThreads() + 1];
	}
	
	public ComskipMonitor(String threadNum) {
		threadnum = threadNum;
		loadProperties();
		processes = new ProcessFilesThreaded[getMaxThreads() + 1];
	}

	/**
	 * This is the main execution method of the program. It begins by
	 * verifying that the program should be executed at this date/time,
	 * then performs initialization, and then performs the search/run
	 * and cleanup logic.
	 * 
	 */
	public void execute() {

		// Each run starts with empty lists and rescans the directories, so files that vanished
		// since the last run are forgotten.
		if (shouldExecute()) {
			initialize();
			getFiles();
			processFilesThreaded();
			cleanupFiles();
		}
		else {
			System.out.println("Execution excluded for this time of day.");
		}
	}

	
	/**
	 * This method performs initialization necessary for all runs.
	 * Currently this only initializes the vidFiles, cleanupFiles and
	 * relatedFiles lists.
	 * 
	 */
	private void initialize() {
		vidFiles = new ArrayList();
		cleanupFiles = new ArrayList();
		relatedFiles = new ArrayList();
	}

	
	/**
	 * This method checks the execute time requirements for the program.
	 * The time is checked against the exclude hours property in the properties
	 * file to determine whether execution is ok at this time.
	 * 
	 * @return boolean - true if program should execute, false if not.
	 */
	private boolean shouldExecute() {

		// Set up initial variable for return
		boolean shouldExecute = true;

		// Only check time if the exclude.hours property is set
		if (props.containsKey("exclude.hours")) {

			// Get the current hour (0-23) using a Calendar object
			Calendar cal = Calendar.getInstance();
			int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);

			// Get the excludeHours value from the properties file
			String excludeHours = props.getProperty("exclude.hours");
			// Hours must match exactly after trimming. For example, "7, 23" excludes 7:00-7:59 and
			// 23:00-23:59, but "07" never matches because the hour is compared as "7".
			StringTokenizer strTokenizer = new StringTokenizer(excludeHours, ",");

			// Loop through each hour, and if it is the same as the current 
			// hour, return execution will be set to false.
			while (strTokenizer.hasMoreTokens()) {
				String hourString = strTokenizer.nextToken();
				if (String.valueOf(hourOfDay).equals(hourString.trim())) {
					shouldExecute = false;
				}
			}
		}

		return shouldExecute;
	}

	/**
	 * This method loads the information in the csm.properties file
	 * so that it can be read throughout the program and used to drive
	 * the operation of the program.
	 * 
	 */
	private void loadProperties() {
		try {
			// The path is resolved against the working directory, not the class location. When the
			// file is missing, the alert is shown and the FileInputStream then throws, so props
			// stays empty.
			File propFile = new File("../csm.properties");
			if (!propFile.exists()) {
				this.alert("messages/missingProps.htm");
			}
			InputStream inStream = new FileInputStream(propFile);
			props.load(inStream);
			inStream.close();
		} catch (FileNotFoundException e) {
			System.out.println("Unable to load csm.properties file, please ensure this file" +
					"exists in the same directory as ComSkipMonitor.");
		} catch (IOException e) {
			System.out.println("Unable to read csm.properties file.");
		}
	}

	/**
	 * This method searches the file.directories property directories
	 * for all video files specified by the process.file.extensions property,
	 * and collects the cleanup and related files found alongside them
	 * into their own lists.
	 * 
	 */
	private void getFiles() {

		// Get the values of the file directories property
		String fileDirsProp = props.getProperty("file.directories");
		// A missing file.directories property (null) makes the StringTokenizer throw, so
		// csm.properties must define it.
		StringTokenizer tokens = new StringTokenizer(fileDirsProp, ",");

		// Get the video file extensions as a list
		List vidFileExtensions = getVideoFileExtensions();

		// Get the cleanup file extensions as a list
		List cleanupFileExtensions = getCleanupFileExtensions();

		// Get the related file extensions as a list
		List relatedFileExtensions = getRelatedFileExtensions();

		// Loop through all of the entries in the file directories
		// property and go grab all of the files out of it
		while (tokens.hasMoreTokens()) {

			// Get an array of files in the directory
			File fileDir = new File(tokens.nextToken().trim());

			// Missing directories, and paths that are not directories, are reported and skipped
			if (!fileDir.isDirectory()) {
				this.alert("messages/invalidDir.htm");
				continue;
			}

			File[] files = fileDir.listFiles();
			for (int i = 0; i < files.length; i++) {


				// Loop through each file extension and see if the file
				// is one we should consider for processing.
				boolean isVidFile = false;
				// Categories are tried in order: video, then cleanup, then related. A file that
				// matches an earlier category is never checked against the later ones. Matching is
				// a plain endsWith on the name, so it is case-sensitive.
				Iterator vidExtIter = vidFileExtensions.iterator();
				while (vidExtIter.hasNext()) {
					String vidExt = (String) vidExtIter.next();
					if (files[i].getName().endsWith(vidExt)) {
						vidFiles.add(files[i]);
						isVidFile = true;
					}
				}

				// Only bother checking this if the file does not match one of
				// our video file extensions
				if (!isVidFile) {
					// Loop through each file extension and see if the file
					// is one we should consider for cleanup.
					boolean isCleanupFile = false;
					Iterator cleanExtIter = cleanupFileExtensions.iterator();
					while (cleanExtIter.hasNext()) {
						String cleanExt = (String) cleanExtIter.next();
						if (files[i].getName().endsWith(cleanExt)) {
							cleanupFiles.add(files[i]);
							isCleanupFile = true;
						}
					}

					// Only bother checking this if the file does not match one of
					// our cleanup file extensions
					if (!isCleanupFile) {
						Iterator relatedExtIter = relatedFileExtensions.iterator();
						while (relatedExtIter.hasNext()) {
							String relatedExt = (String) relatedExtIter.next();
							if (files[i].getName().endsWith(relatedExt)) {
								relatedFiles.add(files[i]);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * This method retrieves the video file extensions loaded from the
	 * csm.properties file and stored them in Strings inside a List.
	 *
	 * @return  List containing all video file extensions to scan for larger video file types
	 */
	private List getVideoFileExtensions() {

		List fileExtensions = new ArrayList();
		String prop = props.getProperty("process.file.extensions");
		// Extensions are comma-separated and trimmed. The property must be present, or the
		// StringTokenizer constructor throws.
		StringTokenizer tokenizer = new StringTokenizer(prop, ",");
		while (tokenizer.hasMoreTokens()) {
			fileExtensions.add(tokenizer.nextToken().trim());
		}

		return fileExtensions;
	}

	/**
	 * This method retrieves the cleanup file extensions loaded from the
	 * csm.properties file and stored them in Strings inside a List.
	 *
	 * @return  List containing all cleanup file extensions to scan for
	 */
	private List getCleanupFileExtensions() {

		List fileExtensions = new ArrayList();
		String prop = props.getProperty("cleanup.file.extensions");
		StringTokenizer tokenizer = new StringTokenizer(prop, ",");
		while (tokenizer.hasMoreTokens()) {
			fileExtensions.add(tokenizer.nextToken().trim());
		}

		return fileExtensions;
	}

	/**
	 * This method retrieves the related file extensions loaded from the
	 * csm.properties file and stored them in Strings inside a List.
	 *
	 * @return  List containing all related file extensions to scan for in cleanup process
	 */
	private List getRelatedFileExtensions() {

		List fileExtensions = new ArrayList();
		String prop = props.getProperty("related.file.extensions");
		StringTokenizer tokenizer = new StringTokenizer(prop, ",");
		while (tokenizer.hasMoreTokens()) {
			fileExtensions.add(tokenizer.nextToken().trim());
		}

		return fileExtensions;
	}

	/**
	 * Opens the message page with explorer and blocks until that process exits. Launch failures
	 * and interrupts are ignored, so the caller always carries on afterwards.
	 */
	public void alert(String messageFile) {
		Runtime runtime = Runtime.getRuntime();
		File messagePage = new File(messageFile);
		String[] cmd = new String[2];
		cmd[0] = "explorer";
		cmd[1] = messagePage.getAbsolutePath();
		try {
			Process process = runtime.exec(cmd);
			process.waitFor();
		} catch (IOException e) {
		} catch (InterruptedException e) {
		}
	}

	/**
	 * This method actually executes comskip/ShowAnalyzer on each 
	 * video file found that does not already have a corresponding
	 * cleanup file with the same base name.
	 * 
	 */
	private void processFiles() {

		// Get the execution location for comskip.exe
		String comSkipLocation = props.getProperty("comskip.location");
		File comskipExeFile = new File(comSkipLocation);
		if (!comskipExeFile.exists()) {
			this.alert("messages/missingExe.htm");
		}

		// Get the location for the comskip.ini initialization file
		String comSkipConfig = props.getProperty("comskip.config");
		boolean isComskipExe = false;
		boolean isShowAnalyzerExe = false;

		// Only the end of the path picks the tool. For any other executable, just the executable
		// and the file path are passed along with the parameters, and no ini is used.
		if (comSkipLocation.endsWith("comskip.exe")) {
			isComskipExe = true;

			File comskipConfigFile = new File(comSkipConfig);
			if (!comskipConfigFile.exists()) {
				this.alert("messages/missingIni.htm");
			}
		} else if (comSkipLocation.endsWith("ShowAnalyzer.exe")) {
			isShowAnalyzerExe = true;
		}

		Iterator fileIter = vidFiles.iterator();
		// shouldExecute is re-checked before each file, so processing stops once an excluded hour
		// begins.
		while(fileIter.hasNext() && shouldExecute()) {

			// Create a command string for execution
			String[] cmd;
			int filenameArrayPosition = 2;
			List comskipParams;

			// In slow hours --playnice is passed explicitly, so -n/--playnice are stripped from
			// the parameters to avoid duplicates. For example, parameters "-q, --playnice" with
			// comskip give [exe, --playnice, --ini=cfg, -q, file].
			if (shouldRunSlow()) {
				comskipParams = getComskipParameters(true);
				if (isComskipExe) {
					// Each size is the fixed arguments, plus the parameters, plus one slot for the
					// file. Comskip in slow mode uses 3 fixed + n + 1 = 4 + n, and the file lands
					// in the last slot.
					cmd = new String[4 + comskipParams.size()];
					cmd[0] = comSkipLocation;
					cmd[1] = "--playnice";
					cmd[2] = "--ini=" + comSkipConfig;
					filenameArrayPosition = 3;
				} else if (isShowAnalyzerExe) {
					cmd = new String[6 + comskipParams.size()];
					cmd[0] = comSkipLocation;
					cmd[1] = "-throttleLimit 33";
					cmd[2] = "-notrayIcon";
					cmd[3] = "-invisible";
					cmd[4] = "-close";
					filenameArrayPosition = 5;
				} else {
					cmd = new String[2 + comskipParams.size()];
					cmd[0] = comSkipLocation;
					filenameArrayPosition = 1;
				}
			} else {
				if (isComskipExe) {
					comskipParams = getComskipParameters(false);
					cmd = new String[3 + comskipParams.size()];
					cmd[0] = comSkipLocation;
					cmd[1] = "--ini=" + comSkipConfig;
					filenameArrayPosition = 2;
				} else if (isShowAnalyzerExe) {
					comskipParams = getComskipParameters(false);
					cmd = new String[5 + comskipParams.size()];
					cmd[0] = comSkipLocation;
					cmd[1] = "-notrayIcon";
					cmd[2] = "-invisible";
					cmd[3] = "-close";
					filenameArrayPosition = 4;
				} else {
					comskipParams = getComskipParameters(false);
					cmd = new String[2 + comskipParams.size()];
					cmd[0] = comSkipLocation;
					filenameArrayPosition = 1;
				}
			}

			// Add each parameter that we might need to execute for comskip
			Iterator paramIter = comskipParams.iterator();
			while (paramIter.hasNext()) {
				String param = (String) paramIter.next();
				cmd[filenameArrayPosition] = param;
				filenameArrayPosition++;
			}

			// This fills the file slot until a file is accepted. filenameArrayPosition now points
			// at the last element of cmd.
			cmd[filenameArrayPosition] = "";

			// Get the next file in the list
			File file = (File) fileIter.next();

			// Only bother processing if no matching cleanup file exists
			// and the file is not currently being recorded.
			if (shouldProcessFile(file)) {

				// Set the file on the end of the command string
				cmd[filenameArrayPosition] = file.getAbsolutePath();

				Runtime runtime = Runtime.getRuntime();
				System.out.println("Execing " + cmd[0] + " " + " " + cmd[filenameArrayPosition] + " at " + 
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()) + " in thread " + threadnum);

				try {

					// The log entry is written before the tool starts, so a file whose run hangs
					// or fails still appears in the daily log.
					logProcessing(file.getAbsolutePath());
					Process process = runtime.exec(cmd);

					// Both streams are drained on their own threads. Without this, a tool that
					// writes a lot of output could block on a full pipe, and waitFor would never
					// return.
					StreamGobbler errorGobbler = new 
					StreamGobbler(process.getErrorStream(), 
							"ERROR");            

					// any output?
					StreamGobbler outputGobbler = new 
					StreamGobbler(process.getInputStream(), 
							"OUTPUT");

					// kick them off
					errorGobbler.start();
					outputGobbler.start();

					int exitCode = process.waitFor();
					System.out.println("Exit Code:" + exitCode);

					// Need to clean up logs used in this run before proceeding
					cleanupLogs();

				} catch (IOException e) {
					System.out.println("Error executing comskip on file:" + file.getAbsolutePath());
				} catch (InterruptedException e) {
					System.out.println("Interupted exception. Please report this bug.");
				}

				try {
					// Pauses 10 to 30 seconds between files.
					Thread.sleep((int) (Math.random() * 20000 + 10000));
				} catch (InterruptedException e) {
				}
			}
		}
	}

	private void processFilesThreaded() {

		// Get the execution location for comskip.exe
		String comSkipLocation = props.getProperty("comskip.location");
		File comskipExeFile = new File(comSkipLocation);
		if (!comskipExeFile.exists()) {
			this.alert("messages/missingExe.htm");
		}

		// Get the location for the comskip.ini initialization file
		String comSkipConfig = props.getProperty("comskip.config");
		boolean isComskipExe = false;
		boolean isShowAnalyzerExe = false;

		if (comSkipLocation.endsWith("comskip.exe")) {
			isComskipExe = true;

			File comskipConfigFile = new File(comSkipConfig);
			if (!comskipConfigFile.exists()) {
				this.alert("messages/missingIni.htm");
			}
		} else if (comSkipLocation.endsWith("ShowAnalyzer.exe")) {
			isShowAnalyzerExe = true;
		}

		Iterator fileIter = vidFiles.iterator();
		while(fileIter.hasNext() && shouldExecute()) {

			// Create a command string for execution
			String[] cmd;
			int filenameArrayPosition = 2;
			List comskipParams;

			if (shouldRunSlow()) {
				comskipParams = getComskipParameters(true);
				if (isComskipExe) {
					cmd = new String[4 + comskipParams.size()];
					cmd[0] = comSkipLocation;
					cmd[1] = "--playnice";
					cmd[2] = "--ini=" + comSkipConfig;
					filenameArrayPosition = 3;
				} else if (isShowAnalyzerExe) {
					cmd = new String[6 + comskipParams.size()];
					cmd[0] = comSkipLocation;
					cmd[1] = "-throttleLimit 33";
					cmd[2] = "-notrayIcon";
					cmd[3] = "-invisible";
					cmd[4] = "-close";
					filenameArrayPosition = 5;
				} else {
					cmd = new String[2 + comskipParams.size()];
					cmd[0] = comSkipLocation;
					filenameArrayPosition = 1;
				}
			} else {
				if (isComskipExe) {
					comskipParams = getComskipParameters(false);
					cmd = new String[3 + comskipParams.size()];
					cmd[0] = comSkipLocation;
					cmd[1] = "--ini=" + comSkipConfig;
					filenameArrayPosition = 2;
				} else if (isShowAnalyzerExe) {
					comskipParams = getComskipParameters(false);
					cmd = new String[5 + comskipParams.size()];
					cmd[0] = comSkipLocation;
					cmd[1] = "-notrayIcon";
					cmd[2] = "-invisible";
					cmd[3] = "-close";
					filenameArrayPosition = 4;
				} else {
					comskipParams = getComskipParameters(false);
					cmd = new String[2 + comskipParams.size()];
					cmd[0] = comSkipLocation;
					filenameArrayPosition = 1;
				}
			}

			// Add each parameter that we might need to execute for comskip
			Iterator paramIter = comskipParams.iterator();
			while (paramIter.hasNext()) {
				String param = (String) paramIter.next();
				cmd[filenameArrayPosition] = param;
				filenameArrayPosition++;
			}

			cmd[filenameArrayPosition] = "";

			// Get the next file in the list
			File file = (File) fileIter.next();

			// Only bother processing if no matching cleanup file exists
			// and the file is not currently being recorded.
			if (shouldProcessFile(file)) {

				// 0 means every slot 1..max.threads is still running.
				int myThread = findFreeThread();

				while (myThread==0) {
					System.out.println("All threads busy, waiting...");
					try {
						// Polls every 5 to 15 seconds until a worker finishes. This loop blocks
						// the scan, so files are dispatched one at a time as slots free up.
						Thread.sleep((int) (Math.random() * 10000 + 5000));
					} catch (InterruptedException e) {
					}
					myThread = findFreeThread();
				}
				
				System.out.println("Proceeding with thread " + myThread);
				// Hand the file and command over to a worker thread
				processes[myThread] = new ProcessFilesThreaded(String.valueOf(myThread), this, file, cmd, filenameArrayPosition);
				processes[myThread].start();
			}

		}

		// No new scan or cleanup starts while a worker is still processing a file
		waitForAllThreads();
	}

	/**
	 * Returns comskip.parameters split on commas and trimmed. With removePlayNice set, "-n" and
	 * "--playnice" are dropped.
	 */
	public List getComskipParameters(boolean removePlayNice) {
		List params = new ArrayList();
		String paramsProp = props.getProperty("comskip.parameters");
		StringTokenizer tokenizer = new StringTokenizer(paramsProp, ",");
		while (tokenizer.hasMoreTokens()) {
			String param = tokenizer.nextToken().trim();
			if (removePlayNice) {
				if (!param.equals("-n") && !param.equals("--playnice")) {
					params.add(param);
				}
			}
			else {
				params.add(param);
			}
		}

		return params;
	}

	private boolean shouldRunSlow() {

		// Set up initial variable for return
		boolean shouldRunSlow = false;

		// Only check time if the slow.hours property is set
		if (props.containsKey("slow.hours")) {

			// Get the current hour (0-23) using a Calendar object
			Calendar cal = Calendar.getInstance();
			int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);

			// Get the slowHours value from the properties file
			String slowHours = props.getProperty("slow.hours");
			// Uses the same exact-string hour matching as exclude.hours, so "07" never matches.
			StringTokenizer strTokenizer = new StringTokenizer(slowHours, ",");

			// Loop through each hour, and if it is the same as the current 
			// hour, return execution will be set to true.
			while (strTokenizer.hasMoreTokens()) {
				String hourString = strTokenizer.nextToken();
				if (String.valueOf(hourOfDay).equals(hourString.trim())) {
					shouldRunSlow = true;
				}
			}
		}

		return shouldRunSlow;
	}


	/**
	 * Keeps only the daily logs for today, yesterday and the day before. Every other .log file in
	 * the working directory is deleted, including logs not written by this class.
	 */
	protected void cleanupLogs()
	{

		// Logs are kept in the current working directory
		File currentDir = new File(".");
		Calendar cal = Calendar.getInstance();

		List validLogs = new ArrayList();
		String filename = "ComSkip.";
		// MONTH is zero-based, hence the +1. Nothing is zero-padded, so day 5 of the third month
		// gives "ComSkip.3-5-<year>.log", which matches the names built by logProcessing.
		filename += (cal.get(Calendar.MONTH))+1 + "-";
		filename += cal.get(Calendar.DATE) + "-";
		filename += cal.get(Calendar.YEAR) + ".log";
		validLogs.add(filename);

		filename = "ComSkip.";
		// Calendar.add rolls over month and year boundaries, so the first day of a month keeps the
		// last days of the previous month's logs.
		cal.add(Calendar.DATE, -1);
		filename += (cal.get(Calendar.MONTH))+1 + "-";
		filename += cal.get(Calendar.DATE) + "-";
		filename += cal.get(Calendar.YEAR) + ".log";
		validLogs.add(filename);

		filename = "ComSkip.";
		cal.add(Calendar.DATE, -1);
		filename += (cal.get(Calendar.MONTH))+1 + "-";
		filename += cal.get(Calendar.DATE) + "-";
		filename += cal.get(Calendar.YEAR) + ".log";
		validLogs.add(filename);

		File[] files = currentDir.listFiles();

		for (int i = 0;i<files.length;i++) {

			boolean validLog = false;
			File file = files[i];
			if (file.getAbsolutePath().endsWith(".log")) {
				Iterator validLogIter = validLogs.iterator();
				while (validLogIter.hasNext()) {
					String validLogName = (String) validLogIter.next();
					// Uses a substring test on the absolute path. The "ComSkip." prefix in each
					// kept name stops "1-1-" from matching inside "11-1-".
					if (file.getAbsolutePath().indexOf(validLogName) >= 0) {
						validLog = true;
					}
				}
				if (validLog == false) {
					file.delete();
				}
			}
		}
	}


	protected void logProcessing (String filePath) {

		Calendar cal = Calendar.getInstance();

		String logFileName = "ComSkip.";
		String currentDate = "";
		// currentDate first names the daily file and is then extended with the time for the entry
		// line.
		currentDate += (cal.get(Calendar.MONTH))+1 + "-";
		currentDate += cal.get(Calendar.DATE) + "-";
		currentDate += cal.get(Calendar.YEAR);
		logFileName += currentDate + ".log";

		File logFile = new File (logFileName);
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				System.out.println("Unable to create log file");
			}
		}

		try {
			// Append mode adds each entry to the day's file without overwriting earlier ones.
			FileOutputStream outStream = new FileOutputStream(logFile, true);
			String tempString = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
			// Hour and minute are padded to two digits, so 9:05 is written as "09:05".
			if (tempString.length() < 2) {
				tempString = "0" + tempString;
			}
			currentDate += " " + tempString;
			tempString = String.valueOf(cal.get(Calendar.MINUTE));
			if (tempString.length() < 2) {
				tempString = "0" + tempString;
			}
			currentDate += ":" + tempString + " ";
			outStream.write((currentDate + "Processing file: " + filePath + "\r\n").getBytes());
			outStream.close();			
		} catch (IOException e) {
			System.out.println("Unable to create log file");
		}
	}

	/**
	 * This methed performs file cleanup by deleting all files
	 * in the cleanupFiles list that no longer share a base name
	 * with any video or related file.
	 * 
	 */
	private void cleanupFiles() {

		// Loop through each cleanup file and delete it if
		// it is not related to any existing files
		Iterator fileIter = cleanupFiles.iterator();
		while (fileIter.hasNext()) {

			File file = (File) fileIter.next();
			// A cleanup file is deleted only when no video or related file in this scan shares its
			// path prefix.
			if (shouldDeleteFile(file)) {
				file.delete();
			}
		}

	}


	/**
	 * This method compares the file passed in with items in the vidFiles
	 * and relatedFiles lists, and if it finds a file that shares the same 
	 * base file name (ignoring the extension), then the
	 * file passed in will not be deleted.
	 * 
	 * @param file - the file to check against all files
	 * 
	 * @return boolean - true if the file should be deleted, false if not.
	 */
	private boolean shouldDeleteFile(File file) {

		// Set default return value to true
		boolean shouldDelete = true;

		// Loop through each video and related file and compare the
		// prefixes of each.
		List filesToCheck = new ArrayList();
		filesToCheck.addAll(vidFiles);
		filesToCheck.addAll(relatedFiles);
		Iterator fileIter = filesToCheck.iterator();
		// Stops at the first matching prefix.
		while (fileIter.hasNext() && shouldDelete) {

			// Get the filename for the current video/related file
			File fileToCheck = (File) fileIter.next();
			String filenamePrefix1 = getFilenamePrefix(fileToCheck);

			// Get the filename for the file passed in for checking
			String filenamePrefix2 = getFilenamePrefix(file);

			System.out.println(filenamePrefix1 + " -- " + filenamePrefix2);

			// If the filenames match, we should not delete the file.
			if (filenamePrefix1.equals(filenamePrefix2)) {
				shouldDelete = false;
			}
		}

		return shouldDelete;
	}

	/**
	 * This method grabs the prefix (filename without extension) from
	 * the file passed in.
	 * 
	 * @param file - the file to extract the prefix from.
	 * @return String - the prefix (filename without extension)
	 */
	private String getFilenamePrefix(File file) {

		// Get the last period's index, and get the substring
		// up to that point.
		String filename = file.getAbsolutePath();
		// Prefixes include the full directory path, so files match only within the same directory.
		// Callers pass only files matched by extension; a path with no dot would make substring(0,
		// -1) throw.
		int dotIndex = filename.lastIndexOf(".");
		return filename.substring(0, dotIndex);
	}


	/**
	 * This method compares the file passed in with items in the
	 * cleanupFiles list, and if it finds a file that shares the same 
	 * base file name (ignoring the extension), then the
	 * file passed in will not be processed.
	 * 
	 * @param file - the file to check against all files
	 * 
	 * @return boolean - true if the file should be processed, false if not.
	 */
	private boolean shouldProcessFile(File file) {

		// Set default return value to true
		boolean shouldProcess = true;

		// Loop through each cleanup file and compare the prefixes of
		// each.
		List filesToCheck = new ArrayList();
		filesToCheck.addAll(cleanupFiles);
		Iterator fileIter = filesToCheck.iterator();
		// A video file that already has a cleanup file with the same prefix is treated as already
		// processed.
		while (fileIter.hasNext() && shouldProcess) {

			// Get the filename for the the current cleanup file
			File fileToCheck = (File) fileIter.next();
			String filenamePrefix1 = getFilenamePrefix(fileToCheck);

			// Get the filename for the file passed in for checking
			String filenamePrefix2 = getFilenamePrefix(file);

			System.out.println(filenamePrefix1 + " -- " + filenamePrefix2);

			// If the filenames match, we should not process the file.
			if (filenamePrefix1.equals(filenamePrefix2)) {
				shouldProcess = false;
			}
		}

		// If the file is still slated to be processed, we want to verify
		// that the file is not currently being recorded.  We do this by
		// checking the size of the file, waiting for a time, and the
		// checking the size again.
		if (shouldProcess) {
			String continuous = props.getProperty("execute.during.record");
			// The size check runs only when execute.during.record is exactly "no". An absent
			// property or any other value skips it.
			if (continuous != null && continuous.equals("no")) {
				// The file's monitor is held only so wait() can act as a 10-second pause. If the
				// size changes during that pause, the file is still being written and is skipped
				// this run.
				synchronized(file) {
					long fileLength = file.length();
					try {
						file.wait(10000);
					} catch(InterruptedException e) {}
					shouldProcess = (fileLength == file.length());
				}
			}
		}

		return shouldProcess;
	}

	public int getTimeBetweenChecks() {
		String timeBetweenChecks = props.getProperty("time.between.checks");
		// A missing or non-numeric value makes parseInt throw NumberFormatException.
		return Integer.parseInt(timeBetweenChecks);
	}

	/**
	 * Properties are loaded once in the constructor, so the array size fixed there always matches
	 * this value for the object's lifetime.
	 */
	public int getMaxThreads() {
		String maxThreads = props.getProperty("max.threads");
		if (maxThreads == null) {
			maxThreads = "2";
			System.out.println("max.threads not set, defaulting to " + maxThreads);
		}
		return Integer.parseInt(maxThreads);
	}

	private int findFreeThread() {

		int freeThread = 0;
		
		// An empty slot is returned at once. Otherwise each running worker is given up to 100 ms
		// to finish, and if several have ended, the highest finished slot is returned.
		for (int i=1;i<=getMaxThreads();i++) {
			if (processes[i]==null) {
				freeThread = i;
				break;
			}
			try{processes[i].join(100);}
			catch(InterruptedException e){}
			if (!processes[i].isAlive()) {
				freeThread = i;
			}
		}
		return freeThread;
	}
	
	private void waitForAllThreads() {
		
		// Blocks until every started worker has ended. Slots that were never used are skipped.
		for (int i=1;i<=getMaxThreads();i++) {
			if (processes[i]!=null) try{processes[i].join();} catch(InterruptedException e) {}
		}
	}
}
