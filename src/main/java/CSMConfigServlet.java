/*
 * Runs a small embedded Jetty server on port 8181 that serves a multi-page HTML form for editing
 * the settings held in the props field, which is loaded from csm.properties. Before the server
 * starts, the constructor writes the JVM's java.exe path into ./data/wrapper.conf. doGet renders
 * pages and handles link actions: removing list entries, browsing directories and finishing.
 * doPost handles form submissions that add or set values. Each handler changes props in memory and
 * redraws a page, and the directory browser keeps its position in currentDir and videoDirs between
 * requests. Nothing reaches csm.properties until /finish passes its check, saves, stops the server
 * and clears isWorking, which ends main's polling loop.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;

/**
 * Acts both as the servlet and as the owner of the server that hosts it. The one instance serves
 * every request, so the fields below are shared by all of them.
 */
public class CSMConfigServlet extends HttpServlet {
    
		/**
		 * Settings edited by every handler. The constructor replaces this with the contents of
		 * csm.properties, and only /finish writes it back. Handlers call trim() or StringTokenizer
		 * directly on most keys, so those keys must exist in the file; a null value reaching
		 * either throws NullPointerException.
		 */
		private Properties props = new Properties();
		private Server server;
		private Context context;
		/**
		 * Polled by main every 500 ms. It is set false when the server fails to start or after a
		 * successful /finish, which lets main return.
		 */
		public boolean isWorking = true;
		/**
		 * Directories offered in the Available Directories column; null selects the root view. Set
		 * by the browse handlers, and by renderConfigVideoDirs itself when it falls back to
		 * File.listRoots().
		 */
		private File[] videoDirs;
		/**
		 * Directory whose children videoDirs holds. When this or videoDirs is null, the page shows
		 * filesystem roots instead.
		 */
		private File currentDir;
		
		/**
		 * Font colors passed to writeColor and written into inline font tags by the renderers.
		 */
		private String GREEN = "#22AA22";
		private String RED = "#AA2222";
		private String BLUE = "#2222AA";
		private String BLACK = "#000000";
		
		
		
