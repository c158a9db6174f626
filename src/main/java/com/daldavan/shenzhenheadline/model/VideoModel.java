package com.daldavan.shenzhenheadline.model;

/**
 * Element type of NewsModel.data; the feed's video entries are not read by the app.
 */
public class VideoModel {
}
