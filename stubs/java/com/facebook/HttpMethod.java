// Stand-in for the Facebook SDK's HTTP method (not served here).
package com.facebook;

public enum HttpMethod {
    /**
     * Only GET here; the SDK also has POST and DELETE.
     */
    GET
}
