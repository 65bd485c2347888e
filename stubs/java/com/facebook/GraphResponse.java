// Stand-in for the Facebook SDK's graph response (not served here); callers
// use it as a type only.
package com.facebook;

/**
 * Holds nothing here; the SDK's response carries the returned JSON and any error.
 */
public class GraphResponse {
}