		/**
		 * Starts the configuration web app on port 8181 and waits until
		 * Finish has saved the settings and stopped the server.
		 */
		public static void main(String[] args) {
			// The constructor does all setup and returns once the server has started or failed, so
			// main only has to keep this thread alive.
			CSMConfigServlet servlet = new CSMConfigServlet();
			// Polls rather than joins because isWorking is cleared from a request thread handling
			// /finish. An interrupt ends the wait early.
			while (servlet.isWorking) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		
		/**
		 * The order of steps matters: wrapper.conf is rewritten first, then csm.properties is
		 * loaded, then the server starts. Requests can only arrive after the start, by which time
		 * props is filled.
		 */
		public CSMConfigServlet() {
			
			//Build the java.exe path from the JVM's library path.
			String javaPath = System.getProperty("sun.boot.library.path", "C:\\windows\\system32");
			// Example: a library path of C:\jre\bin yields C:\jre\bin\java.exe. When the property
			// is unset, the result is C:\windows\system32\java.exe. The backslash separator fixes
			// this to Windows paths.
			javaPath +="\\java.exe";
			System.out.println(javaPath);			
			
			//Write the java command location to wrapper.conf 
			String wrapperConfigFile = "./data/wrapper.conf";
			// loadProperties returns an empty Properties when the file is missing or unreadable.
			// In that case the write below produces a file holding only the java command key.
			Properties wrapperProps = loadProperties(wrapperConfigFile);
			  
			wrapperProps.setProperty("wrapper.java.command", javaPath);
		  // Goes through savePropertiesViaWriter, so values are written as raw key=value lines
		  // with no escaping. Keys follow the Properties enumeration order, not the file's
		  // original order, and comments or blank lines from the original file are not kept.
		  savePropertiesViaWriter(wrapperProps, wrapperConfigFile);

			// Replaces the empty Properties created with the field. A missing file leaves props
			// empty.
			props = loadProperties("csm.properties");
			
			server = new Server(8181);						
			context = new Context(server, "/", Context.SESSIONS);
			context.addServlet(new ServletHolder(this),"/*");
			
			try {
				server.start();
			} catch(Exception e) {
				e.printStackTrace();
				//release the threads the failed start took, so the program ends
				try {
					server.stop();
				} catch(Exception stopException) {
					stopException.printStackTrace();
				}
				// Clearing the flag lets both the startup wait loop below and main's loop exit.
				isWorking = false;
			}
			
			//wait for the server to start up, unless it failed to start
			while (isWorking && !server.isStarted()) {
				
			}
		
		}
		
		/**
		 * Each if is tested in turn with no else, but the paths are distinct, so at most one
		 * branch runs per request. A path that matches nothing writes an empty response. Page
		 * links are relative, such as RemoveVideoDir?index=2, and with the servlet at the root
		 * they resolve to these paths.
		 */
		protected void doGet(HttpServletRequest request, HttpServletResponse response)
						throws ServletException, IOException {

			// The bare root path and /Config also land on the first page.
			if (request.getPathInfo().equals("/Config") 
							|| request.getPathInfo().equals("/configVideoDirs") 
							|| request.getPathInfo().equals("/") ) {
					renderConfigVideoDirs(request, response);
			} 
			if (request.getPathInfo().equals("/configFileExtensions")) {					
					renderConfigFileExtensions(request, response);					
			} 
			if (request.getPathInfo().equals("/configCleanupExtensions")) {					
					renderConfigCleanupExtensions(request, response);					
			} 
			if (request.getPathInfo().equals("/configComskipLocation")) {					
					renderConfigComskipLocation(request, response);					
			} 
			if (request.getPathInfo().equals("/configComskipConfigLocation")) {					
					renderConfigConfigLocation(request, response);					
			} 
			if (request.getPathInfo().equals("/configCheckTime")) {					
					renderConfigCheckTime(request, response);					
			} 
			if (request.getPathInfo().equals("/configExcludeHours")) {					
					renderConfigExcludeHours(request, response);					
			} 
			if (request.getPathInfo().equals("/finish")) {					
					// Finishing is refused while file.directories is blank. Then a failed save
					// redraws the first page with an error. Only when both checks pass does the
					// wizard end.
					if ( props.getProperty("file.directories").trim().equals("") ) {
							request.setAttribute("error", "You must specify at least one directory.");
							renderConfigVideoDirs(request, response);
					} else if (!saveProperties(props, "csm.properties")) {
							request.setAttribute("error", "Unable to save csm.properties file.");
							renderConfigVideoDirs(request, response);
					} else {
						// renderFinish flushes the page before server.stop() is called from inside
						// this same request.
						renderFinish(request, response);
						try {
							server.stop();
						} catch(Exception e) {
							e.printStackTrace();
						}
						// Lets main's loop end, after which the program can exit.
						isWorking=false;
					}					
			} 
			if (request.getPathInfo().equals("/SelectSubDirectory")) {					
					// Despite its name, index carries a full directory path, not a number;
					// renderConfigVideoDirs puts getAbsolutePath() into this link.
					String indexParam = request.getParameter("index");									
					
					currentDir = new File(indexParam);					
					// listFiles returns null when the path is not a readable directory. A null
					// videoDirs makes the next render fall back to the root view.
					videoDirs = currentDir.listFiles(new DirFilter());														
					
					renderConfigVideoDirs(request, response);
			} 
			if (request.getPathInfo().equals("/SelectParentDirectory")) {											
					
					// At a filesystem root getParentFile() is null. Going up from C:\ therefore
					// clears both fields, and the root list is shown.
					if (currentDir != null && currentDir.getParentFile() != null) {
							currentDir = currentDir.getParentFile();
							videoDirs = currentDir.listFiles(new DirFilter());									
					} else {
							currentDir = null;
							videoDirs = null;	
					}
					
					renderConfigVideoDirs(request, response);
			} 			
			if (request.getPathInfo().equals("/SelectRootDirectory")) {											
					
					// Clearing both fields is what selects the root view in renderConfigVideoDirs.
					currentDir = null;													
					videoDirs = null;
					
					renderConfigVideoDirs(request, response);
			} 
			// Rebuilds the comma-separated list without the 1-based entry named by index, counting
			// tokens the same way the page numbered its Remove links. Example: 'C:\a, D:\b, E:\c'
			// with index=2 becomes 'C:\a, E:\c'. An index past the end removes nothing, and a
			// non-numeric index makes parseInt throw NumberFormatException.
			if (request.getPathInfo().equals("/RemoveVideoDir")) {					
					String indexParam = request.getParameter("index");
					
					String fileDirsProp = props.getProperty("file.directories");
					StringTokenizer tokens = new StringTokenizer(fileDirsProp, ",");					
					int index = 1;
					boolean isFirst = true;
					String newProp = "";
					while (tokens.hasMoreTokens()) {							
							String fileDir = tokens.nextToken().trim();							
												
							if (index != Integer.parseInt(indexParam) ) {									
									
									// isFirst keeps the separator off the first kept entry, so
									// removing entry 1 leaves no leading comma.
									if (isFirst) {
											isFirst=false;
									} else {
											newProp +=", ";
									}
									newProp += fileDir;

							}
							index++;
					}
					props.setProperty("file.directories", newProp);

					renderConfigVideoDirs(request, response);
			} 	
			// Same 1-based removal as RemoveVideoDir, applied to process.file.extensions.
			if (request.getPathInfo().equals("/RemoveProcessExtension")) {					
					String indexParam = request.getParameter("index");
					
					String prop = props.getProperty("process.file.extensions");
					StringTokenizer tokens = new StringTokenizer(prop, ",");					
					int index = 1;
					boolean isFirst = true;
					String newProp = "";
					while (tokens.hasMoreTokens()) {							
							String ext = tokens.nextToken().trim();							
												
							if (index != Integer.parseInt(indexParam) ) {									
									
									if (isFirst) {
											isFirst=false;
									} else {
											newProp +=", ";
									}
									newProp += ext;

							}
							index++;
					}
					props.setProperty("process.file.extensions", newProp);

					renderConfigFileExtensions(request, response);
			} 	
			
			// Same 1-based removal, applied to cleanup.file.extensions.
			if (request.getPathInfo().equals("/RemoveCleanupExtension")) {					
					String indexParam = request.getParameter("index");
					
					String prop = props.getProperty("cleanup.file.extensions");
					StringTokenizer tokens = new StringTokenizer(prop, ",");					
					int index = 1;
					boolean isFirst = true;
					String newProp = "";
					while (tokens.hasMoreTokens()) {							
							String ext = tokens.nextToken().trim();							
												
							if (index != Integer.parseInt(indexParam) ) {									
									
									if (isFirst) {
											isFirst=false;
									} else {
											newProp +=", ";
									}
									newProp += ext;									

							}
							index++;
					}
					props.setProperty("cleanup.file.extensions", newProp);

					renderConfigCleanupExtensions(request, response);
			} 
			// Same removal, applied to comskip.parameters. Because parameters are split on commas,
			// a parameter containing a comma is listed and removed as separate pieces.
			if (request.getPathInfo().equals("/RemoveComskipParam")) {					
					String indexParam = request.getParameter("index");
					
					String prop = props.getProperty("comskip.parameters");
					StringTokenizer tokens = new StringTokenizer(prop, ",");					
					int index = 1;
					boolean isFirst = true;
					String newProp = "";
					while (tokens.hasMoreTokens()) {							
							String param = tokens.nextToken().trim();							
												
							if (index != Integer.parseInt(indexParam) ) {									
									
									if (isFirst) {
											isFirst=false;
									} else {
											newProp +=", ";
									}
									newProp += param;

							}
							index++;
					}
					props.setProperty("comskip.parameters", newProp);

					renderConfigComskipLocation(request, response);
			} 
			// Same removal for related.file.extensions. It redraws the cleanup page because
			// related extensions are listed there.
			if (request.getPathInfo().equals("/RemoveRelatedExtension")) {					
					String indexParam = request.getParameter("index");
					
					String prop = props.getProperty("related.file.extensions");
					StringTokenizer tokens = new StringTokenizer(prop, ",");					
					int index = 1;
					boolean isFirst = true;
					String newProp = "";
					while (tokens.hasMoreTokens()) {							
							String ext = tokens.nextToken().trim();							
												
							if (index != Integer.parseInt(indexParam) ) {									
									
									if (isFirst) {
											isFirst=false;
									} else {
											newProp +=", ";
									}
									newProp += ext;									

							}
							index++;
					}
					props.setProperty("related.file.extensions", newProp);

					renderConfigCleanupExtensions(request, response);
			} 				

			
					
		}
		
		/**
		 * Draws the first page. The Selected column shows file.directories with numbered Remove
		 * links. The Available column lists videoDirs as checkboxes named directory0, directory1
		 * and so on, which doPost /AddVideoDir collects. This method reads videoDirs and may reset
		 * it, so the browse handlers only set currentDir and videoDirs before calling it.
		 */
		private void renderConfigVideoDirs(HttpServletRequest request, HttpServletResponse response) 
			throws IOException {
		
			PrintWriter writer = response.getWriter();
			printHeaderHtml(writer);										
			
			// The error attribute is set earlier in the same request by whichever handler called
			// this render.
			if (request.getAttribute("error") != null) {
					writer.println("<font color=\"#FF7777\">"+request.getAttribute("error")+"</font><br/><br/>");
			}
						
			writer.println("<form name=\"vidForm\" action=\"AddVideoDir\" method=\"post\">");
			writer.println("<strong>Video Directories:</strong><br/>");
			writer.println("<em>Please choose the file directories where your videos are located by selecting the checkbox next to them below, and then click the 'Add Video Dir(s)' button.</em><br/>");
			writer.println("<em>Click \"remove\" next to a selected directory to remove it.</em><br/>");
			writer.println("<em>Click on an available directory to access its sub-directories.</em><br/><br/>");

			String fileDirsProp = props.getProperty("file.directories");									
			StringTokenizer tokens = new StringTokenizer(fileDirsProp, ",");
			
			writer.println("<table border=\"0\" cellpadding=\"10\" ><tr><td valign=\"top\">");
			
			writeColor(BLUE, writer, "<strong>Selected Directories</strong><br/>");
			
			// countTokens is 0 for an empty value or one made only of commas.
			if (tokens.countTokens() <= 0) {									
					writeColor(RED, writer, "<strong>None Selected.</strong><br/>");														
			}
			
			// Numbering starts at 1 and must match the position the RemoveVideoDir handler counts.
			int index = 1;
			while (tokens.hasMoreTokens()) {
					File fileDir = new File(tokens.nextToken().trim());
					
					writeColor(GREEN, writer, "<strong>"+index+") "+escapeHtml(fileDir.getAbsolutePath())+"</strong> &nbsp;&nbsp;&nbsp;<a href=\"RemoveVideoDir?index="+index+"\">Remove</a><br/>");
					index++;
			}				
			writer.println("<br/>");		
			
			writer.println("</td><td width=\"60\">&nbsp;</td><td>");
			
			//Display 'Choosable' directories
			writeColor(BLUE, writer, "<strong>Available Directories</strong><br/>");
			
			boolean isRootDirs;
			// Either field being null selects the root view. videoDirs then holds the roots, but
			// currentDir stays null, so later requests keep showing roots until a subdirectory is
			// chosen.
			if (videoDirs == null || currentDir == null) {
					writer.println("<strong>Root</strong>");
					writer.println("<br/>");

					// On Windows, File.listRoots gives one entry per drive, such as C:\ and D:\.
					videoDirs = File.listRoots();
					isRootDirs = true;

			} else {
					isRootDirs = false;
			
					writer.println("<strong>"+escapeHtml(currentDir.getAbsolutePath())+"</strong>");
					writer.println("<br/>");
					// A path of 3 characters or fewer is a drive root like C:\, so the parent link
					// is left out. Deeper paths get both links.
					if (currentDir.getAbsolutePath().length() > 3) {
							writer.println("<a href=\"SelectRootDirectory\">.(Go to root directory)</a><br/>");
							writer.println("<a href=\"SelectParentDirectory\">..(Go up 1 directory)</a><br/>");
					} else {
							writer.println("<a href=\"SelectRootDirectory\">.(Go to root directory)</a><br/>");
					}					
					
			}
			
			for (int i=0;i<videoDirs.length;i++) {									
									
					// exitCode stays 0 for non-root entries, so they are always listed; only roots
					// are probed.
					int exitCode=0;
					if (isRootDirs) {
							// list the root with "dir" to skip drives that aren't accessible
							Runtime runtime = Runtime.getRuntime();
							// Runs cmd.exe /C dir on the root. The root is kept only if the
							// command exits with 0, which ties the root view to Windows.
							String cmd[] = { "cmd.exe", "/C", "dir", videoDirs[i].getAbsolutePath()  };							
							Process process = runtime.exec(cmd);
							
							// any error message?
							StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream(), "ERROR");            
            
							// any output?
							StreamGobbler outputGobbler = new StreamGobbler(process.getInputStream(), "OUTPUT");
											
							errorGobbler.logOutput = false;
							outputGobbler.logOutput = false;
							
							// kick off stderr/stdout readers
							errorGobbler.start();
							outputGobbler.start();
																															
							// any error???
							try {
								// waitFor blocks this request until dir finishes for this root. An
								// interrupt counts as failure with -1, so that root is skipped.
								exitCode = process.waitFor();
							} catch (InterruptedException e) {
								exitCode = -1;
							}
					}

					if (exitCode == 0) {
							
							// The checkbox name carries the loop position and its value carries
							// the absolute path. /AddVideoDir only looks at names starting with
							// "directory" and stores the values.
							writer.println("<input type=\"checkbox\" name=\"directory"+i+"\" value=\""+escapeHtml(videoDirs[i].getAbsolutePath())+"\"/>");
							
							// Listed again to decide whether the name becomes a browse link.
							// Entries with no children accepted by DirFilter, or where listFiles
							// returns null, are shown as plain text.
							File[] subDirs = videoDirs[i].listFiles(new DirFilter());
							
							if (subDirs != null && subDirs.length > 0) {
									// The index parameter carries the absolute path, which
									// /SelectSubDirectory turns back into currentDir.
									writer.print("<a href=\"SelectSubDirectory?index="+escapeHtml(videoDirs[i].getAbsolutePath())+"\">");
									writer.print(escapeHtml(getDirName(videoDirs[i].getPath())));
									writer.println("</a>");
							} else {
									writer.print(escapeHtml(getDirName(videoDirs[i].getPath())));
							}
							
							writer.println("<br/>");
					}
			}		
			writer.println("<br/>");
			writer.println("<button type=\"submit\" name=\"dirButton\" value=\"Add Video Dir(s)\">Add Video Dir(s)</button>");
			writer.println("</td></tr></table>");
			writer.println("</form>");
			writer.println("<hr/>");
				
			writer.println("<a href=\"configFileExtensions\"><strong>Next (File Extensions)</strong></a>");
			writer.println("<br/><br/>");
			writer.println("<strong>Note: This is the only configuration option you are *required* to complete. You can click \"Finish\" below, or click \"Next\" above to configure other options.</strong>");
			
			printFooterHtml(writer);
			writer.flush();				
			
		}
		
		
		/**
		 * Writes html unchanged inside a font tag, so callers escape any user or file text before
		 * passing it.
		 */
		private void writeColor(String color, PrintWriter writer, String html) {
				writer.println("<font color=\""+color+"\">"+html+"</font>");
		}

