/*
 * Holds one ePub table-of-contents entry with its title, a link target split into href and anchor,
 * nesting depth and page number, and moves it across process or component boundaries as an Android
 * Parcel. The Parcel constructor reads fields in exactly the order writeToParcel writes them.
 */
package net.ixvelix.webdisk.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Table of Contents Section for an ePub file.
 */
public class ePubTOCSection implements Parcelable {
    public static final Parcelable.Creator CREATOR = new SectionCreator();
    private String title;
    private Integer depth;
    private Number pageNumber;
    private String href;
    private String anchor;

    public ePubTOCSection() {
    }

    /**
     * Reads title, href, anchor, page number, depth: the same order writeToParcel uses, which must
     * stay in step.
     */
    protected ePubTOCSection( Parcel in ) {
        title = in.readString();
        href = in.readString();
        anchor = in.readString();
        pageNumber = in.readInt();
        depth = in.readInt();
    }

    public Integer getDepth() {
        return depth;
    }

    public Number getPageNumber() {
        return pageNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setDepth( Integer depth ) {
        this.depth = depth;
    }

    public void setPageNumber( Number pageNumber ) {
        this.pageNumber = pageNumber;
    }

    public void setTitle( String title ) {
        this.title = title;
    }

    /**
     * Page number and depth are not required for completeness.
     */
    public boolean isComplete() {
        return title != null && href != null && anchor != null;
    }

    public String getHref() {
        return href;
    }

    public void setHref( String href ) {
        this.href = href;
    }

    public String getAnchor() {
        return anchor;
    }

    public void setAnchor( String anchor ) {
        this.anchor = anchor;
    }

    public void setPageNumberFromString( String number ) {
        // Throws NumberFormatException on null or non-numeric text, such as "iv".
        pageNumber = Integer.parseInt( number );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int i ) {
        dest.writeString(title);
        dest.writeString(href);
        dest.writeString(anchor);
        // A null page number or depth is written as 0, so after a round trip null comes back as 0.
        if ( pageNumber != null ) {
            // intValue truncates a non-integer Number: 2.7 is written as 2.
            dest.writeInt(pageNumber.intValue());
        } else {
            dest.writeInt( 0 );
        }
        if ( depth != null ) {
            dest.writeInt(depth);
        } else {
            dest.writeInt( 0 );
        }
    }
}
