/*
 * Read-only record of one special-topic video: the constructor sets every field once and there are
 * no setters. id is an int, while sourceid is a String.
 */
package com.priritro.huanxiang_3jidisdk.entity;

/**
 * 专题视频
 */
public class SpecialVideo {
    private int id;
    private String title;
    private String source_video_name;
    private String videoUrl;
    private String zt_type;
    private String sourceid;
    private String imageUrl;

    /**
     * Parameters follow the field order; six of the seven are Strings, so arguments passed in the
     * wrong order still compile and are stored as given.
     */
    public SpecialVideo(int id, String title, String source_video_name, String videoUrl, String zt_type, String sourceid, String imageUrl) {
        this.id = id;
        this.title = title;
        this.source_video_name = source_video_name;
        this.videoUrl = videoUrl;
        this.zt_type = zt_type;
        this.sourceid = sourceid;
        this.imageUrl = imageUrl;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSource_video_name() {
        return source_video_name;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getZt_type() {
        return zt_type;
    }

    public String getSourceid() {
        return sourceid;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
