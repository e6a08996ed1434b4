package net.ixvelix.webdisk.commandui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.client.DavCommand;
import net.ixvelix.webdisk.client.DavResult;
import net.ixvelix.webdisk.agent.DirectoryListTask;
import net.ixvelix.webdisk.listener.Callback;
import net.ixvelix.webdisk.listener.EventSink;
import net.ixvelix.webdisk.models.FSItem;
import net.ixvelix.webdisk.utils.EncodingUtils;
import net.ixvelix.webdisk.utils.StringUtil;

/**
 * This command wraps a list command to generate an error or result callback. 
 * This class shows a dialog box and will return a collection containing all the
 * resources found beneath the initial directory. The class starts by sniffing
 * the path for directories and reports back FSItem for the hierarchy
 */
public class DirectoryTreeCommand extends DavCommand implements Callback 
{
	private static final String logTag = "DAVStackDirectoryListCommand";
	/**
	 * progressDialog, listTask and cancelled are package-private so TreeCancelListener can reach
	 * them.
	 */
	ProgressDialog progressDialog = null;	
	private EventSink listener = null;
	private String currentPath = "";
	private String rootPath = "";
	private String commandName = "";
	DirectoryListTask listTask = null;
	/**
	 * pendingPaths is a first-in, first-out queue of directories still to list. results collects
	 * the items from every listing.
	 */
	private ArrayList pendingPaths = null;
	private ArrayList results = null;
	boolean cancelled = false;
	private boolean filesOnly = false;
	private Handler handler = null;

	/**
	 * The dialog is built here but shown only in execute.
	 */
	public DirectoryTreeCommand( Context ctx, EventSink listener )
	{
		this.listener = listener;
		this.progressDialog = new ProgressDialog( ctx );
		
		// prevent screen sleep
		this.progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Show our modal dialog
		this.progressDialog.setMessage( this.progressDialog.getContext().getString(R.string.msg_please_wait) );
		// The back key cannot close the dialog; only the Cancel button, handled by
		// TreeCancelListener, stops the walk.
		this.progressDialog.setCancelable( false );
		this.progressDialog.setButton( DialogInterface.BUTTON_POSITIVE, 
				                       ctx.getString(R.string.button_cancel), 
				                       new TreeCancelListener(this) );
		
	}

