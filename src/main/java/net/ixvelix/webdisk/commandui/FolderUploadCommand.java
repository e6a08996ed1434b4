package net.ixvelix.webdisk.commandui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.client.DavCommand;
import net.ixvelix.webdisk.client.DavResult;
import net.ixvelix.webdisk.agent.MkcolTask;
import net.ixvelix.webdisk.agent.UploadFileAgent;
import net.ixvelix.webdisk.listener.Callback;
import net.ixvelix.webdisk.listener.EventSink;
import net.ixvelix.webdisk.utils.EncodingUtils;
import net.ixvelix.webdisk.utils.StringUtil;

/**
 * This command wraps an Upload command to generate a error or result
 * callback. This class shows a dialog box with a progress bar to indicate
 * upload status.
 */
public class FolderUploadCommand extends DavCommand implements Callback {	
	/**
	 * progressDialog, fileUploadTask and pendingFiles are package-private for UploadCancelListener
	 * and UploadProgressHandler.
	 */
	ProgressDialog progressDialog = null;
	private EventSink listener = null;
	private String currentLocalPath = "";
	private String commandName = "";
	private Handler progressHandler = null;
	UploadFileAgent fileUploadTask = null;
	private MkcolTask folderTask = null;
	/**
	 * pendingFiles is the payload list itself, consumed from the front. Entries are local paths to
	 * both folders and files.
	 */
	ArrayList pendingFiles = null;
	private int uploadCount = 0; 
	/**
	 * remoteRoot comes from the content type field of the DavResult.
	 */
	private String remoteRoot = null;
	/**
	 * localRoot is set once, from the first queued item, and every later item is made relative to
	 * it.
	 */
	private String localRoot = null;
	private Context context = null;
	
    /**
     * Default constructor
     * @param listener EventSink to handle errors and result callback.
     */
	public FolderUploadCommand( Context ctx, EventSink listener)
	{
		this.listener = listener;
		this.context = ctx;
		this.progressDialog = new ProgressDialog( ctx );
		
		// Show our modal dialog
		this.progressDialog.setMessage( ctx.getString(R.string.msg_uploading) );
		this.progressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
		this.progressDialog.setCancelable( false );
		this.progressDialog.setButton( DialogInterface.BUTTON_POSITIVE, 
				                       ctx.getString(R.string.button_cancel), 
				                       new UploadCancelListener(this) );
		
		this.progressHandler = new UploadProgressHandler( this );
	}
	
	/**
	 * Upload the next file in the queue
	 */
	private void uploadNextFile()
	{
	    // Items are processed one at a time; the next starts only from onItemUploaded.
	    if ( this.pendingFiles != null && this.pendingFiles.size() > 0 )
	    {
	        // Get the first item off the array
		    String fileName = (String) this.pendingFiles.get( 0 );

			// Pop it from the pending array
		    this.pendingFiles.remove( 0 );
		    	
		    if ( this.localRoot == null )
		    {
		    	this.localRoot = StringUtil.getParentPath( fileName );
		    }
			    
		    // Drop the last task
		    if ( this.fileUploadTask != null )
		    {
		    	fileUploadTask = null;
		    }
		    
		    // Drop the last task
		    if ( this.folderTask != null )
		    {
		    	this.folderTask = null;
		    }	            
		    		    
			// Reset the progress bar
	        this.progressDialog.setProgress(0);
	        
			// Resolve the base name of this file
	        String remotePath = StringUtil.getBaseName(fileName);
	        File file = new File( fileName );
	        // A folder becomes an MKCOL request. The payload must list a folder before anything
	        // inside it; otherwise the server answers 409, which onProgress maps to a message.
	        if ( file.isDirectory() )
	        { 		      

	        	/*
	         	 * When the MkcolTask finishes, it will notify our onResult() method.
	         	 */		            	
	     	    this.folderTask = new MkcolTask(this);
	     	    this.folderTask.setHttpClient( this.getHttpClient() );
		        
		        // replaceFirst takes localRoot quoted, so literally, and removes its first
		        // occurrence, leaving the path below the local root.
		        String relative = fileName.replaceFirst( Pattern.quote( this.localRoot ), "" );
		        // At this point remotePath is still the base name, so the "http" check applies
		        // only to that name.
		        if ( !remotePath.startsWith( "http://" ) && !remotePath.startsWith( "https://" ) )
				{
					if ( this.remoteRoot.endsWith("/") )
						remotePath = this.remoteRoot + relative;
					else
						remotePath = this.remoteRoot + "/" + relative;
				}		        
	        }
	        else
	        {
	        	/*
	         	 * When a FileUploadTask finishes, it will notify our onResult() method.
	         	 */		            	
	     	    this.fileUploadTask = new UploadFileAgent(this, this.progressHandler);
	     	    this.fileUploadTask.setHttpClient( this.getHttpClient() );	     	   	        	
			        	
		        String relative = fileName.replaceFirst( Pattern.quote( this.localRoot ), "" );
		        // A file is always placed under remoteRoot, joined with one slash unless
		        // remoteRoot already ends in one.
		        if ( this.remoteRoot.endsWith("/") )
					remotePath = this.remoteRoot + relative;
				else
					remotePath = this.remoteRoot + "/" + relative;	        
	        }
			
		    // Resolve the base file name from the remote path
			String baseName = StringUtil.getBaseName( remotePath );
		
			// Update our status dialog box
			this.progressDialog.setMessage( this.progressDialog.getContext().getString(R.string.msg_uploading) + 
					                        "\n" + baseName );
	        
			String localPath = fileName;
			// The trailing slash is stripped only from the local path handed to the upload agent.
			if ( fileName.endsWith("/") )
			{
				localPath = fileName.substring( 0, fileName.length() -1 );
			}
			
		    // starts the asynchronous task			
			try 
			{    
			    // Safe-encode the file path
		        remotePath = EncodingUtils.encode(StringUtil.urlDecode(remotePath), 
		   			   "utf-8", EncodingUtils.ROOT_SAFE_CHARS, false);					
					
		        // the current upload
				this.currentLocalPath = fileName;
				
				// upload the file
				if ( file.isDirectory() )
				{
				    // Create the folder with the remote path
				    this.folderTask.execute( new String[] { remotePath } );				    
				}
				else
				{
					// upload the file
					this.fileUploadTask.execute( new String[] { localPath, remotePath } );
				}
				
			} catch (UnsupportedEncodingException e) {
				this.onProgress( 0, e.getLocalizedMessage() );
			}
	    }
	}	
	