		// escapes text so it can be written into HTML markup and attribute values
		private String escapeHtml(String text) {
				// Null passes through. & is replaced first so the entities added by the later
				// replacements are not escaped again. Example: a<b&"c becomes a&lt;b&amp;&quot;c.
				// Single quotes are left alone; every attribute here uses double quotes.
				if (text == null) {
						return null;
				}
				return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		}

		/**
		 * Returns the last path part with its leading separator, and paths under 4 characters,
		 * like the drive root C:\, come back whole. Example: C:\Videos\TV gives \TV.
		 */
		private String getDirName(String dir) {
				
				if (dir.length() < 4) {
						return dir;
				}								
				
				String dirname = dir.substring(dir.lastIndexOf(File.separator), dir.length());
				return dirname;				
		}
		
		/**
		 * Closes the page itself instead of calling printFooterHtml, so the finish page carries no
		 * navigation links.
		 */
		private void renderFinish(HttpServletRequest request, HttpServletResponse response) 
			throws IOException {
		
			PrintWriter writer = response.getWriter();
			printHeaderHtml(writer);		
			
			
			if (request.getAttribute("error") != null) {
					writer.println("<font color=\"#FF7777\">" + request.getAttribute("error") + "</font><br/>");
			}
			writer.println("Comskip Monitor successfully configured.<br/><br/>");
			writer.println("Please close this browser window.");
			writer.println("</body>");
			writer.println("</html>");
			writer.flush();				
		}		
		
