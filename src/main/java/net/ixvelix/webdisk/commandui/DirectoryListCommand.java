package net.ixvelix.webdisk.commandui;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.client.DavCommand;
import net.ixvelix.webdisk.client.DavResult;
import net.ixvelix.webdisk.agent.DirectoryListTask;
import net.ixvelix.webdisk.listener.Callback;
import net.ixvelix.webdisk.listener.EventSink;
import net.ixvelix.webdisk.models.FSItem;
import net.ixvelix.webdisk.utils.EncodingUtils;
import net.ixvelix.webdisk.utils.Log2;
import net.ixvelix.webdisk.utils.StringUtil;

/**
 * This command wraps a list command to generate an error or result callback. 
 * This class shows a dialog box and passes along callbacks from the underlying
 * WebDAV command.
 */
public class DirectoryListCommand extends DavCommand implements Callback {
	
	private static final String logTag = "DAVDirectoryListCommand";

	private ProgressDialog progressDialog = null;
	private EventSink listener = null;
	private String currentPath = "";
	private String commandName = "";
	/**
	 * The task is kept in a field because onListingReceived reads its depth settings and redirect
	 * location after the request.
	 */
	private DirectoryListTask listTask = null;

    /**
     * Default constructor
     * @param listener EventSink to handle errors and result callback.
     */
	public DirectoryListCommand( Context ctx, EventSink listener)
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
	public void onProgress(int code, String message) 
	{
		// Any exception thrown while dismissing or notifying is swallowed.
		try
		{
			if ( this.progressDialog != null )
			{
				// stop dialog animation
				this.progressDialog.dismiss();
			}
			
			if ( this.listener != null )
			{	
				// Codes 401 and 4001 use the two-argument error callback. 4001 is reported under
				// the fixed identifier "kClientCertRequired", not under the command name.
				if ( code == 401 )
				{
				    // 401 response
					this.listener.error(this.commandName, message);
				}
				else if ( code == 4001 )
				{
					// Client certificate required
					this.listener.error("kClientCertRequired", message);
				}
				else
				{
					// Pass along the error
	    		    this.listener.onError( this.commandName, code, message );
				}
			}
		}
	    catch ( Exception ignored )
	    {
		    
	    }		
	}

	/**
	 * Callback method invoked in the event of success
	 * 
	 * @param result FSItem ArrayList 
	 */
	@Override
	public void onResult( Object result ) 
	{		
		// Process the items
		this.onListingReceived( (ArrayList) result );
	}

