/*
 * Contract for banner items, each exposing a URL string and a title.
 */
package com.daldavan.shenzhenheadline.interfaces;

public interface BannerEntity {
    String getUrl();

    String getTitle();
}
