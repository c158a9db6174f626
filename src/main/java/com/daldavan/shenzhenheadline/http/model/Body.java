/*
 * String-keyed map of values whose entries may vanish once their keys become unreachable.
 */
package com.daldavan.shenzhenheadline.http.model;

import java.util.WeakHashMap;

public class Body extends WeakHashMap<String, Object>{


}
