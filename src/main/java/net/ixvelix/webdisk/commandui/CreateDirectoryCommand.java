package net.ixvelix.webdisk.commandui;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.UnsupportedEncodingException;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.client.DavCommand;
import net.ixvelix.webdisk.client.DavResult;
import net.ixvelix.webdisk.agent.MkcolTask;
import net.ixvelix.webdisk.listener.Callback;
import net.ixvelix.webdisk.listener.EventSink;
import net.ixvelix.webdisk.utils.EncodingUtils;
import net.ixvelix.webdisk.utils.StringUtil;

/**
 * This command wraps an Mkcol command to generate a error or result
 * callback. This class shows a dialog box on progress to show the
 * task progress.
 * 
 */
public class CreateDirectoryCommand extends DavCommand implements Callback {

	private ProgressDialog progressDialog = null;
	private EventSink listener = null;
	private String currentPath = "";
	private String commandName = "";

    /**
     * Default constructor
     * @param listener EventSink to handle errors and result callback.
     */
	public CreateDirectoryCommand( Context ctx, EventSink listener)
	{
		this.listener = listener;
		this.progressDialog = new ProgressDialog( ctx );
	}
	
	/**
	 * Callback method invoked in the event of an error or status notification
	 * 
	 * @param code Status code 
	 * @param message String message 
	 */
	@Override
	public void onProgress( int code, String message  )
	{
		// stop dialog animation
		this.progressDialog.dismiss();
		
	    // Only an empty message is replaced. A non-empty message from the task passes through
	    // unchanged, and a code not listed below keeps the empty string.
	    if ( message.length() == 0 )
	    {
	        switch ( code ) {
	        	case 401:
					message = "Access denied!";
	        		break;
					
                case 403:
                    message = "The server does not allow folders to be created at the specified location," +
                    		  " or the parent folder of the specified request URI exists but cannot accept members.";
                    break;
                    
                case 405:
                    message = "The folder already exists!";
                    break;	        	
                    
                case 409:
                    message =  "The folder cannot be created until the parent folders are created!";
                    break;

                case 415:
                    message =  "The request type of the body is not supported by the server.";
                    break;
                    
                case 507:
                    message =  "Not enough storage to create folder!";
                    break;
	        }
	    }
		
		// Pass along the error.
		this.listener.onError( this.commandName, 
				   code, 
				   message);
	}

	/**
     * Sends back notification of success.
     */	
	public void notifySuccess( Integer code )
	{		
		// stop dialog animation
		this.progressDialog.dismiss();
		
		// Pass along results
		this.listener.onSuccess( this.commandName, code );
	}

	/**
	 * Callback method invoked in the event of success
	 * 
	 * @param result Integer result of the task 
	 */
	@Override
	public void onResult( Object result ) {
		
		// The task's result must be an Integer; any other type throws ClassCastException here.
		notifySuccess( (Integer) result );		
	}

	/**
	 * Sequence of actions to create a new folder 
	 * 
	 * @param command Command type to execute 
	 * @param context Arguments used when constructing the command 
	 */
	@Override
	public void execute( String command, DavResult context) 
	{
        // Any other identifier goes to the else branch, which reports an unknown error without
        // showing the dialog.
        if (command == "kDAVCreateDirectoryCommand") 
        {
	    	this.commandName = command;
			
			// Show the progress dialog
			this.progressDialog.setMessage( this.progressDialog.getContext().getString(R.string.msg_please_wait) );
			this.progressDialog.show();
			
		    /*
	         * When an MkcolTask finishes, it will notify our onResult() method.
             */		                
            MkcolTask mkcolTask = new MkcolTask(this);
            mkcolTask.setHttpClient(this.getHttpClient());
			
            // The owner field carries the new folder name. A value starting with "http://" or
            // "https://" is used as a full URL. Otherwise it is joined to the parent path with
            // exactly one slash: "/docs" or "/docs/" plus "new" both give "/docs/new".
            String path = context.getOwner();
            if ( !path.startsWith( "http://" ) && !path.startsWith( "https://" ))
            {
            	if ( context.getPath().endsWith("/") )
            		path = context.getPath() + path;
            	else
            		path = context.getPath() + "/" + path;
            }
            
            // Decoding before encoding means input that is already escaped and input that is not
            // are encoded the same way.
            try
            {
            	// Safe encode the url
            	path = EncodingUtils.encode(StringUtil.urlDecode(path), 
      			   "utf-8", EncodingUtils.PATH_SAFE_CHARS, false);

            	// currentPath keeps the parent directory, not the folder being created.
            	this.currentPath = context.getPath();
            	mkcolTask.execute( new String[] { path } );
            
            } catch (UnsupportedEncodingException e) {
            	this.onProgress( 0, e.getLocalizedMessage() );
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
	 * Callback method invoked during create an error event occurs.
	 * This implementation does nothing
	 * 
	 * @param message String message 
	 */
	@Override
	public void onError( String message  )
	{
		// Ignored
	}	

}