	/**
	 * Callback method invoked in the event of an error or status notification
	 * 
	 * @param code Status code 
	 * @param message String message 
	 */
	@Override
	public void onProgress( int code, 
                          String message  ) 
	{	    	   
		// stop dialog animation
		this.progressDialog.dismiss();
		
		// A null message is replaced by the generic upload error. An empty message gets the text
		// for its code, and codes not listed keep the empty string.
		if ( message != null )  
		{
			if ( message.length() == 0 )
			{
				switch( code )
				{
			        // 201 and 204 still go to listener.onError, carrying the success text.
			        case 201:
		            case 204:
		            		message = this.context.getString(R.string.msg_success_rename_file);
		            	break;
		                  
					case 403:
		            	message = "The source URI and the destination URI are the same.";
						break;
						
		            case 409:
		            	message = "A resource cannot be created at the destination URI until one or more intermediate collections are created.";
		            	break;
		                
		            case 412:
		            	message = "Either the Overwrite header is "
		                + "\"F\" and the state of the destination resource is not null, or "
		                + "the method was used in a Depth: 0 transaction.";
		            	break;                

		            case 423:
		            	message = "The destination resource is locked.";
		            	break;	    					
		    			
		            case 502:
		            	message = "The destination URI is located on a different server, "
		                + "which refuses to accept the resource.";
		            	break;
				}
			}
		}	        	    
		else
		{
			message = this.context.getString(R.string.msg_error_unknown_upload_file);
		}
		
		// Notify the UI
		this.listener.onError( this.commandName, 
							   code, 
							   message);
	 }

	/**
	 * Callback method invoked in the event of success, this
	 * class will complete the upload process and kick off the
	 * next upload in the queue
	 * 
	 * @param count Integer result of the task
	 */	
	public void onItemUploaded( Integer count )
	{
		// onSuccess fires only after the last item and carries that last task's count.
		if ( this.pendingFiles.size() > 0 )
		{
			this.uploadNextFile();
		}
		else
		{
			// stop dialog animation
			this.progressDialog.dismiss();
			
			// Notify the UI
		    this.listener.onSuccess( this.commandName, count );
		}   	
	}

	/**
	 * Callback method invoked in the event of success
	 * 
	 * @param result Integer result of the task
	 */
	@Override
	public void onResult( Object result ) 
	{	
		// The task's result must be an Integer; any other type throws ClassCastException here.
		this.onItemUploaded( (Integer) result );			
	}

	/**
	 * Sequence of actions to perform a file upload
	 * 
	 * @param command Command type to execute 
	 * @param context Arguments used when constructing the command 
	 */
	@Override
	public void execute( String command, DavResult context) 
	{
        if (command == "kDAVFolderUploadResourceCommand") 
        {
	    	this.commandName = command;
			
			// Show the progress dialog
			this.progressDialog.show();
			
			// The payload list is used directly, so the caller's list is emptied as uploads
			// proceed.
			this.pendingFiles = (ArrayList) context.getPayload();
			// A null payload starts no upload.
			if ( this.pendingFiles != null )
			{
				this.remoteRoot = context.getContentType();
				if ( this.pendingFiles.isEmpty() )
					this.onItemUploaded( 0 );
				else
					this.uploadNextFile();
			}
        }        
        else
        {
        	// The command identifier is not recognized.
    		this.listener.onError( command, 
    				   0, this.progressDialog.getContext().getString(R.string.msg_unknown_error));
        }            		
	}
	
	/**
	 * Callback method invoked in the event of an error or status notification
	 * 
	 * @param message String message 
	 */
	@Override
	public void onError( String message  )
	{
		// Ignored
	}	
}
