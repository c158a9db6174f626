/*
 * Raw, untyped weak-keyed map; RequestHeaderUtils fills one with device and request header fields.
 */
package com.daldavan.shenzhenheadline.http.model;

import java.util.WeakHashMap;

public class Head extends WeakHashMap {


}
