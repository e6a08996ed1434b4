/*
 * Models one file or folder that may exist locally, on a WebDAV server, or both, and carries the
 * metadata that sync and browsing code compare. Items are built from JSON, from a local path, from
 * explicit fields or from a Parcel. They are written back out by toJson and writeToParcel, which
 * must stay in step with the JSON constructor and the Parcel constructor respectively. Sorting
 * goes through compareTo, which applies the receiver's sortMode, and isChanged decides whether two
 * snapshots of a file differ. A cache path, derived once from an MD5 of the local path or URI,
 * links the thumbnail check, loading and background generation.
 */
package net.ixvelix.webdisk.models;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.ixvelix.webdisk.utils.DateParser;
import net.ixvelix.webdisk.utils.FileUtils;
import net.ixvelix.webdisk.utils.StringUtil;
import net.ixvelix.webdisk.utils.ThumbnailTask;
import net.ixvelix.webdisk.views.ThumbnailImageView;

import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model object representing files and folders.
 *
 */
public class FSItem implements Parcelable, Comparable
{
    /**
     * Server-side location; when non-empty it takes precedence in getRelativePath and enables the
     * date checks in isChanged.
     */
    protected String davUri = null;

    protected String localPath = null;

    /**
     * Defaults to 0.0 and must be non-null when parcelling, because writeToParcel unboxes it into
     * writeDouble.
     */
    protected Double size = 0.0;

    /**
     * Null is read as a regular file by getFileType, so an item with no type is never treated as a
     * directory.
     */
    protected String fileType = null;

    protected String name = null;

    protected String status = null;

    /**
     * Set lazily by getCachePath and reused afterwards; isThumbnailCached only looks at it once it
     * has been set.
     */
    protected String cachePath = null;

    /**
     * When present on both compared items, isChanged uses it instead of the creation and modified
     * date checks.
     */
    protected String fingerPrint = null;

    protected Date creationDate;

    protected Date modifiedDate;

    /**
     * UI selection flag; it is written neither to JSON nor to the Parcel.
     */
    boolean selected;

    /** Marks local changes that have not been synced. */
    boolean dirty = false;

    /**
     * Value stored in fileType for folders; isDirectory compares against it with an exact,
     * case-sensitive match.
     */
    public static final String FILE_TYPE_DIRECTORY = "NSFileTypeDirectory";

    public static final String FILE_TYPE_REGULAR = "NSFileTypeRegular";

    /**
     * Sort modes accepted by setSortMode; values outside 0..2 fall back to SORT_BY_NAME.
     */
    public static final int SORT_BY_NAME = 0;

    public static final int SORT_BY_SIZE = 1;

    public static final int SORT_BY_MODIFIED = 2;

    /** Highest valid sort mode. */
    public static final int SORT_MODE_MAX = 2;

    /** Sorting mode. Default to name. */
    private int sortMode = SORT_BY_NAME;

    public FSItem()
    {

    }