		/**
		 * Page heading, written by printHeaderHtml just after the body tag.
		 */
		private void printTopPage(PrintWriter writer) { 
			

				writer.println("<h2>Comskip Monitor Configuration</h2><hr/>");				
		}
		/**
		 * Lists process.file.extensions with 1-based Remove links that match
		 * /RemoveProcessExtension. It also shows a text box named ext, which /AddProcessExtension
		 * reads.
		 */
		private void renderConfigFileExtensions(HttpServletRequest request, HttpServletResponse response) 
		throws IOException {
		
			PrintWriter writer = response.getWriter();
			printHeaderHtml(writer);					
			
			if (request.getAttribute("error") != null) {
					writer.println("<font color=\"#FF7777\">" + request.getAttribute("error") + "</font><br/>");
			}
			
			writer.println("<form name=\"vidForm\" action=\"AddProcessExtension\" method=\"post\">");
			writer.println("<strong>Extensions of files to process:</strong><br/>");
			writer.println("<em>Please enter the file extensions for the type of files you would like Comskip to process.  <br/>Example: .mpg, .mpeg <br/>Note:  You are not required to change the default values.</em><br/><br/>");
			
			String extProp = props.getProperty("process.file.extensions");
			StringTokenizer tokens = new StringTokenizer(extProp, ",");
			
			if (tokens.countTokens() <= 0) {
					writeColor(RED, writer, "<strong>None Selected.</strong><br/>");									
			}
			
			int index=1;
			while (tokens.hasMoreTokens()) {
				// Tokens are shown untrimmed, so the space after each ", " separator is part of
				// the displayed text.
				writeColor(GREEN, writer, "<strong>"+index+") "+escapeHtml(tokens.nextToken())+"</strong> &nbsp;&nbsp;&nbsp;<a href=\"RemoveProcessExtension?index="+index+"\">Remove</a><br/>");
				index++;
			}
			
			writer.println("<input type=\"text\" name=\"ext\"/> <button type=\"submit\" name=\"dirButton\" value=\"Add Directory\">Add File Extension</button>");
			writer.println("</form>");
			writer.println("<hr/>");
			
			writer.print("<a href=\"configVideoDirs\">Previous (Video Directories)</a>");			
			writer.print(" - ");
			writer.println("<a href=\"configCleanupExtensions\"><strong>Next (Cleanup Extensions)</strong></a>");						
			
			printFooterHtml(writer);
			writer.flush();											
			
		}		

		/**
		 * Shows two lists, each in its own form. cleanup.file.extensions posts to
		 * /AddCleanupExtension, and related.file.extensions posts to /AddRelatedFileExtension.
		 * Both text boxes are named ext, but only the fields of the submitted form are sent.
		 */
		private void renderConfigCleanupExtensions(HttpServletRequest request, HttpServletResponse response) 
		throws IOException {
	
		
			PrintWriter writer = response.getWriter();
			printHeaderHtml(writer);
					
			
			
			if (request.getAttribute("error") != null) {
					writer.println("<font color=\"#FF7777\">" + request.getAttribute("error") + "</font><br/>");
			}
			
			writer.println("<form name=\"vidForm\" action=\"AddCleanupExtension\" method=\"post\">");
			writer.println("<strong>Extensions of files to clean up:</strong><br/>");
			writer.println("<em>Please enter the file extensions for the type of files you would like Comskip Monitor to cleanup once there is no related video file.  Examples: .txt, .edl <br/>Note:  You are not required to change the default values.</em><br/><br/>");
			
			String extProp = props.getProperty("cleanup.file.extensions");
			StringTokenizer tokens = new StringTokenizer(extProp, ",");
			
			if (tokens.countTokens() <= 0) {
					writeColor(RED, writer, "<strong>None Selected.</strong><br/>");		
			}
			
			int index=1;
			while (tokens.hasMoreTokens()) {
				writeColor(GREEN, writer, "<strong>"+index+") "+escapeHtml(tokens.nextToken())+" </strong> &nbsp;&nbsp;&nbsp;<a href=\"RemoveCleanupExtension?index="+index+"\">Remove</a><br/>");
				index++;
			}
			
			writer.println("<input type=\"text\" name=\"ext\"/> <button type=\"submit\" name=\"dirButton\" value=\"Add Directory\">Add File Extension</button>");
			writer.println("</form>");
			
			
			writer.println("<font color=\"#228822\"><form name=\"vidForm\" action=\"AddRelatedFileExtension\" method=\"post\">");
			writer.println("<strong>*Advanced: Related video file extensions.*</strong><br/>");
			writer.println("<em>Enter file extensions for additinal file types that, if present, will prevent Comskip Monitor from removing the log files specified above. <br/>Note: This information is not required. <br/>Example:  If you convert an .mpg file to an .avi file and then delete the .mpg file, you would add the .avi file extension here.  </em><br/><br/></font>");
			
			extProp = props.getProperty("related.file.extensions");
			tokens = new StringTokenizer(extProp, ",");
			
			if (tokens.countTokens() <= 0) {
					writer.println("<strong>None Selected.</strong><br/>");		
			}
			
			index=1;
			while (tokens.hasMoreTokens()) {
				writer.println("<strong>"+index+") "+escapeHtml(tokens.nextToken())+"</strong> &nbsp;&nbsp;&nbsp;<a href=\"RemoveRelatedExtension?index="+index+"\">Remove</a><br/>");
				index++;
			}
			
			writer.println("<input type=\"text\" name=\"ext\"/> <button type=\"submit\" name=\"dirButton\" value=\"Add Directory\">Add File Extension</button>");
			writer.println("</form>");
			
			
			writer.println("<hr/>");
			
			writer.print("<a href=\"configFileExtensions\">Previous (File Extensions)</a>");
			writer.print(" - ");
			writer.println("<a href=\"configComskipLocation\"><strong>Next (Comskip Location)</strong></a>");									
			
			printFooterHtml(writer);
			writer.flush();											
			
		}

