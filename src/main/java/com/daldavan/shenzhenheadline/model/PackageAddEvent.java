/*
 * Event carrying a single package name string.
 */
package com.daldavan.shenzhenheadline.model;

public class PackageAddEvent {
    public String packageName;
}
