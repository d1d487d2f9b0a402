/*
 * Holds the descriptive, geographic and storage data of one chart as a mutable record. The
 * constructor and resetDefaults put every listed field into a known empty state: zero vectors,
 * empty strings, epoch dates and a fresh chartLog. Callers then fill it through setters, some of
 * which apply rules of their own. setGeometry keeps southEast and center only for kind 3, and
 * setValidity clears the bounds when validity is off. logEvent appends entries to the registry
 * that resetDefaults creates, so a reset also drops any entries logged before it.
 */
package com.seltefen.chart;

import com.seltefen.util.LinkRegistry;

import com.seltefen.util.Vec2;

import java.util.Date;
import java.util.UUID;

public class ChartInfo {

    /**
     * Format kept in chartFormat; resetDefaults selects Image, and no setter for it appears in
     * this class.
     */
    public enum ChartFormat {
        Image,
        DKW1,
        BSB
    }

    // index
    private Vec2 origin;
    private Vec2 northWest;
    private Vec2 southEast;
    private int kind;
    private Vec2 northEast;
    private Vec2 southWest;
    private Vec2 center;
    private String title;
    private String subtitle;
    private String edition;
    private int scale;
    private Date updated;
    private Boolean visible;
    private UUID uuid;
    private String author;
    private String publisher;
    private String copyright;
    /**
     * Event registry written through logEvent; it is replaced, not cleared, by resetDefaults.
     */
    private LinkRegistry chartLog;

    // validity
    private Boolean hasValidity;
    private double westBound;
    private double eastBound;
    private Date validUntil;

    // offline chart
    private int quality;
    private String fileName;
    private String filePath;
    private long fileSize;
    private String fileHash;
    private String kapPath;
    private Projection region;

    // online chart
    private ChartFormat chartFormat;
    private String imageUrl;
    private String thumbnailUrl;
    private String tileUrl;
    private String downloadUrl;

    // info
    private String sourceUrl;
    private String legend;
    private String notes;


    /**
     * Package-private, so instances are created from within this package and always start from the
     * resetDefaults state.
     */
    ChartInfo() {
        this.resetDefaults();
    }

    public void logEvent(LinkRegistry.LinkType type, String name, String content)
    {
        // Relies on chartLog being non-null, which the constructor guarantees by calling
        // resetDefaults.
        this.chartLog.addLink(type, name, content);
    }

    /**
     * Restores the state of a newly built object and can be called again to reuse an instance.
     */
    public void resetDefaults()
    {
        this.origin = new Vec2(0, 0);
        this.northWest = new Vec2(0, 0);
        this.southEast = new Vec2(0, 0);
        this.kind = 0;
        this.northEast = new Vec2(0, 0);
        this.southWest = new Vec2(0, 0);
        this.center = new Vec2(0, 0);
        this.title = "";
        this.subtitle = "";
        this.edition = "";
        this.scale = 0;
        this.updated = new Date(0);
        this.visible = true;
        // uuid and region start as null rather than as empty values, so their getters can return
        // null.
        this.uuid = null;
        this.author = "";
        this.publisher = "";
        this.copyright = "";
        // A new registry replaces the old one, so events logged earlier are not carried over.
        this.chartLog = new LinkRegistry();

        this.hasValidity = false;
        this.westBound = 0;
        this.eastBound = 0;
        // Here the default is the epoch date, while setValidity with hasValidity false stores null
        // instead.
        this.validUntil = new Date(0);

        this.quality = 0;
        this.fileName = "";
        this.filePath = "";
        // fileSize starts at 4096 rather than 0, so an unset entry reports that size.
        this.fileSize = 4096L;
        this.fileHash = "";
        this.kapPath = "";
        this.region = null;

        this.imageUrl = "";
        this.thumbnailUrl = "";
        this.tileUrl = "";
        this.downloadUrl = "";
        this.chartFormat = ChartFormat.Image;

        this.sourceUrl = "";
        this.legend = "";
        this.notes = "";
    }


    public Vec2 getOrigin() {return origin;}

    public Vec2 getNorthWest() {return northWest;}

    public Vec2 getSouthEast() {return southEast;}