		/**
		 * The file input's onchange script copies its value into the hidden realComskipLoc field
		 * and submits at once. /SetComskipLocation reads that hidden field, not the file input,
		 * and accepts the path only if it exists on the server's disk.
		 */
		private void renderConfigComskipLocation(HttpServletRequest request, HttpServletResponse response) 
		throws IOException {
			
		
			PrintWriter writer = response.getWriter();
			printHeaderHtml(writer);
					
			if (request.getAttribute("error") != null) {
					writer.println("<font color=\"#FF7777\">" + request.getAttribute("error") + "</font><br/>");
					
			}
			
			writer.println("<form name=\"vidForm\" action=\"SetComskipLocation\" method=\"post\">");
			writer.println("<strong>Set Comskip Location:</strong><br/>");
			writer.println("<em>Please select the location of your Comskip executable file.  <br/>Note 1:  Comskip Monitor comes with Comskip and this value does not require changing unless you already have another Comskip installation you would like to use.<br/>Note 2: It is possible to select a program other than Comskip to process your files.</em><br/><br/>");

			// An empty comskip.location shows Not Selected. Otherwise the stored path is shown
			// escaped.
			String prop = props.getProperty("comskip.location").trim();
			if (prop.equals("")) {
					writeColor(RED, writer, "Not Selected.<br/>");											
			} else {
					writeColor(GREEN, writer, "<strong>"+escapeHtml(prop)+"</strong>");			
			}						
			writer.println("<br/>");
			writer.println("<input type=\"hidden\" name=\"realComskipLoc\" />");
			writer.println("<input type=\"file\" name=\"comskipLoc\" onchange=\"document.vidForm.realComskipLoc.value=document.vidForm.comskipLoc.value;submit()\"/>");
			writer.println("<br/>");
			writer.println("</form>");
			
			
			writer.println("<font color=\"#228822\"><form name=\"cmdForm\" action=\"AddComskipParam\" method=\"post\">");
			writer.println("<strong>*Advanced: Comskip command line parameters.*</strong><br/>");
			writer.println("<em>Enter any additional command line parameters you would like comskip to execute.<br/>Note 1: This information is not required, and bad parameters will cause Comskip not to execute.<br/>Note 2: The command line option -n (--playnice) should be set from the 'Configure Exclusion Hours' section by selecing the 'Run Slow' option.  <br/>Example: --videoredo (Outputs a VideoRedo cutlist) </em><br/><br/></font>");
			
			// Parameters are listed with 1-based Remove links matching /RemoveComskipParam, and a
			// text box named param feeds /AddComskipParam.
			String paramProp = props.getProperty("comskip.parameters");
			StringTokenizer tokens = new StringTokenizer(paramProp, ",");
			
			if (tokens.countTokens() <= 0) {
					writer.println("<strong>None Entered.</strong><br/>");		
			}
			
			int index=1;
			while (tokens.hasMoreTokens()) {
					writer.println("<strong>"+index+") "+escapeHtml(tokens.nextToken())+"</strong> &nbsp;&nbsp;&nbsp;<a href=\"RemoveComskipParam?index="+index+"\">Remove</a><br/>");
					index++;
			}
			
			writer.println("<input type=\"text\" name=\"param\"/> <button type=\"submit\" name=\"dirButton\" value=\"Add Directory\">Add Parameter</button>");
			writer.println("</form>");			
			
			writer.println("<hr/>");
			
			writer.print("<a href=\"configCleanupExtensions\">Previous (Cleanup Extensions)</a>");
			writer.print(" - ");
			writer.println("<a href=\"configComskipConfigLocation\"><strong>Next (Comskip Config Location)</strong></a>");									
			
			printFooterHtml(writer);
			writer.flush();								
			
		}		

		/**
		 * The config-file form appears only when comskip.location ends with comskip.exe, a
		 * case-sensitive test; any other program gets a note instead. It uses the same
		 * hidden-field hand-off as the location page, through realConfigLoc and
		 * /SetConfigLocation.
		 */
		private void renderConfigConfigLocation(HttpServletRequest request, HttpServletResponse response) 
			throws IOException {
		
				
				PrintWriter writer = response.getWriter();
				printHeaderHtml(writer);
						
				if (request.getAttribute("error") != null) {
						writer.println("<font color=\"#FF7777\">" + request.getAttribute("error") + "</font><br/>");					
				}
				
				String comskipLoc = props.getProperty("comskip.location").trim();								
				
				if (comskipLoc.endsWith("comskip.exe")) {
						writer.println("<form name=\"vidForm\" action=\"SetConfigLocation\" method=\"post\">");
						writer.println("<strong>Set Comskip Config Location:</strong><br/>");
						writer.println("<em>Please select the location of your Comskip config file \"comskip.ini\".  <br/>Note:  Comskip Monitor comes with Comskip and this value does not require changing unless you already have another Comskip config file you would like to use.</em><br/><br/>");

						String prop = props.getProperty("comskip.config").trim();
						if (prop.equals("")) {
								writeColor(RED, writer, "Not Selected.<br/>");											
						} else {
								writeColor(GREEN, writer, "<strong>"+escapeHtml(prop)+"</strong>");			
						}
						
						writer.println("<br/>");
						writer.println("<input type=\"hidden\" name=\"realConfigLoc\" />");
						writer.println("<input type=\"file\" name=\"configLoc\" onchange=\"document.vidForm.realConfigLoc.value=document.vidForm.configLoc.value;submit()\"/>");
						writer.println("<br/>");
						writer.println("</form>");
				} else {
						writeColor(GREEN, writer, "<strong>You've selected a program other than Comskip on the 'Configure Comskip Location' screen.  Therefore, you do not need to specify a Comskip config file.</strong>");
				}
								
				
				writer.println("<hr/>");
				
				writer.print("<a href=\"configComskipLocation\">Previous (Comskip Location)</a>");
				writer.print(" - ");
				writer.println("<a href=\"configCheckTime\"><strong>Next (Check time interval)</strong></a>");									
				
				printFooterHtml(writer);
				writer.flush();								
				
		}
		