	/**
	 * List the next directory in the queue
	 */	
	private void listNextPath()
	{
		// Each call lists exactly one directory. The walk goes on when onListingReceived calls
		// back here, so directories are visited breadth-first.
		if ( this.pendingPaths != null && this.pendingPaths.size() > 0 )
		{
			this.listTask = new DirectoryListTask(this);
			this.listTask.setHttpClient( this.getHttpClient() );
			// With the depth header off and depth "1", each request returns only direct children.
			// The recursion comes from queueing subdirectories.
			this.listTask.setUseDepth(false);
			// In filesOnly mode every level parses details, matching the first request made in
			// execute.
			this.listTask.setParseDetails( this.filesOnly );
			this.listTask.setDepth("1");

			// Get the first item off the array
			String path = (String) this.pendingPaths.get( 0 );
			
			// Pop it from the pending array
			this.pendingPaths.remove( 0 );
			
	    	String error = this.progressDialog.getContext().getString(R.string.msg_unknown_error);
	    	boolean bError = false;
	    	
			try 
			{            	
			  // Safe encode the path
			  path = StringUtil.urlDecode(path);
			  // The trailing slash keeps currentPath in the slash-terminated form that
			  // onListingReceived compares against each item's URI.
			  if ( !path.endsWith("/" ) )
			  {
				 path += "/";
			  }			  
			  
              String encodedPath = EncodingUtils.encode(path, "utf-8", EncodingUtils.PATH_SAFE_CHARS, false);           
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
	}

	/**
	 * Send back the results to the UI
	 */	
	private void deliverResults()
	{
		// Dismiss our modal dialog box
		if ( this.progressDialog != null )
		{
			this.progressDialog.dismiss();
		}
		
		// results is null only when execute never reached the step that creates the lists.
		if ( this.results != null )
		{
		    // Add our root into the collection at the first position
	    	FSItem rootItem = new FSItem();
	    	// The root entry has an empty name and the decoded, slash-terminated start path. It
	    	// goes in at index 0 so it comes before every listed item.
	    	rootItem.setName("");
	    	rootItem.setDavUri(this.rootPath);
	    	rootItem.setFileType("NSFileTypeDirectory");
	    	this.results.add( 0, rootItem );			
		}
    	
		// Notify the UI 
        this.listener.onSuccess( this.commandName, this.results );
	}

	/**
	 * Callback method invoked in the event of an error or status notification
	 * 
	 * @param code Status code 
	 * @param message String message 
	 */	
	@Override
	public void onProgress( int code, String message )
	{
		// A failed listing ends the walk; after Cancel nothing more is reported.
		if ( !this.cancelled )
		{
			this.progressDialog.dismiss();
			this.listener.onError( this.commandName, code, message );
		}
	}
	
	/**
	 * Callback method invoked in case of success
	 * 
	 * @param result ArrayList of FSItems
	 */	
	@Override
	public void onResult( Object result )
	{
		// Start processing the returned collection
		this.onListingReceived( (ArrayList) result );
	}

	/**
	 * Begin the actual recursive listing
	 * 
	 * @param command String command identifier
	 * @param context DavResult describing the properties 
	 */	
	@Override
	public void execute( String command, DavResult context)
	{
        // commandName is set before anything else, because every later callback reports under it.
        if (command == "kDAVDirectoryTreeCommand")
        { 
        	this.commandName = command;
        	
        	// Show the modal dialog box
    		this.progressDialog.setMessage( this.progressDialog.getContext().getString(R.string.msg_please_wait) );
    		this.progressDialog.show();    		
    		
    		// Create our storage arrays
    		this.pendingPaths = new ArrayList();
    		this.results = new ArrayList();    		
      	        	
		    /*
	         * When a ListTask finishes, it will notify our onResult() method.
             */		
            this.listTask = new DirectoryListTask(this);
        	this.listTask.setHttpClient( this.getHttpClient() );
      
        	// Disable depth
        	this.listTask.setUseDepth(false);
        	
			// Check for options
			if ( context.getHeaders() != null )
			{
				// For "dirOnly" and "filesOnly" only the presence of the key counts; the value is
				// ignored.
				if ( context.getHeaders().containsKey( "dirOnly" ) )
				{
					listTask.setIncludeHidden(true);	
				}
				// In filesOnly mode, onListingReceived still queues directories but leaves them
				// out of results.
				if ( context.getHeaders().containsKey( "filesOnly" ) )
				{
					listTask.setParseDetails(true);
					this.filesOnly = true;
				}

				// Check to see if we have a depth request (we just default to 1)
				if ( context.getHeaders().containsKey( "depth" ) )
				{
				}

		        // Depth defaults to 1
		    	this.listTask.setDepth( "1" );
				
		        // check for sort order
		        if ( context.getHeaders().containsKey( "sortOrder" ) )
		        {
		            // sortOrder must hold an Integer. Only this first task gets the sort order and
		            // the hidden-item setting; tasks made in listNextPath do not set them.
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
				if ( !path.endsWith("/" ) )
				{
					path += "/";
				}
				
                String encodedPath = EncodingUtils.encode(path, "utf-8", EncodingUtils.PATH_SAFE_CHARS, false);           
                // rootPath keeps the decoded, slash-terminated start directory for the root entry
                // added in deliverResults.
                this.rootPath = path;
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
        	// The command identifier is not recognized, generate an error
    		this.listener.onError( command, 0, this.progressDialog.getContext().getString(R.string.msg_unknown_error));
        } 		
	}

	/**
	 * Process the resulting listing
	 * 
	 * @param response Array of FSItems 
	 */
	public void onListingReceived( ArrayList response )
	{		
		// A null or empty listing adds nothing, but the queue still advances below.
		if ( response != null && response.size() > 0 )
		{
			// Working on a copy lets items be removed while the original response is iterated,
			// which avoids ConcurrentModificationException.
			ArrayList results = new ArrayList();
			results.addAll( response );
			
			// iterate through the response and add directories to the stack
     	    for ( FSItem item : (ArrayList<FSItem>) response)
	        {  
	    	   // The listed directory appears in its own response. It is dropped so it is neither
	    	   // reported nor queued again; queueing it again would repeat the walk without end.
	    	   if ( item.getDavUri().equals( this.currentPath ))
	    	   {
	    		   // First return value is the actual parent, excluded
	    		   // it from the results
	    		   results.remove( item );
	    	       continue;
	    	   }
	    	   
	           if( item.isDirectory() )
	           {
				    String url = String.format( "%s", item.getDavUri() );
				    
				    // Add this path to the pending array
				    this.pendingPaths.add(url);
					
					// The directory stays queued for listing but is left out of the reported
					// items.
					if ( this.filesOnly )
					{
						// Remove the raw item from the response
						results.remove( item );
					}
	           }     		               
	        }
			
			// Add our array of retrieved data
			this.results.addAll( results );			
		}
		 
		// iterate the pending array
		if ( this.pendingPaths != null && this.pendingPaths.size() > 0 )
		{
			// The next listing's onResult comes back to this method. Results are delivered once
			// the queue is empty.
			this.listNextPath();
		}
		else
		{
		    // deliver the list
		    this.deliverResults();    
		}		
	}

	/**
	 * Callback method invoked on an error; delivers the results
	 * gathered so far.
	 * 
	 * @param challenges String message, ignored 
	 */
	@Override
	public void onError( String challenges ) 
	{	
		// Items gathered so far reach the listener as a success, without the root entry that
		// deliverResults adds.
		this.listener.onSuccess(this.commandName, this.results);
	}	
	
}
