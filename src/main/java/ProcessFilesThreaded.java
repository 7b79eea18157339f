/*
 * Runs one external command on one file in its own thread. It writes the file's absolute path into
 * a slot of the given command array, tells the monitor the file is being processed, and launches
 * the process. Two gobblers drain its error and standard output while this thread waits for it to
 * exit, then asks the monitor to clean up logs.
 */
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ProcessFilesThreaded extends Thread{
    
    ComskipMonitor csm;
    File file;
    String[] cmd;
    /**
     * Index in cmd that is overwritten with the file's path.
     */
    int filenameArrayPosition;
    
    public ProcessFilesThreaded(String threadName, ComskipMonitor c, File f, String[] cmdToExec, int filenameArrayPos){
        super(threadName);
        csm = c;
        file = f;
        cmd = cmdToExec;
        filenameArrayPosition = filenameArrayPos;
    }

    public void run(){
        System.out.println("Starting file processing thread " + this.getName());
        // The caller's array is changed in place, not copied.
        cmd[filenameArrayPosition] = file.getAbsolutePath();
        //execute the command to carry out the comskip, watching its output
        Runtime rt = Runtime.getRuntime();
        System.out.println("Execing " + cmd[0] + " " + " " + cmd[filenameArrayPosition] + " at " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()) + " in thread " + this.getName());
        try {   

            csm.logProcessing(file.getAbsolutePath() + " in thread " + this.getName());

            Process proc = rt.exec(cmd);
            // any error message?
            StreamGobbler errorGobbler = new 
                StreamGobbler(proc.getErrorStream(), "ERROR");            

            // any output?
            StreamGobbler outputGobbler = new 
                StreamGobbler(proc.getInputStream(), "OUTPUT");
                
            // kick 'em off
            errorGobbler.start();
            // Both streams are read concurrently because a child whose output pipe fills can stall
            // and never exit.
            outputGobbler.start();
                                    
            // wait for the process and report its exit code
            int exitVal = proc.waitFor();
            System.out.println("Exit Code:" + exitVal);
            // Skipped when exec fails or the wait is interrupted.
            csm.cleanupLogs();
            
        } catch (IOException e) {
            System.out.println("Error executing comskip on file:" + file.getAbsolutePath());
        } catch (InterruptedException e) {
            System.out.println("Interupted exception. Please report this bug.");
        }
        
        System.out.println("File processing thread " + this.getName() + " complete.");        
    }
    
}
