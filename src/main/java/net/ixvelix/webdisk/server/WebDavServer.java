/*
 * Serves a folder on the device over HTTP, answering WebDAV methods (PROPFIND, LOCK, PUT, MOVE and
 * others) plus plain GET for browsers. start2 runs run() on a background thread; run accepts
 * sockets and hands each to a new ConnectionThread, and handleConnection reads one request header,
 * URL-decodes its path, dispatches on the method name to a handler, then flushes and closes the
 * connection. Handlers map request paths to files under rootDir through resolveInside, and GET and
 * HEAD also try fallbackDir. Replies are HttpCore BasicHttpResponse objects, with XML or HTML
 * bodies filled in from the format templates below. folderAliases, lockedPaths and SERVER_NAME are
 * static and so shared by every instance, and stop must only be called after start2 has created
 * serverThread.
 */
package net.ixvelix.webdisk.server;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import net.ixvelix.webdisk.models.FSItem;
import net.ixvelix.webdisk.parse.ChunkedInputStream;
import net.ixvelix.webdisk.utils.FileUtils;
import net.ixvelix.webdisk.utils.Log2;
import net.ixvelix.webdisk.utils.StringUtil;
import net.ixvelix.webdisk.utils.XmlUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.RequestLine;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains the bulk of the functionality of the WebDav protocol.
 * WebDavServer runs inside a thread on the Android device and allows for
 * connections to be made to the phone as a WebDav server.
 */
public class WebDavServer implements Runnable {

    private static final String LOG_TAG = "WebServer";

    /**
     * Not final: each constructor call overwrites it, so the version from the most recently built
     * server goes into the Server header that sendFile sends for all instances.
     */
    private static String SERVER_NAME = "WebDisk/Android/";

    /**
     * The single %s receives the concatenated RESPONSE_TEMPLATE blocks built by
     * buildPropfindResponse.
     */
    private static final String MULTISTATUS_TEMPLATE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<D:multistatus xmlns:D=\"DAV:\">\n%s\n</D:multistatus>\n";

    /**
     * Placeholders in order: href, content length (%d, so an integral value), inner XML of
     * resourcetype, ISO creation date, HTTP last-modified date. Every entry reports status 200.
     */
    private static final String RESPONSE_TEMPLATE =
            "<D:response>\n" +
                    "<D:href>%s</D:href>\n" +
                    "<D:propstat>\n" +
                    "<D:prop>\n" +
                    "<D:getcontentlength>%d</D:getcontentlength>\n" +
                    "<D:resourcetype>%s</D:resourcetype>\n" +
                    "<D:creationdate>%s</D:creationdate>\n" +
                    "<D:getlastmodified>%s</D:getlastmodified>\n" +
                    "</D:prop>\n" +
                    "<D:status>HTTP/1.1 200 OK</D:status>\n" +
                    "</D:propstat>\n" +
                    "</D:response>\n";

    /**
     * Used by sendFilePropfind for a directory asked for at depth 0. Four %s slots: href, creation
     * date, display name, last modified. The quota values are fixed at 0.
     */
    private static final String DIRECTORY_PROPFIND_TEMPLATE =
            "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n" +
                    "<D:multistatus xmlns:D=\"DAV:\">\n" +
                    "<D:response>\n" +
                    "<D:href>%s</D:href>\n" +
                    "<D:propstat>\n" +
                    "<D:prop>\n" +
                    "<D:creationdate>%s</D:creationdate>\n" +
                    "<D:displayname>%s</D:displayname>\n" +
                    "<D:getcontenttype>httpd/unix-directory</D:getcontenttype>\n" +
                    "<D:getlastmodified>%s</D:getlastmodified>\n" +
                    "<D:quota-available-bytes>0</D:quota-available-bytes>\n" +
                    "<D:quota-used-bytes>0</D:quota-used-bytes>\n" +
                    "<D:resourcetype><D:collection/></D:resourcetype>\n" +
                    "</D:prop><D:status>HTTP/1.1 200 OK</D:status>\n" +
                    "</D:propstat>\n" +
                    "</D:response>\n" + "</D:multistatus>";

    /**
     * Used by sendFilePropfind for a regular file. Slots: href, creation date, %d length, MIME
     * type, last modified. The empty resourcetype marks the resource as not a collection.
     */
    private static final String FILE_PROPFIND_TEMPLATE =
            "<?xml version=\"1.0\" encoding=\"utf-8\" ?>  \n"
                    + "             <D:multistatus xmlns:D=\"DAV:\">\n"
                    + "             <D:response>\n"
                    + "             <D:href>%s</D:href>\n"
                    + "             <D:propstat>\n"
                    + "                 <D:prop>\n"
                    + "                    <D:creationdate>%s</D:creationdate>\n"
                    + "                    <D:getcontentlength>%d</D:getcontentlength>                                  \n"
                    + "                    <D:getcontenttype>%s</D:getcontenttype>\n"
                    + "                    <D:getlastmodified>%s</D:getlastmodified>\n"
                    + "                    <D:resourcetype/>\n"
                    + "                 </D:prop>\n"
                    + "             <D:status>HTTP/1.1 200 OK</D:status>\n"
                    + "             </D:propstat>\n"
                    + "             </D:response>\n"
                    + "             </D:multistatus>";


    /**
     * Slots: two preformatted XML elements, depth, owner, token. handleLock passes locktype then
     * lockscope for an existing file, and lockscope then locktype for a missing one. The timeout
     * is fixed.
     */
    private static final String LOCK_TEMPLATE = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<prop xmlns='DAV:'>\n<lockdiscovery>\n<activelock>\n%s\n%s\n<depth>%s</depth>\n<owner>%s</owner>\n<timeout>Second-345600</timeout>\n<locktoken>\n<href>opaquelocktoken:%s</href>\n</locktoken>\n</activelock>\n</lockdiscovery>\n</prop>";

    /**
     * Slots: link target, link text, extra HTML after the link, an integer for the filesize-N CSS
     * class, the displayed size, the modified date.
     */
    private static final String HTML_ROW_TEMPLATE = "<tr><td><a href=\"%s\">%s</a>%s</td><td class=\"filesize-%d\">%s</td><td>%s</td></tr>";