		/**
		 * Shows time.between.checks and pre-checks the box when execute.during.record is exactly
		 * "yes". The form posts checkTime and continuous to /SetCheckTime.
		 */
		private void renderConfigCheckTime(HttpServletRequest request, HttpServletResponse response) 
				throws IOException {
		
		
				PrintWriter writer = response.getWriter();
				printHeaderHtml(writer);
						
				if (request.getAttribute("error") != null) {
						writer.println("<font color=\"#FF7777\">" + request.getAttribute("error") + "</font><br/>");
				}
				
				writer.println("<form name=\"vidForm\" action=\"SetCheckTime\" method=\"post\">");
				writer.println("<strong>Set time between checks for new files:</strong><br/>");
				writer.println("<em>This is the time, in minutes, between when Comskip Monitor checks for the existence of new video files.  Comskip Monitor will not check for new video files while Comskip is processing.  <br/>Note: The default value is not required to be changed.</em><br/><br/>");
				
				String prop = props.getProperty("time.between.checks").trim();
				String continuous = props.getProperty("execute.during.record");				
				
				String checked = "";
				// execute.during.record is null-checked, so it may be missing from the file.
				// time.between.checks above is trimmed directly and must be present.
				if (continuous != null && continuous.equals("yes")) {
						checked = " checked=\"checked\" ";						
				}
				
				
				if (prop.equals("")) {
						writeColor(RED, writer, "<strong>Not Set.</strong><br/>");										
				} else {
						writeColor(GREEN, writer, "<strong>Current Setting: "+prop+" minutes</strong>");									
				}				
				
				writer.println("<br/>");
				writer.println("<input type=\"text\" name=\"checkTime\"/> (minutes)");
				writer.println("<br/>");
				writer.println("<br/>");
				writer.println("<input type=\"checkbox\" name=\"continuous\" value=\"true\" "+checked+"/> " +
											"Check this box if you would like Comskip to process video files as they are being recorded.  Note: " +
											"You are not required to change this value.");
				writer.println("<br/><br/>");
				writer.println("<button type=\"submit\" name=\"dirButton\" value=\"Add Directory\">Set Time Options</button>");
				writer.println("</form>");
				
				writer.println("<hr/>");
				
				writer.print("<a href=\"configComskipConfigLocation\">Previous (Comskip config location)</a>");
				writer.print(" - ");
				writer.println("<a href=\"configExcludeHours\"><strong>Next (Exclude hours)</strong></a>");									
				
				printFooterHtml(writer);
				writer.flush();															
		}		

		/**
		 * Draws 24 rows of three radio buttons, named time_0 to time_23, one row per hour. Each
		 * hour is pre-selected from exclude.hours (Don't Run), otherwise from slow.hours (Run
		 * Slow), otherwise Run Normal. An hour listed in both lists therefore shows as Don't Run.
		 */
		private void renderConfigExcludeHours(HttpServletRequest request, HttpServletResponse response) 
			throws IOException {
		
		
			PrintWriter writer = response.getWriter();
			printHeaderHtml(writer);
					
			if (request.getAttribute("error") != null) {
					writer.println("<font color=\"#FF7777\">" + request.getAttribute("error") + "</font><br/>");					
			}

			
			
			
			writer.println("<form name=\"vidForm\" action=\"SetExcludeHours\" method=\"post\">");
			writer.println("<strong>Set hours when Comskip should not run:</strong><br/>");
			writer.println("<em>If there are certain times of the day when you would prefer that Comskip Monitor not process Comskip on new video files.  You can select those hours below.</em><br/><br/>-Run Normal: Comskip will process files normally.<br/>-Run Slow: Comskip will process files using extra low priority. <br/>-Don't Run: Comskip will not process files.<br/>");
			
			
			// Hours are stored as 24-hour numbers in comma lists and trimmed here, so " 5" matches
			// String.valueOf(5).
			String prop = props.getProperty("exclude.hours").trim();
			StringTokenizer tokens = new StringTokenizer(prop, ",");
			List hourList = new ArrayList();
			while (tokens.hasMoreTokens()) {
					String hourToken = tokens.nextToken().trim();
					hourList.add(hourToken);
			}

			prop = props.getProperty("slow.hours").trim();
			tokens = new StringTokenizer(prop, ",");
			List slowHourList = new ArrayList();
			while (tokens.hasMoreTokens()) {
					String hourToken = tokens.nextToken().trim();
					slowHourList.add(hourToken);
			}			
			
			writer.println("<table border=\"0\" cellpadding=\"15\"><tr><td>");
			
			// Turns hour i into a 12-hour label. Example: i=0 gives 12 AM - 1 AM, i=11 gives 11 AM
			// - 12 PM (end 12 becomes 0, then 12, with PM), and i=12 gives 12 PM - 1 PM.
			for (int i=0;i<24;i++) {
							
					int startTime = i;
					String startampm = " AM";
					int endTime = i+1;
					String endampm = " AM";
					if (startTime >= 12) {
							startTime=startTime-12;
							startampm = " PM";
					}
					if (endTime >= 12) {
							endTime=endTime-12;
							endampm = " PM";
					}
					if (startTime==0) {
							startTime=12;
					}
					if (endTime==0) {
							endTime=12;
					}					
					
					String offChecked = "";
					String onChecked = "";
					String slowChecked = "";
					
					if (hourList.contains(String.valueOf(i))) {							
							offChecked = " checked=\"checked\"";
							
					} else if (slowHourList.contains(String.valueOf(i))) {
							slowChecked = " checked=\"checked\"";
						
					} else {							
							onChecked = " checked=\"checked\"";
							
					}
					
					// Even and odd hours alternate colors so neighbouring rows are easy to tell
					// apart.
					if ( (i % 2) == 0) {
							writer.print("<font color=\""+BLUE+"\"> ");
					} else {
							writer.print("<font color=\""+GREEN+"\"> ");
					}						
					
					writer.println("<input type=\"radio\" name=\"time_"+i+"\" value=\"on\""+onChecked+"/> Run Normal " +
												"<input type=\"radio\" name=\"time_"+i+"\" value=\"slow\""+slowChecked+"/> Run Slow " +
												"<input type=\"radio\" name=\"time_"+i+"\" value=\"off\""+offChecked+"/> Don't Run | "+
												"<strong>"+startTime+startampm+" - "+endTime+endampm+"</strong><br/>");
					
					writer.print("</font>");
					
					// After hour 11 a new table cell starts, splitting the day into a morning
					// column and an afternoon column.
					if (i==11) {
							writer.println("</td><td>");
					}				
				}
				writer.println("</tr></table>");
				
				writer.println("<button type=\"submit\" name=\"dirButton\" value=\"Add Directory\">Set Hours</button> ");								
				writeColor(RED, writer, "<-- Click this button before clicking 'Finish' in order to save this information.");
				writer.println("</form>");				
								
				writer.println("<hr/>");
				writer.print("<a href=\"configCheckTime\">Previous (Check time interval)</a>");
				writer.print(" - ");
				writer.println("<a href=\"finish\"><strong>Finish</strong></a>");									
				
				printFooterHtml(writer);
				writer.flush();		
	}	
		