    /**
     * Reads each known key only if present and parses both dates with the pattern MM/dd/yyyy
     * HH:mm:ss in the default time zone. Errors are printed and swallowed, and fields are filled
     * in order, so a malformed creationDate leaves modifiedDate and fingerPrint null while the
     * earlier fields keep their values. toJson writes the same keys and date format, so the two
     * must be changed together.
     */
    public FSItem(JSONObject jsonObject)
    {
        try
        {
            if (jsonObject.has("DAVURI")) { this.davUri = jsonObject.getString("DAVURI"); }
            if (jsonObject.has("fullLocalPath")) { this.localPath = jsonObject.getString("fullLocalPath"); }
            if (jsonObject.has("fileSize")) { this.size = jsonObject.getDouble("fileSize"); }
            if (jsonObject.has("fileType")) { this.fileType = jsonObject.getString("fileType"); }
            if (jsonObject.has("filename")) { this.name = jsonObject.getString("filename"); }
            final SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);

            if (jsonObject.has("creationDate")) {
                this.creationDate = fmt.parse(jsonObject.getString("creationDate"));
            } else {
                this.creationDate = null;
            }
            if (jsonObject.has("lastModified")) {
                this.modifiedDate = fmt.parse(jsonObject.getString("lastModified"));
            } else {
                this.modifiedDate = null;
            }
            if (jsonObject.has("fingerPrint")) {
                this.fingerPrint = jsonObject.getString("fingerPrint");
            } else {
                this.fingerPrint = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * The name is the base name of the path; type, size and dates stay at their defaults.
     */
    public FSItem(String localPath)
    {
        this.localPath = localPath;

        this.name = StringUtil.getBaseName(this.localPath);
    }

    public FSItem(String name, String fileType, String localPath,
                  Date modifiedDate)
    {
        this.name = name;
        this.fileType = fileType;
        this.localPath = localPath;
        this.modifiedDate = modifiedDate;
    }

    public FSItem(String name, String fileType, String localPath,
                  Date modifiedDate, Double size)
    {
        this.name = name;
        this.fileType = fileType;
        this.localPath = localPath;
        this.size = size;
        this.modifiedDate = modifiedDate;
    }

    /**
     * With isLocal true the fingerprint is computed from the file at localPath immediately, rather
     * than on the first toJson call.
     */
    public FSItem(String name, String fileType, String localPath,
                  Date modifiedDate, Double size, boolean isLocal)
    {
        this.name = name;
        this.fileType = fileType;
        this.localPath = localPath;
        this.size = size;
        this.modifiedDate = modifiedDate;
        if (isLocal) {
            this.computeFingerPrint();
        }
    }

    /**
     * Compares by the current sort mode.
     *
     * @param item
     *          The item being compared with this object.
     */
    public int compareWith(FSItem item)
    {
        // Only the receiver's fields are null-checked; the argument's name, size or date goes
        // straight into compareTo. Names compare case-insensitively, so "Apple" sorts before
        // "banana". In size mode a directory on the left compares by name, so folder "b" against
        // file "a" gives a positive result.
        int comparison = 0;

        if (sortMode == FSItem.SORT_BY_NAME) {
            if (this.name == null) { throw new IllegalArgumentException(); }
            comparison = this.name.toLowerCase().compareTo(item.getName().toLowerCase());
        } else if (sortMode == FSItem.SORT_BY_SIZE) {
            if (this.isDirectory()) {
                if (this.name == null) { throw new IllegalArgumentException(); }
                comparison = this.name.toLowerCase().compareTo(item.getName().toLowerCase());
            } else {
                if (this.size == null) { throw new IllegalArgumentException(); }
                comparison = this.size.compareTo(item.getSize());
            }
        } else if (sortMode == FSItem.SORT_BY_MODIFIED) {
            if (this.modifiedDate == null) { throw new IllegalArgumentException(); }
            comparison = this.modifiedDate.compareTo(item.getModifiedDate());
        }

        return comparison;
    }

    public boolean isChanged(FSItem other)
    {
        // Directories always count as unchanged. For files, differing whole-number sizes mark a
        // change; intValue drops fractions, so 10.4 and 10.9 both count as 10 and compare equal.
        boolean changed = false;

        if (!this.isDirectory()) {
            if (this.size != null && other.size != null) {
                if (this.size.intValue() != other.size.intValue()) {
                    changed = true;
                }
            }

            // When both fingerprints exist they decide. Only when one is missing and this item has
            // a WebDAV URI are the creation and modified dates compared to the second through
            // DateParser.isSameSecond; a date missing on either side is skipped.
            if (this.fingerPrint != null && other.fingerPrint != null) {
                if (!this.fingerPrint.equals(other.fingerPrint)) {
                    changed = true;
                }
            } else if (this.hasDavUri()) {
                if (this.creationDate != null && other.creationDate != null) {
                    if (!DateParser.isSameSecond(this.creationDate, other.creationDate)) {
                        changed = true;
                    }
                }

                if (this.modifiedDate != null && other.modifiedDate != null) {
                    if (!DateParser.isSameSecond(this.modifiedDate, other.modifiedDate)) {
                        changed = true;
                    }
                }
            }
        }

        return changed;
    }

    /**
     * Same whole-number size comparison as in isChanged, without the type, fingerprint or date
     * checks; if either size is null the result is false.
     */
    public boolean hasSizeChanged(FSItem other)
    {
        boolean changed = false;

        if (this.size != null && other.size != null) {
            if (this.size.intValue() != other.size.intValue()) {
                changed = true;
            }
        }

        return changed;
    }

    public BitmapDrawable loadThumbnail(Context context, int width, int height, ThumbnailImageView imgView)
    {
        // Load cached or generate thumbnail
        BitmapDrawable thumb = null;
        // Returns the cached drawable when the cache file exists. Otherwise the method returns
        // null and, if a view was given, hands the view this item and starts ThumbnailTask with
        // the local path, the cache path, the width and the height as strings. With imgView null
        // nothing is generated.
        if (isThumbnailCached()) {
            thumb = FileUtils.loadDrawable(context, getCachePath(context));
        } else {
            // Run generation asynchronously so the main thread is not blocked
            if (imgView != null) {
                imgView.setItem(this);
                new ThumbnailTask(context, imgView).execute(this.localPath, this.getCachePath(context), String.valueOf(width), String.valueOf(height));
            }
        }

        return thumb;
    }

    /**
     * Getter.
     *
     * @return The item's size.
     */
    public Double getSize()
    {
        return size;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public boolean isDirectory()
    {
        // Goes through getFileType, so a null fileType counts as regular and never throws here.
        return getFileType().equals(FSItem.FILE_TYPE_DIRECTORY);
    }

    /**
     * Getter.
     *
     * @return The item's full relative WebDAV URI.
     */
    public String getDavUri()
    {
        return davUri;
    }

    /**
     * Determines the local machine path to be used for caching the downloaded
     * file.
     *
     * @param context The current activity's context.
     * @return The path.
     */
    public String getCachePath(Context context)
    {
        // Computed once per instance; later changes to localPath or davUri do not change the
        // returned path.
        if (cachePath != null) {
            return cachePath;
        }

        // Name the cache file after the local path, or the WebDAV URI if there is none
        String baseName = localPath != null ? StringUtil.md5Hex(localPath) : StringUtil.md5Hex(davUri);

        // The cache file sits directly in the app cache directory, named by the MD5 hex of
        // localPath, or of davUri when localPath is null.
        this.cachePath = StringUtil.addTrailingSlash(context.getCacheDir().getAbsolutePath()) + baseName;

        return cachePath;
    }

    public boolean isThumbnailCached()
    {
        // Only checks a path already set by getCachePath; a new item reports false until
        // getCachePath has run, even if the file exists.
        if (this.cachePath != null) {
            File file = new File(cachePath);
            return file.exists();
        }
        return false;
    }

    /**
     * Getter.
     *
     * @return The item's name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Getter.
     *
     * @return The item's local path.
     */
    public String getLocalPath()
    {
        return localPath;
    }

    public Date getCreationDate()
    {
        return creationDate;
    }

    /**
     * Gets the last modified date.
     *
     * @return String
     */
    public String getModifiedDateString()
    {
        if (modifiedDate != null) {
            // Formats to the minute in the default time zone; seconds are dropped, unlike the JSON
            // date format.
            SimpleDateFormat toServer = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
            return toServer.format(this.modifiedDate);
        } else {
            return "";
        }
    }

    /**
     * Gets the last modified date in ISO format.
     *
     * e.g. "2012-07-02T18:38:17.490Z".
     *
     * @return String
     */
    public String getIsoDate()
    {
        if (modifiedDate != null) {
            // The literal 'Z' suffix is correct only because the formatter's time zone is set to
            // UTC on the next line.
            SimpleDateFormat isoDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            isoDate.setTimeZone(TimeZone.getTimeZone("UTC"));
            return isoDate.format(this.modifiedDate);
        } else {
            return "";
        }
    }

    /**
     * Gets the last modified date in HTTP date format.
     *
     * @return String
     */
    public String getHttpDate()
    {
        if (modifiedDate != null) {
            // Apache HttpClient's DateUtils formats in the RFC 1123 style used by HTTP headers, in
            // GMT.
            return DateUtils.formatDate(modifiedDate);
        } else {
            return "";
        }
    }

    /**
     * Setter.
     *
     * @param status The status.
     */
    public void setStatus(String status)
    {
        this.status = status;
    }

    /**
     * Getter.
     *
     * @return The item's finger print.
     */
    public String getFingerPrint()
    {
        return fingerPrint;
    }

    /**
     * Setter.
     *
     * @param fingerPrint The fingerPrint.
     */
    public void setFingerPrint(String fingerPrint)
    {
        this.fingerPrint = fingerPrint;
    }

    /**
     * Returns the item's decoded path: the WebDAV URI if present, otherwise the
     * local path with the local root removed, joined onto the base path.
     *
     * @param basePath the path prefix joined in front
     * @param localRoot the part removed from the local path
     * @return The path
     */
    public String getRelativePath(String basePath, String localRoot)
    {
        String path;
        // A WebDAV URI is only URL-decoded, and both arguments are ignored.
        if (this.hasDavUri()) {
            path = StringUtil.urlDecode(davUri);
        } else {
            // Example: localPath "/sdcard/sync/a.txt" with localRoot "/sdcard/sync" leaves
            // "/a.txt", which is joined onto basePath and then decoded. String.replace removes
            // every occurrence of localRoot, not just a leading one.
            path = localPath.replace(localRoot, "");
            path = StringUtil.joinPath(basePath, path);
            path = StringUtil.urlDecode(path);
            if (this.isDirectory()) {
                path = StringUtil.addTrailingSlash(path);
            }
        }

        return path;
    }

    /**
     * Getter.
     *
     * @return The item's last modified date.
     */
    public Date getModifiedDate()
    {
        return modifiedDate;
    }

    public String formatModifiedDate(String format)
    {
        String returnFormat;

        if (modifiedDate != null) {
            // format is a SimpleDateFormat pattern; an invalid pattern makes the constructor throw
            // IllegalArgumentException.
            returnFormat = new SimpleDateFormat(format, Locale.US).format(this.modifiedDate);
        } else {
            returnFormat = "";
        }
        return returnFormat;
    }

    public boolean isMapFile()
    {
        String fileName = this.name;
        String extension = StringUtil.getExtension(fileName);

        // Extension checks are exact string matches on whatever StringUtil.getExtension returns.
        return extension.equals("kml") || extension.equals("kmz") || extension.equals("gpx");
    }

    public boolean isHtml()
    {
        String extension = StringUtil.getExtension(this.name);

        return extension.equals("html") || extension.equals("htm") || extension.equals("xhtml");
    }

    public boolean isText()
    {
        String extension = StringUtil.getExtension(this.name);

        // Markdown extensions count as text too, through isMarkdown.
        return !this.isDirectory() && (extension.equals("txt") || extension.equals("py") || extension.equals("php") ||
                extension.equals("ini") || extension.equals("java") || extension .equals("c") ||
                extension.equals("m") || extension.equals("css") || extension.equals("sql") || extension.equals("sh") ||
                extension.equals("js") || extension.equals("rb") || extension.equals("xml") || extension.equals("yaml") ||
                extension.equals("pl") || extension.equals("diff") || extension.equals("shtml") ||
                extension.equals("cnf") || extension.equals("htaccess") || this.isMarkdown());
    }

    public boolean isMarkdown()
    {
        String extension = StringUtil.getExtension(this.name);

        return !this.isDirectory() && (extension.equals("markdown") || extension.equals("mdown") || extension.equals("mkdn") ||
                extension.equals("mkd") || extension.equals("md") || extension.equals("mdwn"));
    }

    public boolean isVideo()
    {

        String extension = StringUtil.getExtension(this.name);

        // Some extensions appear in several groups: 3gp is video, audio and music, and ogg is
        // video and music. Callers that test several predicates decide which one wins by their
        // order.
        return !this.isDirectory() && (extension.equals("mp4") || extension.equals("m4v") || extension.equals("webm") ||
                extension.equals("3gp") || extension.equals("ogg") || extension.equals("ts"));
    }

    public boolean isVector()
    {
        String extension = StringUtil.getExtension(this.name);

        return !this.isDirectory() && (extension.equals("svg") || extension.equals("emf"));
    }

    public boolean isAudio()
    {
        String extension = StringUtil.getExtension(this.name);

        return !this.isDirectory() && (extension.equals("mp3") || extension.equals("3gp") || extension.equals("wav") ||
                extension.equals("m4a") || extension.equals("flac"));
    }

    public boolean isMusic()
    {
        String extension = StringUtil.getExtension(this.name);

        return !this.isDirectory() && (extension.equals("mp3") || extension.equals("m4a") || extension.equals("ogg") ||
                extension.equals("3gp") || extension.equals("wav") || extension.equals("aac") || extension.equals("flac"));
    }

    public boolean isImage()
    {
        String extension = StringUtil.getExtension(this.name);

        // svg and emf count as images here and as vectors in isVector.
        return !this.isDirectory() && (extension.equals("jpg") || extension.equals("jpeg") || extension.equals("png") ||
                extension.equals("gif") || extension.equals("bmp") || extension.equals("svg") || extension.equals("emf") ||
                extension.equals("tif") || extension.equals("tiff"));
    }

    public boolean isOpenDocument()
    {
        String extension = StringUtil.getExtension(this.name);

        return extension.equals("odt") || extension.equals("ods");
    }

    public boolean isEpub()
    {
        return StringUtil.getExtension(this.name).equals("epub");
    }

    public boolean isDocx()
    {
        return StringUtil.getExtension(this.name).equals("docx");
    }

    public boolean isCsv()
    {
        return StringUtil.getExtension(this.name).equals("csv");
    }

    public boolean isPdf()
    {
        return StringUtil.getExtension(this.name).equals("pdf");
    }

    public boolean isLocalImage()
    {
        // Requires a local path, so an image that exists only remotely returns false.
        return (this.localPath != null) && this.isImage();
    }

    public boolean isZip()
    {
        String fileName = this.name;
        // Lowercases the whole name rather than taking the extension, so "Backup.ZIP" matches.
        String extension = fileName.toLowerCase();

        return extension.endsWith("zip");
    }

    public boolean isArchive()
    {
        String extension = StringUtil.getExtension(this.name);

        return extension.equals("zip") || extension.equals("rar");
    }

    /**
     * Computes the local file's finger print. This method should only be called
     * if the FSItem represents a local file on the file system. Otherwise, set
     * the fingerPrint manually.
     */
    public void computeFingerPrint()
    {
        // Without a local path the fingerprint becomes the empty string, which toJson then writes
        // out.
        if (this.localPath != null) {
            this.fingerPrint = FileUtils.computeFingerPrint(this.localPath);
        } else {
            this.fingerPrint = "";
        }
    }

    /**
     * Determines if the item has a WebDAV URI.
     *
     * @return True if a non-empty URI exists.
     */
    public boolean hasDavUri()
    {
        return (davUri != null && davUri.length() > 0);
    }

    /**
     * Generates a JSON object that represents the item.
     *
     * @return The JSON object.
     */
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();

        try {
            final SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
            json.put("DAVURI", this.davUri);
            json.put("fullLocalPath", this.localPath);
            json.put("fileSize", this.size);
            json.put("fileType", this.fileType);
            json.put("filename", this.name);
            if (this.creationDate != null) {
                json.put("creationDate", fmt.format(this.creationDate));
            }
            if (this.modifiedDate != null) {
                json.put("lastModified", fmt.format(this.modifiedDate));
            }
            // A missing fingerprint is computed and stored on this item first, so calling toJson
            // can change the item.
            if (this.fingerPrint == null) {
                this.computeFingerPrint();
                json.put("fingerPrint", this.fingerPrint);
            } else {
                json.put("fingerPrint", this.fingerPrint);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Getter.
     *
     * @return The item's file type.
     */
    public String getFileType()
    {
        return fileType == null ? FSItem.FILE_TYPE_REGULAR : fileType;
    }

    public String getStatus()
    {
        // A null status reads as a successful response line, so items without a status count as
        // authorized.
        return status == null ? "HTTP/1.1 200 OK" : status;
    }

    public boolean isAuthorized()
    {
        // Both authorization checks test for the substring "401" anywhere in the status line.
        return !getStatus().contains("401");
    }

    public boolean isUnauthorized()
    {
        return getStatus().contains("401");
    }

    public boolean isAccessible()
    {
        // Reads the raw field: null is accessible, and so is any status containing neither "403"
        // nor "412".
        return this.status == null || (!this.status.contains("403") && !this.status.contains("412"));
    }

    @Override
    public int compareTo(Object item)
    {
        // Throws ClassCastException for non-FSItem arguments. Because the left item's sortMode
        // decides, every item in one sorted collection should carry the same mode.
        return this.compareWith((FSItem)item);
    }



    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order must match the Parcel constructor exactly. status, cachePath, selected,
        // dirty and sortMode are not written, so a received item starts with the defaults for
        // them.
        dest.writeString(davUri);
        dest.writeString(localPath);
        dest.writeDouble(size);
        dest.writeString(fileType);
        dest.writeString(name);
        // A null date is written as the current time, so after unparcelling both dates are always
        // non-null.
        if (this.creationDate != null) {
            dest.writeLong(creationDate.getTime());
        } else {
            dest.writeLong(new Date().getTime());
        }
        if (this.modifiedDate != null) {
            dest.writeLong(modifiedDate.getTime());
        } else {
            dest.writeLong(new Date().getTime());
        }
        dest.writeString(fingerPrint);
    }

    protected FSItem(Parcel parcel)
    {
        davUri = parcel.readString();
        localPath = parcel.readString();
        size = parcel.readDouble();
        fileType = parcel.readString();
        name = parcel.readString();
        creationDate = new Date(parcel.readLong());
        modifiedDate = new Date(parcel.readLong());
        fingerPrint = parcel.readString();
    }

    public static final Parcelable.Creator CREATOR = new FSItemCreator();

    /**
     * @return the dirty
     */
    public boolean isDirty()
    {
        return dirty;
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
        // Example: 5 or -1 both become SORT_BY_NAME.
        if (this.sortMode > FSItem.SORT_BY_MODIFIED || this.sortMode < FSItem.SORT_BY_NAME) {
            this.sortMode = FSItem.SORT_BY_NAME;
        }
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public void setSize(Double size)
    {
        this.size = size;
    }

    public void setDavUri(String davUri)
    {
        this.davUri = davUri;
    }

    public void setLocalPath(String localPath)
    {
        this.localPath = localPath;
    }

    public void setFileType(String fileType)
    {
        this.fileType = fileType;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setCreationDate(Date creationDate)
    {
        this.creationDate = creationDate;
    }

    public void setModifiedDate(Date modifiedDate)
    {
        this.modifiedDate = modifiedDate;
    }

    public void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }
}