    // Map of aliases for folders
    private static java.util.HashMap folderAliases = new java.util.HashMap();

    /**
     * Keys are the StringUtil.md5Hex value of a request uri, stored as their own value. Presence
     * of a key means the path is locked. It is static, so every server instance shares it, while
     * the synchronized handlers lock only on their own instance.
     */
    private static java.util.HashMap lockedPaths = new java.util.HashMap();

    /**
     * Loop flag for run(). start2 sets it and stop clears it.
     */
    private boolean running = false;
    private int port; // is assigned in the constructor

    /**
     * Served directory. setRootDir always leaves it ending in "/", and the href builders rely on
     * that when they replace it with a URL prefix.
     */
    private String rootDir = "/";

    /**
     * Second place GET and HEAD look for a file, and the folder holding the index.html page
     * template.
     */
    private String fallbackDir = "/";

    /**
     * Accept-loop thread. It stays null until start2 runs.
     */
    private Thread serverThread = null;
    /**
     * Bound in the constructor. Closing it in stop makes a blocked accept throw, so run can leave
     * its loop.
     */
    private ServerSocket serverSocket;
    private SharedPreferences preferences;

    /**
     * WebDavServer constructor.
     */
    public WebDavServer(SharedPreferences prefs, int port_number, String ver)
            throws IOException {
        port = port_number;
        // The port is bound here, so a port already in use fails the constructor with IOException.
        serverSocket = new ServerSocket(port);
        serverSocket.setReuseAddress(true);
        preferences = prefs;
        // Overwrites the shared static, affecting every instance.
        SERVER_NAME = "WebDisk/Android/" + ver;
    }