		/**
		 * Uses the same dispatch style as doGet, for form submissions. Each handler edits props in
		 * memory and redraws the page the form came from; nothing is written to disk here.
		 */
		protected void doPost(HttpServletRequest request, HttpServletResponse response) 
						throws ServletException, IOException {
							
			
			if (request.getPathInfo().equals("/AddVideoDir")) {															
			
					String videoDirsProp = props.getProperty("file.directories");										
						
					List dirList = new ArrayList();
					StringTokenizer tokenizer = new StringTokenizer(videoDirsProp, ",");
					while (tokenizer.hasMoreTokens()) {
							String token = tokenizer.nextToken();						
							dirList.add(token.trim());
					}					
					
					// Parameter names come in no set order, so directories checked together may be
					// appended in any order.
					Enumeration dirEnum = request.getParameterNames();
					boolean isFirst = true;
					
					// isFirst decides whether ", " goes before the first new entry. A stored value
					// longer than 2 characters after trimming counts as already holding a
					// directory. Example: stored C:\a plus a checked D:\b gives "C:\a, D:\b",
					// while an empty value plus D:\b gives "D:\b".
					if (videoDirsProp != null && videoDirsProp.trim().length() > 2) {
							isFirst = false;						
					}
					
					while (dirEnum.hasMoreElements()) {
						String paramName = (String)dirEnum.nextElement();
						if (paramName.startsWith("directory")) {
								String value = request.getParameter(paramName);
								
								// An exact match against the trimmed entries stored before this
								// request is skipped, and an error is shown; the other checked
								// directories are still added.
								if (dirList.contains(value)) {
										request.setAttribute("error", "One or more directories not added because it was already selected.");
										continue;
								}
								
								if (isFirst) {
										isFirst = false;
								} else {
										videoDirsProp+=", ";
								}
								videoDirsProp+=value;							
						}
				}
				props.setProperty("file.directories", videoDirsProp);
					
					renderConfigVideoDirs(request, response);
					
			}				
			
			if (request.getPathInfo().equals("/AddProcessExtension")) {															
				
					String newExt = request.getParameter("ext");
					
					// Blank input is ignored. A missing leading dot is added, so mpg is stored as
					// .mpg.
					if (!newExt.trim().equals("")) {							
				
							if (!newExt.trim().startsWith(".")) {
									newExt = "."+newExt;
							}
					
							String extProp = props.getProperty("process.file.extensions");
							String comma="";
							// The separator is added only when something is already stored, so the
							// first extension has no leading comma.
							if (extProp.trim().length() > 0) {
									comma=", ";
							}
							extProp += comma+newExt;
							props.setProperty("process.file.extensions", extProp);
							System.out.println("extension added");
					}
	
					renderConfigFileExtensions(request, response);
					
			}		
			
			if (request.getPathInfo().equals("/AddCleanupExtension")) {															
			
					String newExt = request.getParameter("ext");

					if (!newExt.trim().equals("")) {							

							if (!newExt.trim().startsWith(".")) {
									newExt = "."+newExt;
							}

							String extProp = props.getProperty("cleanup.file.extensions");
							String comma="";
							if (extProp.trim().length() > 0) {
									comma=", ";
							}
							
							extProp += comma+newExt;
							props.setProperty("cleanup.file.extensions", extProp);
							System.out.println("extension added");
					}					
					
					renderConfigCleanupExtensions(request, response);
					
			}
			if (request.getPathInfo().equals("/AddComskipParam")) {
					
					String newParam = request.getParameter("param");

					// Parameters skip the dot rule. They are joined with ", " and split back on
					// commas when shown.
					if (!newParam.trim().equals("")) {							

							String params = props.getProperty("comskip.parameters");
							String comma="";
							if (params.trim().length() > 0) {
									comma=", ";
							}
							
							params += comma+newParam;							
							props.setProperty("comskip.parameters", params);
							System.out.println("parameter added");
					}										
					
					renderConfigComskipLocation(request, response);
					
			}
			
			if (request.getPathInfo().equals("/AddRelatedFileExtension")) {															
				
					String newExt = request.getParameter("ext");

					if (!newExt.trim().equals("")) {							

							if (!newExt.trim().startsWith(".")) {
									newExt = "."+newExt;
							}

							String extProp = props.getProperty("related.file.extensions");
							String comma="";
							if (extProp.trim().length() > 0) {
									comma=", ";
							}
							
							extProp += comma+newExt;
							props.setProperty("related.file.extensions", extProp);
							System.out.println("extension added");
					}					
					
					renderConfigCleanupExtensions(request, response);
					
			}
			
			
			if (request.getPathInfo().equals("/SetComskipLocation")) {															
				
					// Reads the hidden field filled by the page script. Only a path that exists is
					// stored, and it is stored as an absolute path.
					String comskipLoc = request.getParameter("realComskipLoc");
					File tempFile = new File(comskipLoc);										
					if (tempFile.exists()) {
							props.setProperty("comskip.location", tempFile.getAbsolutePath());
							System.out.println("comskip location set");
					} else {
							request.setAttribute("error", "Invalid Comskip File");							
							System.out.println("invalid comskip file");
					}					
					
					renderConfigComskipLocation(request, response);
					
			}			

			if (request.getPathInfo().equals("/SetConfigLocation")) {															
				
					String configLoc = request.getParameter("realConfigLoc");
					File tempFile = new File(configLoc);										
					if (tempFile.exists()) {
							props.setProperty("comskip.config", tempFile.getAbsolutePath());
							System.out.println("comskip config location set");
					} else {
							request.setAttribute("error", "Invalid Comskip Config File");														
							System.out.println("invalid comskip config file");
					}					
					
					renderConfigConfigLocation(request, response);
					
			}

			if (request.getPathInfo().equals("/SetCheckTime")) {															
				
					String checkTime = request.getParameter("checkTime");
					// An unchecked checkbox sends no parameter, so null becomes "no". The flag is
					// set before the number is checked, so it is kept even when the number is
					// rejected.
					String continuous = request.getParameter("continuous");
					try {
														
							System.out.println(continuous);
							
							if (continuous != null && continuous.equals("true")) {
									props.setProperty("execute.during.record", "yes");
							} else {
									props.setProperty("execute.during.record", "no");
							}
							
							// An empty box leaves the stored interval unchanged. parseInt only
							// validates: "15" is stored as "15", while "abc" throws and the catch
							// sets the error.
							if (checkTime != null && checkTime.trim().length() > 0) {
									// validates the value is a number
									Integer.parseInt(checkTime.trim());
									props.setProperty("time.between.checks", checkTime.trim());
									System.out.println("CheckTime set");
							}
					
					} catch (Exception e) {
							request.setAttribute("error", "Invalid number.  Please enter a number.");
					}

					renderConfigCheckTime(request, response);
			}
			
			// Rebuilds both lists from the time_N radios, so each submission replaces the earlier
			// choices. Hours set to "on" appear in neither list. Example: time_3=off, time_4=slow
			// and time_5=off give exclude.hours "3, 5" and slow.hours "4", in the order
			// getParameterNames returns.
			if (request.getPathInfo().equals("/SetExcludeHours")) {											
					
					String excludeHours = "";
					String slowHours = "";
				
					Enumeration timeEnum = request.getParameterNames();
					boolean isFirstExclude = true;
					boolean isFirstSlow = true;
					while (timeEnum.hasMoreElements()) {
						String paramName = (String)timeEnum.nextElement();						
						if (paramName.startsWith("time_")) {
								// The hour is the text after the underscore, so time_13 yields 13.
								String hour = paramName.substring(paramName.indexOf("_")+1, paramName.length());								
								String value = request.getParameter(paramName);								
								
								//add to the normal 'off-time' hours
								if (value.equals("off")) {								
										if (isFirstExclude) {
												isFirstExclude = false;
										} else {
												excludeHours+=", ";
										}
										excludeHours+=hour;

								//add to the 'run during off-hours, but slow' hours
								} else if (value.equals("slow")) {
										if (isFirstSlow) {
												isFirstSlow = false;
										} else {
												slowHours+=", ";
										}
										slowHours+=hour;									
								}
						}
					}
					props.setProperty("exclude.hours", excludeHours);					
					props.setProperty("slow.hours", slowHours);
					System.out.println("Exclude hours set");					
					
						
					renderConfigExcludeHours(request, response);
			}					
					
			
			
		}				