	/**
	 * Sequence of actions to generate the collection list
	 * 
	 * @param command Command type to execute 
	 * @param context Arguments used when constructing the command 
	 */
	@Override
	public void execute( String command, DavResult context) 
	{		         
        // One class serves both plain and tree listings; the tree identifier turns on the depth
        // header.
        if ((command == "kDAVDirectoryListCommand") || (command == "kDAVDirectoryTreeCommand")) 
        { 
        	this.commandName = command;
			
			// Show the progress dialog
			this.progressDialog.setMessage( this.progressDialog.getContext().getString(R.string.msg_please_wait) );
			this.progressDialog.show();
			
		    /*
	         * When a ListTask finishes, it will notify our onResult() method.
             */		
            this.listTask = new DirectoryListTask(this);
        	this.listTask.setHttpClient( this.getHttpClient() );
      
        	if ( this.commandName.compareTo("kDAVDirectoryTreeCommand") == 0 )
        	{
        		// Use the depth header when listing tree
        		this.listTask.setUseDepth(true);
        	}
        	
			// Check for options
			if ( context.getHeaders() != null )
			{
				// For "dirOnly" and "filesOnly" only the presence of the key counts; the value is
				// ignored.
				if ( context.getHeaders().containsKey( "dirOnly" ) )
				{
					listTask.setIncludeHidden(true);	
				}
				if ( context.getHeaders().containsKey( "filesOnly" ) )
				{
					listTask.setParseDetails(true);	
				}

				// Check to see if we have a depth request
				if ( context.getHeaders().containsKey( "depth" ) )
				{
					// The depth value must be a String. onListingReceived later compares it with
					// "1".
					this.listTask.setDepth( (String) context.getHeaders().get("depth") );
				}
				
		        // check for sort order
		        if ( context.getHeaders().containsKey( "sortOrder" ) )
		        {
		            // sortOrder must hold an Integer, or the cast throws ClassCastException.
		            this.listTask.setSortOrder( 
		             		 ((Integer)context.getHeaders().get("sortOrder")).intValue() );
		        }
			}
			else
			{
				// Default to off
				this.listTask.setIncludeHidden(false);
			}
            
            String path = context.getPath();
        	String error = this.progressDialog.getContext().getString(R.string.msg_unknown_error);
        	boolean bError = false;            
	        try 
	        {
	        	// Safe encode the path
	        	path = StringUtil.urlDecode(path);
				// currentPath is slash-terminated because it becomes the root entry's URI and is
				// compared with the base URL.
				if ( !path.endsWith("/" ) )
				{
					path += "/";
				}	        	
	        	
	            String encodedPath = EncodingUtils.encode(path, 
	 			   "utf-8", EncodingUtils.PATH_SAFE_CHARS, false);           
	            // currentPath holds the decoded path, while the request uses the encoded one.
	            this.currentPath = path;
	             
	            this.listTask.execute(new String[] { encodedPath } );
	         
	        } 
	        catch ( UnsupportedEncodingException e ) 
	        {
	        	error = e.getLocalizedMessage();
	        	bError = true;            	
	        } 
			catch ( IllegalArgumentException e ) 
			{
				// Improper URL syntax
				error = e.getLocalizedMessage();
				bError = true;
			}
		
			// Send a failure notice with the details
			if( bError )
			{   	
				// Notify the UI on the results
				this.progressDialog.dismiss();
	    		this.listener.onError( this.commandName, 0, error );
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
	 * Process the resulting FSItem collection and inject a / appropriately, this
	 * method inspects the returned collection and adds the ".." path segment
	 * 
	 * @param response Array of FSItems 
	 */
	public void onListingReceived( ArrayList response )
	{		
		try
		{		
		    // A failure while dismissing the dialog does not stop delivery of the listing.
		    if ( this.progressDialog != null )
		    {
		       this.progressDialog.dismiss();
		    }
		}
        catch ( Exception ignored )
        {
	    
        }		
			
		// A null response skips the injection below but is still passed to the listener.
		if ( response != null )
		{
			// inject a /	
			try 
			{
				// Check to see if we have a depth request
		        if ( this.listTask.isUseDepth() )
		        {
					// Add the root folder into the collection
		        	// at the first position
					FSItem rootItem = new FSItem();
					rootItem.setName("");
					rootItem.setDavUri(this.currentPath);
					rootItem.setFileType("NSFileTypeDirectory");
					
					// The root folder goes in at index 0. With depth "1", the result then keeps
					// only items that are not directories.
					response.add( 0, rootItem );	
					
					// Check for a depth of one
					if ( this.listTask.getDepth() != null && 
							this.listTask.getDepth().equals("1"))
					{
					    // Keep only the items that are not folders
						ArrayList filtered = new ArrayList();
						for( FSItem item : (ArrayList<FSItem>)response )
						{
							if ( !item.isDirectory() )
							{
								filtered.add( item );
							}
						}
						
						// Replace the response 
						response = filtered;
					}
				}
				// skip the root of the folder tree
			    else if ( this.currentPath != null && 
			    		     !this.currentPath.equals( this.getBaseUrl() ) )
			    {
			    	// Safe encode the path
			    	StringUtil.urlDecode(this.currentPath);
		            // new URI throws on a malformed string. The exception is caught below, and
		            // then no ".." entry is added.
		            String encodedUrl = EncodingUtils.encode(this.currentPath, "utf-8", EncodingUtils.ROOT_SAFE_CHARS, false);			    	
			    	URI uri = new URI( encodedUrl );
			    	String path = uri.getPath();
			    	 
			        // ".." is added only below the server root: a path of "/" or exactly the base
			        // URL gets none.
			        if ( path != null && path.compareTo("/") != 0 )
			        {
			    		Log2.debug(logTag, "Current Root = " + this.currentPath);
			    	    Log2.debug(logTag, "Absolute root= " + this.getBaseUrl());
				    	Log2.debug(logTag, "Parent folder = " + StringUtil.getParentFolder( this.currentPath ) );
				    	
			 			FSItem item = new FSItem();
			 			item.setName("..");
			 			item.setDavUri( StringUtil.getParentFolder( this.currentPath ) );
			 			item.setFileType("NSFileTypeDirectory");
				
			 			// Index 0 puts ".." at the head of the list.
			 			response.add( 0, item );			            	
			       }
			    }
			} catch (Exception e) 
			{
				// After a failure here the response is still delivered, possibly already holding
				// the root entry.
				Log2.error(logTag, "Error: " + e);
			}
		}
		 
		// Pass along the response
		if ( this.listener != null )
		{
            // See if this request was redirected
            if ( this.listTask.getRedirectLocation() != null )
            {
            	// A redirect is reported as a warning before the success, so the listener sees the
            	// new location first.
            	this.listener.warn( this.commandName, this.listTask.getRedirectLocation() );
            }
            
            // Display the content
			this.listener.onSuccess(this.commandName, response);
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