    /**
     * Opens a file from FS and reads it's content as String
     */
    private String readFileAsString(String filePath) {
        java.io.File file = new java.io.File(filePath);
        // Stays "" unless every step succeeds, so callers get an empty string instead of an
        // exception when the file is missing or unreadable.
        String result = "";
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            FileInputStream input = new FileInputStream(file);

            byte[] buffer = new byte[1024];
            int n = 0;
            // read returns -1 at end of file, and only the n bytes actually read are copied.
            while (-1 != (n = input.read(buffer))) {
                output.write(buffer, 0, n);
            }
            input.close();
            output.close();
            result = output.toString("UTF-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Resolves a request path against a base folder. Returns null when the
     * resolved file does not lie inside the base folder.
     */
    private java.io.File resolveInside(String base, String path) {
        // With an empty child name this stands for the base folder itself, used for the
        // containment check.
        java.io.File baseFile = new java.io.File(base, "");
        java.io.File file = new java.io.File(base, path);
        try {
            // Canonical paths resolve ".." and symbolic links. For example, base "/sdcard/" and
            // path "/../etc" become "/etc", which fails the check below and yields null.
            String basePath = baseFile.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The trailing separator stops a sibling from matching by prefix. Base "/sdcard/Dl"
            // must not accept "/sdcard/Dl2/x", but "/sdcard/Dl/" only accepts real children.
            String prefix = basePath.endsWith(java.io.File.separator) ? basePath
                    : basePath + java.io.File.separator;
            // The base folder itself is accepted, so a request for "/" maps to rootDir. Any
            // IOException from canonicalization also ends in null.
            if (filePath.equals(basePath) || filePath.startsWith(prefix)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a valid WebDAV response string from a list of FSItems. The rows
     * are added as response elements to DAV:multistatus section. This response is
     * sent on a PROPFIND request.
     */
    private String buildPropfindResponse(List contents, String baseUri,
            String baseDir) {
        StringBuffer output = new StringBuffer();

        // The raw List is cast to FSItem entries, as produced by listDirectory.
        for (FSItem item : (List<FSItem>) contents) {
            String full_folder_path = TextUtils.htmlEncode(item.getLocalPath().replace(rootDir, baseUri));
            if (item.isDirectory()) {
                // Directories report length 0 and a collection resourcetype.
                output.append(String.format(RESPONSE_TEMPLATE, full_folder_path, 0,
                        "<D:collection/>", item.getIsoDate(), item.getHttpDate()));
            } else {
                // getSize is truncated to long because the template's %d needs an integral value.
                output.append(String.format(RESPONSE_TEMPLATE, full_folder_path,
                        (item.getSize().longValue()), "", item.getIsoDate(),
                        item.getHttpDate()));
            }
        }

        return String.format(MULTISTATUS_TEMPLATE, output.toString());
    }

    /**
     * Builds a folder listing in HTML format, for use with Web Browsers and GET
     * method.
     * 
     * @param links      A list of files as FSItem objects.
     * @param fullUrl    Base URL that replaces the root directory in the links.
     * @param backLink   Link to the parent folder, or empty for none.
     * @param folderName Name of the folder shown on the page.
     * @return A formatted HTML page as String.
     */
    private String buildFolderListingHtml(List links, String fullUrl,
            String backLink, String folderName) {
        // The page is itself a format string with two %s slots, for the folder name and the rows,
        // so any literal percent sign in it must be written as %%. If the read fails, the empty
        // template formats to an empty page.
        String indexPage = readFileAsString(getFallbackDir() + "/index.html");
        StringBuffer output_buffer = new StringBuffer();
        int size;
        // A ".." row is added only when there is a back link. Its size class is 0 and its size
        // text "-".
        if (backLink != null && backLink.length() >= 1) {

            output_buffer.append(String.format(HTML_ROW_TEMPLATE, TextUtils.htmlEncode(backLink), "..", "", 0,
                    "-", ""));
        }

        String row;

        for (FSItem fs : (List<FSItem>) links) {

            // Links use the same rootDir-to-URL replacement as the PROPFIND hrefs.
            String full_folder_path = TextUtils.htmlEncode(fs.getLocalPath().replace(rootDir, fullUrl));
            if (fs.isDirectory()) {
                size = 0;
                String extraString = "";
                // Aliases are looked up by the bare folder name, not its path, so every folder
                // with that name gets the same label under its link.
                if (folderAliases.containsKey(fs.getName())) {
                    extraString = String.format(
                            "<br /><span class=\"folder-alias\">%s</span>",
                            folderAliases.get(fs.getName()));
                }
                row = String.format(HTML_ROW_TEMPLATE, full_folder_path,
                        TextUtils.htmlEncode(fs.getName()), extraString, size, "-", fs.getModifiedDateString());
            } else {
                // The integer size feeds the CSS class, and StringUtil.formatSize produces the
                // displayed text.
                size = fs.getSize().intValue();
                String extra_info = "";
                row = String.format(HTML_ROW_TEMPLATE, full_folder_path, TextUtils.htmlEncode(fs.getName()),
                        extra_info, size, StringUtil.formatSize(fs.getSize()),
                        fs.getModifiedDateString());

            }
            output_buffer.append(row);
        }

        return String.format(indexPage, TextUtils.htmlEncode(folderName), output_buffer.toString());
    }

    /**
     * Obtains a folder listing in the form of an array of FSItems.
     * 
     * @param folder File object of the folder to obtain a listing
     * @return List (Array) of FSItems of the files
     *         and folders comprising this folder listing.
     */
    private List listDirectory(java.io.File folder) {
        // Files and folders are collected apart so that folders can be listed first.
        List files = new ArrayList();
        List dirs = new ArrayList();
        String path_to_scan = folder.getAbsolutePath();
        java.io.File[] fileList = folder.listFiles();

        if (path_to_scan != null) {
            java.io.File dir = new java.io.File(path_to_scan);
            java.io.File[] files_and_folders = dir.listFiles();
            try {
                // If listFiles returned null, for a path that is not a readable directory, this
                // loop throws, the catch below absorbs it and the result is an empty list.
                for (java.io.File current : fileList) {
                    // Names starting with "." are left out of both listings.
                    if (!current.getName().startsWith(".")) {
                        if (current.isDirectory()) {
                            dirs.add(new FSItem(current.getName(), "NSFileTypeDirectory",
                                    current.getAbsolutePath(),
                                    new java.util.Date(current.lastModified())));
                        } else {
                            // Only regular files carry a size, stored as a double from
                            // File.length().
                            files.add(new FSItem(current.getName(), "NSFileTypeRegular",
                                    current.getAbsolutePath(),
                                    new java.util.Date(current.lastModified()),
                                    (double) current.length()));
                        }
                    }
                }
            } catch (Exception ex) {

            }
            // Each group is sorted by FSItem's own ordering.
            Collections.sort(dirs);
            Collections.sort(files);

            // The returned list is all folders followed by all files.
            dirs.addAll(files);
        }
        return dirs;
    }

    /**
     * Sends only a status line with an empty reason phrase and no body. Failures are printed, not
     * thrown.
     */
    private void sendStatus(DefaultHttpServerConnection conn, int code) {
        try {
            conn.sendResponseHeader(new BasicHttpResponse(new HttpVersion(1, 1), code, ""));
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Headers only, with no entity and no Content-Length.
     */
    private void sendNotFound(DefaultHttpServerConnection conn) {
        BasicHttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), 404,
                "NOT FOUND");
        try {
            conn.sendResponseHeader(response);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendOptions(DefaultHttpServerConnection conn,
            java.io.File localFile, String uri) {
        // Advertises the supported methods and DAV classes 1 and 2 (2 meaning LOCK/UNLOCK
        // support). Only headers are sent.
        HttpResponse response1 = new BasicHttpResponse(new HttpVersion(1, 1), 200,
                "OK");
        response1.addHeader(
                "Allow",
                "OPTIONS, LOCK, COPY, UNLOCK, PUT, MOVE, MKCOL, DELETE, GET, PROPFIND");
        response1.addHeader("DAV", "1, 2");
        response1.addHeader("MS-Author-Via", "DAV");

        try {
            conn.sendResponseHeader(response1);
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void handlePropfind(DefaultHttpServerConnection conn,
            java.io.File localFile, String uri, int depth) {
        Log2.debug(LOG_TAG, "PROPFIND request = " + localFile.getAbsolutePath());
        Log2.debug(LOG_TAG, "Depth=" + depth);
        // A plain file, or any resource at Depth 0, gets a single-resource answer from
        // sendFilePropfind.
        if (localFile != null && localFile.exists() && (depth == 0 || !localFile.isDirectory())) {
            sendFilePropfind(conn, localFile, uri);
        } else if (localFile != null && localFile.exists()
                && localFile.isDirectory()) {
            // A directory at Depth 1 or more gets a 207 listing of its immediate children. Depth
            // infinity arrives as Integer.MAX_VALUE and is answered the same way, one level deep.
            sendFolderListing(conn, localFile, uri, false, "");
        } else {
            Log2.debug(LOG_TAG, "Sending 404");
            // Reached when localFile does not exist.
            sendNotFound(conn);
        }
    }

    private void sendFolderListing(DefaultHttpServerConnection conn,
            java.io.File localFile, String uri, boolean isGet, String path) {
        Log2.debug(LOG_TAG, "Sending folder listing");
        HttpResponse response;

        try {
            // Get a list of files and folders in the requested directory
            List files_and_folders = listDirectory(localFile);
            StringEntity entity;

            // GET gets an HTML page, while PROPFIND (isGet false) gets a 207 multistatus XML body.
            if (isGet) {
                // It's a GET request
                response = new BasicHttpResponse(new HttpVersion(1, 1), 200, "OK");
                String response_string;
                String back_link = "";
                // path is the decoded request uri. StringUtil.getBaseName provides the title and
                // the part cut off for the parent link.
                String folderName = StringUtil.getBaseName(path);
                if (folderName.length() > 1) {
                    // The back link is the path up to the last occurrence of the folder name. For
                    // path "/Music/Rock" with base name "Rock", lastIndexOf gives 7 and back_link
                    // is "/Music/".
                    int nameIndex = path.lastIndexOf(folderName);
                    back_link = nameIndex >= 0 ? path.substring(0, nameIndex) : path;
                    // Collapses doubled slashes that joined paths can leave behind.
                    back_link = back_link.replaceAll("//", "/");
                }
                else {
					// Base names of length 0 or 1 get the fixed title "Downloads" and no ".." row.
					folderName = "Downloads";
                }
				

                // uri here is the baseUri from handleGet, so row links become absolute URLs.
                response_string = buildFolderListingHtml(files_and_folders, uri,
                        back_link, folderName);
                response.addHeader("Content-Type", "text/html; charset=\"utf-8\"");
                // The length is counted in UTF-8 bytes, not characters, because non-ASCII file
                // names take more than one byte each.
                response.addHeader("Content-Length", "" + response_string.getBytes("UTF-8").length);
                entity = new StringEntity(response_string, "UTF-8");
            } else {
                // It's a PROPFIND request
                response = new BasicHttpResponse(new HttpVersion(1, 1), 207,
                        "Multi Status");

                String localPath = localFile.getAbsolutePath();
                if (!localPath.endsWith("/")) {
                    localPath += "/";
                }
                localPath = localPath.replace(rootDir, uri);
                // The body lists only the children, not the requested folder itself.
                String response_string = buildPropfindResponse(files_and_folders, uri,
                        localPath);

                Log2.debug(LOG_TAG, response_string);

                response.addHeader("Content-Type",
                        "application/xml; charset=\"utf-8\"");
                response.addHeader("Content-Length",
                        "" + response_string.getBytes("UTF-8").length);
                // handleConnection closes every connection after one request anyway, and this
                // header tells the client so.
                response.addHeader("Connection", "close");
                entity = new StringEntity(response_string, "UTF-8");
            }

            // Write HTTP response and entity to socket
            response.setEntity(entity);
            // The header goes out before the entity, the order HttpCore's connection requires.
            conn.sendResponseHeader(response);
            conn.sendResponseEntity(response);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * send the contents of a file
     * 
     * @param conn        an open HTTP connection
     * @param localFile   a file path to read
     * @param sendContent include body response, false for HEAD requests.
     */
    private void sendFile(DefaultHttpServerConnection conn,
            java.io.File localFile, boolean sendContent) throws IOException {
        String contentType = "";

        HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), 200,
                "OK");
        try {
            // The MIME type comes from the lower-cased extension through Android's MimeTypeMap.
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            contentType = mime.getMimeTypeFromExtension(StringUtil.getExtension(
                    localFile.getPath()).toLowerCase());
            // This FileEntity only supplies the file length for Content-Length.
            FileEntity fe = new FileEntity(localFile, contentType);

            response.addHeader("Server", SERVER_NAME);
            response.addHeader("Content-Type", contentType);
            response.addHeader("Content-Length",
                    String.format("%d", fe.getContentLength()));

            // For HEAD no entity is set, so sendResponseEntity writes no body and only the headers
            // go out.
            if (sendContent) {
                // Obtain a InputStreamEntity to work with HTTPCore
                BufferedInputStream buffer = new BufferedInputStream(
                        new FileInputStream(localFile), 16384);
                // The stream entity is given the exact length so the body matches the
                // Content-Length already sent.
                InputStreamEntity se = new InputStreamEntity(buffer,
                        fe.getContentLength());
                response.setEntity(se);
            }

            // Send the headers (including file length)
            conn.sendResponseHeader(response);
            conn.sendResponseEntity(response);

        } catch (HttpException e) {
            e.printStackTrace();
        }
    }


    private void handleDelete(DefaultHttpServerConnection conn, String uri,
            String baseUri) {
        // Paths outside rootDir resolve to null and get 404 below.
        java.io.File localFile = resolveInside(rootDir, uri);
        if (localFile != null && localFile.exists()) {


            HttpResponse response;
            // File.delete removes files and only empty directories. Anything it refuses, such as a
            // folder with contents, gets 412, and success gets 204 No Content.
            if (localFile.delete())
                response = new BasicHttpResponse(new HttpVersion(1, 1), 204, "");
            else
                response = new BasicHttpResponse(new HttpVersion(1, 1), 412, "");
            try {
                conn.sendResponseHeader(response);

            } catch (HttpException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            sendNotFound(conn);
        }

    }


    private void handleCopy(DefaultHttpServerConnection conn, String uri,
            String destination, String baseUri) {

        java.io.File localFile = resolveInside(rootDir, uri);
        java.io.File localDestination;
        HttpResponse response;
        if (destination.startsWith("http")) {
            localDestination = resolveInside(rootDir, destination.replace(
                    baseUri, ""));
        } else {
            localDestination = resolveInside(rootDir, destination);
        }
        // Copying happens only when the source exists and the destination does not. No Overwrite
        // header is consulted.
        if (localFile != null && localFile.exists() && localDestination != null
                && !localDestination.exists()) {


            // FileUtils.copy's boolean result picks 201 Created or 400.
            if (FileUtils.copy(localFile, localDestination)) {
                response = new BasicHttpResponse(new HttpVersion(1, 1), 201, "");
            } else {
                response = new BasicHttpResponse(new HttpVersion(1, 1), 400, "");
            }

            try {
                // The empty entity is attached, but only the header is sent.
                response.setEntity(new StringEntity(""));
                conn.sendResponseHeader(response);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (HttpException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (localFile != null && localFile.exists() && localDestination != null) {
            // An existing destination gets 412 Precondition Failed.
            sendStatus(conn, 412);
        } else {
            // Reached for a missing source or for either path falling outside rootDir.
            sendNotFound(conn);
        }

    }

    private void handlePut(DefaultHttpServerConnection conn,
            HttpRequest request, String uri, String baseUri) {
        HttpResponse response;
        Log2.debug(LOG_TAG, "Put request = " + uri);
        java.io.File localFile = resolveInside(this.rootDir, uri);

        if (localFile != null) {
            Log2.debug(LOG_TAG, "Flow 1");
            boolean chunked_transfer = false;
            // -1 means the body length is unknown.
            long size = -1;
            if (request.containsHeader("Content-Type")) {
                Header type_header = request.getFirstHeader("Content-Type");
            }

            // Transfer-Encoding is compared case-insensitively against "chunked".
            if (request.containsHeader("Transfer-Encoding")) {
                Header transfer_encoding = request.getFirstHeader("Transfer-Encoding");
                if (transfer_encoding.getValue().toLowerCase()
                        .compareTo("chunked") == 0) {
                    chunked_transfer = true;
                }
            }

            // Content-Length takes priority, and X-Expected-Entity-Length is used only when it is
            // absent.
            if (request.containsHeader("Content-Length")) {
                Header attr = request.getFirstHeader("Content-Length");
                size = Long.parseLong(attr.getValue());
            } else if (request.containsHeader("X-Expected-Entity-Length")) {
                Header attr = request.getFirstHeader("X-Expected-Entity-Length");
                size = Long.parseLong(attr.getValue());
            }

            Log2.debug(LOG_TAG, "PUT size = " + size);


            // ereq carries only the request line, with no headers, so HttpCore's entity
            // deserializer sees neither Content-Length nor Transfer-Encoding and returns the raw
            // socket stream. The chunk framing is therefore decoded here, and the other branch
            // stops itself after size bytes.
            BasicHttpEntityEnclosingRequest ereq = new BasicHttpEntityEnclosingRequest(
                    request.getRequestLine());

            try {

                // The file is created, then truncated to zero length, so an existing file is
                // replaced and a body-less PUT leaves an empty file.
                localFile.createNewFile();
                new FileOutputStream(localFile).close();
                // The body is read only for a positive length or a chunked transfer. Length 0, or
                // an unknown length without chunking, ends with an empty file and 201.
                if (size > 0 || chunked_transfer) {
                    conn.receiveRequestEntity(ereq);
                    HttpEntity entity2 = ereq.getEntity();
                    InputStream in_put_stream = entity2.getContent();
                    if (chunked_transfer) { // Chunked Transfer


                        // The project's ChunkedInputStream strips the chunk size lines from the
                        // raw stream.
                        ChunkedInputStream ch_in = new ChunkedInputStream(in_put_stream);
                        int bytesRead = 0;
                        byte[] buffer = new byte[1024];
                        FileOutputStream fos = new FileOutputStream(localFile);
                        try {
                            // Stops when read returns 0 or -1.
                            while ((bytesRead = ch_in.read(buffer)) > 0) {

                                fos.write(buffer, 0, bytesRead);
                                Log2.debug(LOG_TAG, "Written :" + bytesRead);
                            }
                        } finally {
                            Log2.debug(LOG_TAG, "Closing file");
                            fos.close();
                        }
                        ch_in.close();
                        in_put_stream.close();

                    } else { // No Chunked Transfer


                        FileOutputStream fos = new FileOutputStream(localFile);
                        byte[] read_buffer = new byte[2048];
                        Long total = 0L;
                        int len = 0;
                        try {
                            // Stops after size bytes or at end of stream. For size 5000 and a
                            // 2048-byte buffer, reads of 2048, 2048 and 904 bring total to 5000.
                            while (total < size) {

                                len = in_put_stream.read(read_buffer);
                                if (len <= 0) {
                                    break;
                                }
                                fos.write(read_buffer, 0, len);
                                total += len;
                            }
                        } finally {
                            fos.close();
                        }
                        in_put_stream.close();

                    }

                }
                // 201 is returned both for new and for replaced files.
                response = new BasicHttpResponse(new HttpVersion(1, 1), 201, "");

                response.addHeader("Connection", "close");
                response.setEntity(new StringEntity(""));

                conn.sendResponseHeader(response);
                conn.sendResponseEntity(response);

            } catch (HttpException e) {
                e.printStackTrace();
                // Protocol errors while reading the body answer 400.
                sendStatus(conn, 400);
            } catch (IOException e) {
                e.printStackTrace();
                // I/O errors answer 409 Conflict. For example, createNewFile throws when the
                // parent folder does not exist.
                sendStatus(conn, 409);
            }

        } else {
            Log2.debug(LOG_TAG, "Flow 2");
            // The path resolved outside rootDir.
            sendNotFound(conn);
        }

    }

    private void ignoreRequest(DefaultHttpServerConnection conn,
            HttpRequest request, RequestLine requestLine) {

    }

    private void sendMethodNotSupported(DefaultHttpServerConnection conn) {
        StringEntity entity;
        // Used for PROPPATCH: 405 with an empty body.
        HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), 405,
                "NOT SUPPORTED");
        try {
            entity = new StringEntity("");
            response.setEntity(entity);
            conn.sendResponseHeader(response);
            conn.sendResponseEntity(response);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendFilePropfind(DefaultHttpServerConnection conn,
            java.io.File localFile, String uri) {
        HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), 207,
                "Multi Status");
        try {
            String response_string = new String();
            // A directory asked for at depth 0 is described by itself, not by its children.
            if (localFile.isDirectory()) {
                FSItem item = new FSItem(localFile.getName(), "NSFileTypeDirectory",
                        localFile.getAbsolutePath(),
                        new java.util.Date(localFile.lastModified()));
                // The href is the path relative to rootDir with a leading slash. With rootDir
                // "/sdcard/", "/sdcard/Music" becomes "/sdcard/Music/", then "Music/", then
                // "/Music/". The root itself, "/sdcard", ends up as "/".
                String path = item.getLocalPath();
                if (!path.endsWith("/")) {
                    path += "/";
                }
                path = path.replace(this.rootDir, "");
                if (!path.startsWith("/")) {
                    path = "/" + path;
                }
                if (path.length() == 0)
                    path = "/";
                path = TextUtils.htmlEncode(path);
                // The same encoded path fills both href and displayname, and the ISO date fills
                // both date fields.
                response_string = String.format(DIRECTORY_PROPFIND_TEMPLATE, path,
                        item.getIsoDate(), path, item.getIsoDate());
                Log2.debug(LOG_TAG, response_string);

            } else {
                MimeTypeMap mimes = MimeTypeMap.getSingleton();

                String mime_type = mimes.getMimeTypeFromExtension(StringUtil
                        .getExtension(localFile.getPath()).toLowerCase());
                // Extensions MimeTypeMap does not know fall back to application/octet-stream.
                if (mime_type == null || mime_type.length() == 0) {
                    mime_type = "application/octet-stream";
                }

                FSItem item = new FSItem(localFile.getName(), "NSFileTypeRegular",
                        localFile.getAbsolutePath(),
                        new java.util.Date(localFile.lastModified()));
                // File hrefs get no trailing slash, only a leading one.
                String path = item.getLocalPath();
                path = path.replace(this.rootDir, "");
                if (!path.startsWith("/")) {
                    path = "/" + path;
                }
                long size = localFile.length();

                response_string = String.format(FILE_PROPFIND_TEMPLATE, TextUtils.htmlEncode(path),
                        item.getIsoDate(), size, mime_type, item.getIsoDate());
                Log2.debug(LOG_TAG, response_string);
            }

            response.setEntity(new StringEntity(response_string, "UTF-8"));
            response.addHeader("Content-Type",
                    "application/xml" + "  ; charset=\"utf-8\"");
            // The length is in UTF-8 bytes, to match the entity encoding.
            response.addHeader("Content-Length", "" + response_string.getBytes("UTF-8").length);

            conn.sendResponseHeader(response);
            conn.sendResponseEntity(response);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void handleHead(DefaultHttpServerConnection conn, String uri,
            String baseUri) {
        Log2.debug(LOG_TAG, "HEAD = " + uri);

        // rootDir is tried first, then fallbackDir. Unlike GET there is no directory branch, so
        // HEAD on a folder gets 404.
        java.io.File localFile = resolveInside(rootDir, uri);
        java.io.File fallbackFile = resolveInside(fallbackDir, uri);
        if (localFile != null && localFile.exists() && localFile.isFile()) {
            try {
                sendFile(conn, localFile, false);
            } catch (IOException e) {

                e.printStackTrace();
            }
        } else if (fallbackFile != null && fallbackFile.exists() && fallbackFile.isFile()) {
            try {
                sendFile(conn, fallbackFile, false);
            } catch (IOException e) {

                e.printStackTrace();
            }
        } else {
            sendNotFound(conn);
        }

    }

    private void handleMove(DefaultHttpServerConnection conn, String uri,
            String destination, String baseUri) {


        // Path resolution and status choice match handleCopy.
        java.io.File localFile = resolveInside(rootDir, uri);
        java.io.File localDestination;
        HttpResponse response;
        if (destination.startsWith("http")) {
            localDestination = resolveInside(rootDir, destination.replace(
                    baseUri, ""));
        } else {
            localDestination = resolveInside(rootDir, destination);
        }
        if (localFile != null && localFile.exists() && localDestination != null
                && !localDestination.exists()) {


            // File.renameTo returns false rather than throwing, for example when the move crosses
            // file systems, and that case answers 400.
            if (localFile.renameTo(localDestination)) {
                response = new BasicHttpResponse(new HttpVersion(1, 1), 201, "");
            } else {
                response = new BasicHttpResponse(new HttpVersion(1, 1), 400, "");
            }

            try {
                response.setEntity(new StringEntity(""));
                conn.sendResponseHeader(response);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (HttpException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (localFile != null && localFile.exists() && localDestination != null) {
            // An existing destination gets 412 Precondition Failed.
            sendStatus(conn, 412);
        } else {
            sendNotFound(conn);
        }

    }

    private synchronized void handleUnlock(DefaultHttpServerConnection conn,
            HttpRequest request, String uri, String baseUri) {

        java.io.File localFile = resolveInside(rootDir, uri);
        if (localFile != null && localFile.exists()) {

            // The key is derived from the request uri exactly as handleLock derives it. The
            // client's Lock-Token is not compared.
            String resource_name = StringUtil.md5Hex(uri);
            if (lockedPaths.containsKey(resource_name)) {
                lockedPaths.remove(resource_name);
            }

            StringEntity entity;
            HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1),
                    204, "");
            try {
                entity = new StringEntity("");
                response.setEntity(entity);
                response.addHeader("Content-Length", "0");
                response.addHeader("Content-Type", "text/xml; charset=\"utf-8\"");
                response.addHeader("Connection", "close");
                conn.sendResponseHeader(response);
                conn.sendResponseEntity(response);
            } catch (HttpException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            sendNotFound(conn);
        }

    }

    private void sendContinue(DefaultHttpServerConnection conn) {

        // An interim response with no body. handleConnection flushes right after it so the client
        // goes on to send its request body.
        HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), 100,
                "Continue");
        try {
            conn.sendResponseHeader(response);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void handleGet(DefaultHttpServerConnection conn, String uri,
            String baseUri) {
        Log2.debug(LOG_TAG, "GET = " + uri);
        // Lookup order: a file under rootDir, then a file under fallbackDir, then a folder listing
        // from rootDir, else 404. A "style.css" present only in fallbackDir is served from there.
        java.io.File localFile = resolveInside(rootDir, uri);
        java.io.File fallbackFile = resolveInside(fallbackDir, uri);
        if (localFile != null && localFile.exists() && localFile.isFile()) {
            try {
                sendFile(conn, localFile, true);
            } catch (IOException e) {

                e.printStackTrace();
            }
        } else if (fallbackFile != null && fallbackFile.exists() && fallbackFile.isFile()) {
            try {
                sendFile(conn, fallbackFile, true);
            } catch (IOException e) {

                e.printStackTrace();
            }
        } else if (uri != null && localFile != null && localFile.exists() && localFile.isDirectory()) {
            // baseUri becomes the link prefix, and uri the path used for the title and back link.
            sendFolderListing(conn, localFile, baseUri, true, uri);
        } else {
            sendNotFound(conn);
        }

    }

    private synchronized void handleLock(DefaultHttpServerConnection conn,
            HttpRequest request, String uri, String baseUri) {
        HttpResponse response;

        java.io.File localFile = resolveInside(rootDir, uri);
        // The token sent back is the same key used in lockedPaths.
        String resource_name = StringUtil.md5Hex(uri);
        String locktoken_string = resource_name;
        Log2.info(LOG_TAG, "LOCKING = " + uri);
        boolean previous_lock = lockedPaths.containsKey(resource_name);


        // A new lock is recorded before the file's existence is checked, so a LOCK on a missing
        // path also registers the key and is answered 201 below. A repeated LOCK gets an empty
        // token.
        if (!previous_lock) {
            lockedPaths.put(resource_name, resource_name);
        } else { //File is already locked
            locktoken_string = "";
        }
        Header depth_header = request.getFirstHeader("Depth");
        // A missing Depth header is reported as "0".
        String depth = "0";
        if (depth_header != null) {
            depth = depth_header.getValue();
        }
        if (localFile != null && localFile.exists()) {
            Log2.info(LOG_TAG, "LOCK path does exist");
            if (previous_lock) {
                // Any second LOCK on the same uri gets 423 Locked with an empty body, whoever
                // sends it.
                response = new BasicHttpResponse(new HttpVersion(1, 1), 423, "");

                try {

                    response.setEntity(new StringEntity(""));
                    response.setHeader("connection", "close");
                    conn.sendResponseHeader(response);
                    conn.sendResponseEntity(response);

                } catch (HttpException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {



                DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                        .newInstance();
                dbFactory.setIgnoringElementContentWhitespace(true);
                dbFactory.setNamespaceAware(true);
                try {


                    // Defaults used when there is no body or it cannot be read as lockinfo.
                    String lockscope = "<lockscope><exclusive/></lockscope>";
                    String locktype = "<locktype><write/></locktype>";

                    String owner = "<href>http://www.apple.com/webdav_fs/</href>";


                    Header length_header = request.getFirstHeader("Content-Length");
                    // The body is read only for a positive Content-Length, and chunked LOCK bodies
                    // are not read.
                    long size = length_header != null ? Long.parseLong(length_header.getValue()) : 0;
                    if (size > 0) {
                        BasicHttpEntityEnclosingRequest ereq = new BasicHttpEntityEnclosingRequest(
                                request.getRequestLine());
                        conn.receiveRequestEntity(ereq);

                        String inputStream = StringUtil.readEntityToString(
                                ereq.getEntity(), size);
                        Log2.debug(LOG_TAG, inputStream);

                        // The XML body is turned into JSON by XmlUtils.parseXmlToJson. The code
                        // below expects a lockinfo object holding lockscope, locktype and owner.
                        JSONObject json_input = XmlUtils.parseXmlToJson(inputStream);
                        if (json_input != null) {

                            try {
                                JSONObject lock_info = json_input
                                        .getJSONObject("lockinfo");
                                JSONObject received_lockscope = lock_info.getJSONObject("lockscope");
                                JSONObject received_locktype = lock_info.getJSONObject("locktype");
                                // All four lookups happen before any assignment, so a missing key
                                // throws JSONException first and every default stays in place.
                                Object owner_object = lock_info.get("owner");

                                // An owner with an href child is wrapped back into an href
                                // element, and any other owner value is used as a string.
                                if (owner_object instanceof JSONObject
                                        && ((JSONObject) owner_object).has("href")) {
                                    JSONObject owner_1 = (JSONObject) owner_object;
                                    owner = "<href>" + owner_1.getString("href") + "</href>";
                                } else {
                                    owner = (String) owner_object;
                                }

                                // Only the first key names the element, so {"exclusive":...}
                                // becomes "<lockscope><exclusive /></lockscope>".
                                String scope_type = received_lockscope.keys().next();
                                lockscope = "<lockscope><" + scope_type.toLowerCase() + " /></lockscope>";
                                String lock_type = received_locktype.keys().next();
                                locktype = "<locktype><" + lock_type.toLowerCase() + " /></locktype>";

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                        String response_xml = String.format(
                                LOCK_TEMPLATE,
                                locktype,
                                lockscope,
                                depth,
                                owner,
                                locktoken_string);
                        Log2.debug(LOG_TAG, response_xml);
                        response = new BasicHttpResponse(new HttpVersion(1, 1), 200, "");
                        response.setEntity(new StringEntity(response_xml));
                        response.addHeader("Content-Length", "" + response_xml.length());
                        response.addHeader("Content-Type", "text/xml; charset=\"utf-8\"");
                        // In this branch the lock is new, so the token is the non-empty key.
                        response.addHeader("Lock-Token",
                                "<opaquelocktoken:" + locktoken_string + ">");
                        response.addHeader("Connection", "close");
                        conn.sendResponseHeader(response);
                        conn.sendResponseEntity(response);

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

        } else {
            // A missing but inside-root path is answered 201 with default lock values, and no file
            // is created. A path outside rootDir also ends here.
            response = new BasicHttpResponse(new HttpVersion(1, 1), 201, "");

            try {
                String lockscope = "<lockscope><exclusive/></lockscope>";
                String locktype = "<locktype><write/></locktype>";
                String owner = "cPWebDisk";


                // The token is empty if the key had been locked before.
                String response_xml = String.format(LOCK_TEMPLATE, lockscope, locktype, depth, owner, locktoken_string);
                response.setEntity(new StringEntity(response_xml));
                Log2.info(LOG_TAG, response_xml);
                response.addHeader("Content-Length", "" + response_xml.length());
                response.addHeader("Content-Type", "text/xml; charset=\"utf-8\"");
                response.addHeader("Lock-Token", "<opaquelocktoken:" + locktoken_string + ">");
                response.addHeader("Connection", "close");

                conn.sendResponseHeader(response);
                conn.sendResponseEntity(response);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (HttpException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    private void handleMkcol(DefaultHttpServerConnection conn,
            HttpRequest request, String uri, String baseUri) {
        HttpResponse response;
        java.io.File localFile = resolveInside(rootDir, uri);
        long size = 0;
        Header contentLength = request.getFirstHeader("Content-Length");


        if (contentLength != null) {
            // A body on MKCOL is detected only through Content-Length.
            size = Long.parseLong(contentLength.getValue());
        }

        // A folder is created only for a path inside rootDir that does not exist yet, with no
        // body.
        if (localFile != null && !localFile.exists() && size == 0) {


            // mkdir creates one level only. "/a/b" when "/a" is missing returns false and answers
            // 409 Conflict.
            if (localFile.mkdir()) {
                response = new BasicHttpResponse(new HttpVersion(1, 1), 201, "");
            } else {
                response = new BasicHttpResponse(new HttpVersion(1, 1), 409, "");
            }

            try {
                response.setEntity(new StringEntity(""));
                conn.sendResponseHeader(response);
            } catch (HttpException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            try {
                if (size > 0) {
                    // A body answers 415 Unsupported Media Type.
                    conn.sendResponseHeader(new BasicHttpResponse(new HttpVersion(1, 1), 415, ""));
                } else {
                    if (localFile != null && localFile.exists()) {
                        // An existing resource answers 405.
                        conn.sendResponseHeader(new BasicHttpResponse(new HttpVersion(1, 1), 405, ""));
                    } else {
                        // Reached for paths outside rootDir.
                        sendNotFound(conn);
                    }

                }
            } catch (HttpException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    // Returns the port this server is using
    public int getPort() {
        return port;
    }

    public String getRootDir() {
        return rootDir;
    }

    public void stop() {
        // Lets the accept loop end once accept returns or throws.
        running = false;
        // Interrupting does not unblock ServerSocket.accept, and closing the socket below does.
        serverThread.interrupt();
        try {
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setRootDir(String dir) {
        // Keeps the trailing-slash invariant: "/sdcard" is stored as "/sdcard/". The href
        // replacements then leave "Music" after a baseUri ending in "/", with no doubled or
        // missing slash.
        if (dir.endsWith("/")) {
            this.rootDir = dir;

        } else {
            this.rootDir = dir + '/';
        }
    }

    public void handleConnection(Socket socket) {
        try {
            DefaultHttpServerConnection conn = new CustomServerConnection(this);

            // Attaches HttpCore's parser and writer to the accepted socket with default
            // parameters.
            conn.bind(socket, new BasicHttpParams());

            String baseUri = String.format("http://%s:%d/", conn
                    .getLocalAddress().getHostAddress(), conn.getLocalPort());


            // Only the request header is read here. Handlers that need a body read it themselves.
            HttpRequest request = conn.receiveRequestHeader();

            RequestLine requestLine = request.getRequestLine();
            // The decoded path is what every handler resolves under rootDir.
            String uri = StringUtil.urlDecode(requestLine.getUri());
            // Only OPTIONS and PROPFIND use this early resolution, and the other handlers resolve
            // again.
            java.io.File localFile = resolveInside(this.rootDir, uri);

            Header[] headers = request.getAllHeaders();
            String method = requestLine.getMethod();

            // Any Expect header gets 100 Continue before the handler runs. The flush pushes it out
            // of the buffer so a client waiting for it sends the body.
            if (request.getFirstHeader("Expect") != null) {
                sendContinue(conn);
                conn.flush();
            }

            Log2.debug(LOG_TAG, "Method = " + method);
            // Method names are matched case-sensitively.
            if (requestLine.getMethod().equals("GET")) {
                handleGet(conn, uri, baseUri);

            } else if (requestLine.getMethod().equals("HEAD")) {
                handleHead(conn, uri, baseUri);

            } else if (requestLine.getMethod().equals("DELETE")) {
                handleDelete(conn, uri, baseUri);

            } else if (requestLine.getMethod().equals("MKCOL")) {
                handleMkcol(conn, request, uri, baseUri);

            } else if (requestLine.getMethod().equals("MOVE")) {
                // The Destination header is URL-decoded like the request uri before the move.
                String destination_encoded =StringUtil.urlDecode( request.getFirstHeader("Destination").getValue());
                handleMove(conn, uri, destination_encoded, baseUri);

            } else if (requestLine.getMethod().equals("COPY")) {
                String destination_encoded =StringUtil.urlDecode( request.getFirstHeader("Destination").getValue());
                handleCopy(conn, uri, destination_encoded, baseUri);
            } else if (requestLine.getMethod().equals("LOCK")) {

                handleLock(conn, request, uri, baseUri);

            } else if (requestLine.getMethod().equals("UNLOCK")) {
                handleUnlock(conn, request, uri, baseUri);

            } else if (requestLine.getMethod().equals("PUT")) {
                handlePut(conn, request, uri, baseUri);

            } else if (requestLine.getMethod().equals("OPTIONS")) {
                sendOptions(conn, localFile, baseUri);

            } else if (requestLine.getMethod().equals("PROPPATCH")) {
                // PROPPATCH is answered 405.
                sendMethodNotSupported(conn);

            } else if (requestLine.getMethod().equals("PROPFIND")) {
                int depth = 0;
                Header depth_header = request.getFirstHeader("depth");
                if (depth_header != null) {
                   // "infinity" maps to Integer.MAX_VALUE and other values are parsed as decimal,
                   // so "1" gives 1. Without a header, depth stays 0.
                   depth = depth_header.getValue().equalsIgnoreCase("infinity") ? Integer.MAX_VALUE
                           : Integer.parseInt(depth_header.getValue(), 10);
                }
                // A null localFile means the path lies outside rootDir.
                if (localFile != null) {
                    handlePropfind(conn, localFile, baseUri, depth);
                } else {
                    sendNotFound(conn);
                }

            } else {
                // Unknown methods answer 404.
                sendNotFound(conn);
            }

            // Each connection serves exactly one request, then is flushed and closed.
            conn.flush();
            conn.close();
        } catch (IOException e) {
            // Socket and protocol failures are only logged, and the connection is dropped.
            Log2.debug(LOG_TAG, "Problem with socket " + e.toString());
        } catch (HttpException e) {
            Log2.debug(LOG_TAG, "Problem with HTTP server " + e.toString());
        }

    }

    /**
     * A null argument keeps the current map. The map is static, so the new aliases apply to every
     * instance.
     */
    public void setFolderAliases(java.util.HashMap aliases) {
        if (aliases != null) {
            folderAliases = aliases;
        }
    }

    public String getFallbackDir() {
        return this.fallbackDir;
    }

    public void start2() {
        // A thread that was interrupted is discarded so a new one can be created.
        if (serverThread != null && serverThread.isInterrupted()) {
            serverThread = null;
        }
        // At most one accept thread is started per server object, and running is set before it
        // starts.
        if (serverThread == null) {
            running = true;
            serverThread = new Thread(this);
            serverThread.start();
        }
    }

    public void setFallbackDir(String directory) {
        this.fallbackDir = directory;
    }

    public void run() {
        while (running) {
            try {
                // Blocks until a client connects, or throws once stop closes the socket.
                Socket socket = serverSocket.accept();
                Log2.debug("WebDAVNav", "Accepted connection");
                // Each connection is given to its own ConnectionThread, so the loop can return to
                // accept at once.
                ConnectionThread conn = new ConnectionThread(this, socket);

                conn.start();

            } catch (IOException e) {
                // Accept failures are logged and the loop checks running again.
                Log2.debug("WebDAVNav", "Problem accepting socket " + e.toString());
            }
        }

    }


}