    public int getKind() {return kind;}

    public Vec2 getNorthEast() {return northEast;}

    public Vec2 getSouthWest() {return southWest;}

    public Vec2 getCenter() {return center;}

    public String getTitle() {return title;}

    public String getSubtitle() {return subtitle;}

    public String getEdition() {return edition;}

    public int getScale() {return scale;}

    public Date getUpdated() {return updated;}

    public UUID getUuid() {return uuid;}

    public String getAuthor() {return author;}

    public String getPublisher() {return publisher;}

    public String getCopyright() {return copyright;}

    public int getQuality() {return quality;}

    public String getFileName() {return fileName;}

    public String getFilePath() {return filePath;}

    public long getFileSize() {return fileSize;}

    public String getFileHash() {return fileHash;}

    public Projection getRegion() {return region;}

    public String getImageUrl() {return imageUrl;}

    public String getThumbnailUrl() {return thumbnailUrl;}

    public String getTileUrl() {return tileUrl;}

    public String getDownloadUrl() {return downloadUrl;}

    public String getSourceUrl() {return sourceUrl;}

    public String getLegend() {return legend;}

    public String getNotes() {return notes;}

    /**
     * For kind 3 all six corner and centre vectors are stored. For any other kind, southEast and
     * center are replaced by a new (0, 0), so with kind 1 the passed southEast is ignored and
     * getSouthEast returns (0, 0). The remaining vectors are stored by reference as given.
     */
    public void setGeometry(int kind, Vec2 origin, Vec2 northWest, Vec2 southEast, Vec2 northEast, Vec2 southWest, Vec2 center)  {
        this.kind = kind;
        this.origin = origin;
        this.northWest = northWest;
        if (kind == 3) {
            this.southEast = southEast;
        } else {
            this.southEast = new Vec2(0, 0);
        }
        this.northEast = northEast;
        this.southWest = southWest;
        if (kind == 3) {
            this.center = center;
        } else {
            this.center = new Vec2(0, 0);
        }
    }

    public void setTitle(String title) {this.title = title;}

    public void setSubtitle(String subtitle) {this.subtitle = subtitle;}

    public void setEdition(String edition) {this.edition = edition;}

    public void setScale(int scale) {this.scale = scale;}

    public void setUpdated(Date updated) {this.updated = updated;}

    public void setUuid(UUID uuid) {this.uuid = uuid;}

    public void setAuthor(String author) {this.author = author;}

    public void setPublisher(String publisher) {this.publisher = publisher;}

    public void setCopyright(String copyright) {this.copyright = copyright;}

    /**
     * With hasValidity true the three values are stored as given. With false they are ignored: the
     * bounds become 0 and validUntil becomes null.
     */
    public void setValidity(boolean hasValidity, double westBound, double eastBound, Date validUntil) {
        this.hasValidity = hasValidity;
        if (hasValidity) {
            this.westBound = westBound;
            this.eastBound = eastBound;
            this.validUntil = validUntil;
        } else {
            this.westBound = 0;
            this.eastBound = 0;
            this.validUntil = null;
        }
    }

    public void setQuality(int quality) {this.quality= quality;}

    public void setFileName(String fileName) {this.fileName = fileName;}

    public void setFilePath(String filePath) {this.filePath = filePath;}

    public void setFileSize(long fileSize) {this.fileSize = fileSize;}

    public void setFileHash(String fileHash) {this.fileHash = fileHash;}

    public void setKapPath(String kapPath) {this.kapPath = kapPath;}

    public void setRegionInfo(Projection region) {this.region = region;}

    public void setImageUrl(String imageUrl) {this.imageUrl = imageUrl;}

    public void setThumbnailUrl(String thumbnailUrl) {this.thumbnailUrl = thumbnailUrl;}

    public void setTileUrl(String tileUrl) {this.tileUrl = tileUrl;}

    public void setDownloadUrl(String downloadUrl) {this.downloadUrl = downloadUrl;}

    public void setSourceUrl(String sourceUrl) {this.sourceUrl = sourceUrl;}

    public void setLegend(String legend) {this.legend = legend;}

    public void setNotes(String notes) {this.notes = notes;}




}
