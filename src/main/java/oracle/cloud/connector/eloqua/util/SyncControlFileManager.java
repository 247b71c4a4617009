package oracle.cloud.connector.eloqua.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class SyncControlFileManager {
	
	
	/**
	 * These values are captured once, when the class loads.
	 */
	private static String userDirPath = System.getProperty("user.dir") + 
			System.getProperty("file.separator");
	
	private File file = null;
	
	private String associatedURI = null;

	private String associatedFlow = null;
	
	
	public SyncControlFileManager(String uniqueFlowId, String associatedURI)
	{
		this.associatedURI = associatedURI;
		this.associatedFlow = uniqueFlowId;
		
		// The control file is named after the part of the URI that follows the Bulk API version
		String fileName= associatedURI.replaceAll("/","");
		// Slashes are removed, then the string is split on "Bulk" plus a version.
		// "/API/Bulk/2.0/contacts/imports/9" gives "contactsimports9". With no match, or nothing
		// after the version, index 1 throws.
		String[] splitString = fileName.split("Bulk\\d+(\\.\\d+)?");
		
		String dirPath = userDirPath + "eloquaTemp" + System.getProperty(
				 "file.separator") + uniqueFlowId;
		
		File dir = new File(dirPath);
		
		if (!dir.exists()) {
			dir.mkdirs();
		}
			
		file = new File(dirPath + System.getProperty("file.separator") + splitString[1] + ".txt");
		
	}
	
	public synchronized boolean createControlFileIfNotExists() throws IOException
	{
			
			// createNewFile is atomic, so only the caller that creates the file writes the URI as
			// its only content.
			if (file.createNewFile())
			{
				
				BufferedWriter writer = null;
				
				try {
					writer = new BufferedWriter(new OutputStreamWriter(
							new FileOutputStream(file),"UTF-8"));
					
					writer.write(associatedURI);
					
				} finally {
				
					if (writer != null) {
						try {
							writer.flush();
						} finally {
							writer.close();
						}
					}
				
				}
				return true;
			}
					
		return false;
		
	}
	
	public synchronized String deleteControlFileIfExists() throws Exception
	{
		if (file.exists()) {
			file.delete();
		}
		
		// After deleting, this returns and removes the URI from another control file still in the
		// flow directory.
		return getAnyPendingImportId();
		
	}
	
	/**
	 * This is not synchronized. The file read is whichever listFiles returns first, and that order
	 * is not fixed. The method returns null when the directory is missing or empty.
	 */
	public String getAnyPendingImportId() throws Exception
	{
		
		//Get the path to the flow directory
		String dirPath = userDirPath + "eloquaTemp"+ System.getProperty(
				"file.separator") + associatedFlow;

		//Create a file reference using the path
		File dir = new File(dirPath);

		String returnString = null;

		//Verify if the flow folder itself exists. If not then there are no pending
		//imports
		if (dir.exists())
		{
			//Get the list of files if any
			File fileList[] = dir.listFiles();
			
			//Verify if the list is empty. If not then read the first line of the
			//first file in the list
			if (fileList != null && fileList.length > 0)
			{
				BufferedReader br = null;

				try{

					br = new BufferedReader(new InputStreamReader(
							new FileInputStream(fileList[0]),"UTF-8"));
					
					returnString = br.readLine();

				} finally {
					
					if (br != null) {
						br.close();
					}
				}
				
				//Finally delete the file
				fileList[0].delete();
			}

		}
		
		
		
		
		return returnString;
		
	}

	 
	
}
