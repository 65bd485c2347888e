// Stand-in for the Facebook SDK's HTTP method (obfuscated name `l0`, not served here).
package com.facebook;

public enum l0 {
    GET
}