		/**
		 * Opens every page, and printFooterHtml closes it; each render calls both around its own
		 * body.
		 */
		private void printHeaderHtml(PrintWriter writer) {
			writer.println("<html>");
			writer.println("<title>Comskip Monitor Admin</title>");
			writer.println("<body>");	
						
			printTopPage(writer);
		}
		
		private void printFooterHtml(PrintWriter writer) {
		
			renderBottomNavOptions(writer);
			
			writer.println("</body>");
			writer.println("</html>");



		}				
		
		/**
		 * The local props hides the field of the same name. Returns what was loaded, or an empty
		 * Properties after logging when the file is missing or unreadable.
		 */
		private Properties loadProperties(String filename) {
			Properties props = new Properties();
			
			
			try {
				File propFile = new File(filename);
				InputStream inStream = new FileInputStream(propFile);
				
				props.load(inStream);
				inStream.close();

				return props;
			} catch (FileNotFoundException e) {

				System.out.println("Unable to load "+filename+" file, please ensure this file" +
								"exists");

			} catch (IOException e) {
				System.out.println("Unable to read "+filename+" file.");
			}
			return props;
		}	
		
		/**
		 * Writes one raw key=value line per entry without escaping, so backslashes in values such
		 * as the java.exe path go out unchanged. Errors are only logged, and the caller is not
		 * told.
		 */
		private void savePropertiesViaWriter(Properties props, String filename) {
			

			try { 
			    PrintWriter out = new PrintWriter(new FileWriter(filename)); 
	
			    Enumeration keyEnum = props.keys(); 
			    while (keyEnum.hasMoreElements()) { 
						String key = (String)keyEnum.nextElement(); 
						String val = props.getProperty(key); 
	
						out.println(key+"="+val); 
			    } 
			    out.flush(); 
			    out.close(); 
	
			} catch (FileNotFoundException e) { 
					System.out.println("Unable to save "+filename+" file."); 
	
			} catch (IOException e) { 
					System.out.println("Unable to save "+filename+" file."); 
			} 
		
		}		
	
	
		/**
		 * Uses Properties.store, which escapes characters such as backslashes and writes the
		 * filename as a header comment. Returns true only when writing and closing succeed, which
		 * /finish uses to choose between the error page and finishing.
		 */
		private boolean saveProperties(Properties props, String filename) {
			
			try {
				File propFile = new File(filename);
				OutputStream outStream = new FileOutputStream(propFile);
				
				props.store(outStream, filename);
				outStream.close();
				return true;
			} catch (FileNotFoundException e) {
				System.out.println("Unable to save "+filename+" file.");

			} catch (IOException e) {
				System.out.println("Unable to save csm.properties file.");
			}
			return false;
		}	
		
		/**
		 * Hands the file's absolute path to the Windows start command through cmd.exe and waits
		 * for that command to return. Any IOException or interrupt is ignored.
		 */
		private void alert(String messageFile) {
			
				Runtime runtime = Runtime.getRuntime();
				File messagePage = new File(messageFile);
				
				String [] cmd = new String[4];
				cmd[0] = "cmd.exe";
				cmd[1] = "/C";
				cmd[2] = "start";
				cmd[3] = messagePage.getAbsolutePath();				
				
				try {
					Process process = runtime.exec(cmd);
					process.waitFor();
				} catch (IOException e) {
				} catch (InterruptedException e) {
				}
						
		
		}

		/**
		 * Links to every page plus Finish. printFooterHtml appends them to each page, so any step
		 * can be reached from any other.
		 */
		private void renderBottomNavOptions(PrintWriter writer) {			
		
 		writer.println("<hr/>");
 		writer.println("<a href=\"finish\"><strong>Finish Configuration</strong></a><br/>");
 		writer.println("<a href=\"configVideoDirs\">Configure Video Directories</a><br/>");
 		writer.println("<a href=\"configFileExtensions\">Configure File Extensions</a><br/>");
 		writer.println("<a href=\"configCleanupExtensions\">Configure Cleanup Extensions</a><br/>");
 		writer.println("<a href=\"configComskipLocation\">Configure Comskip Location</a><br/>");
 		writer.println("<a href=\"configComskipConfigLocation\">Configure Comskip Config Location</a><br/>");
 		writer.println("<a href=\"configCheckTime\">Configure Time Between Checks</a><br/>");
 		writer.println("<a href=\"configExcludeHours\">Configure Exclusion Hours</a><br/>");
		
		}		
	
}
