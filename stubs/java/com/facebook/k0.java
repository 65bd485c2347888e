// Stand-in for the Facebook SDK's graph response (obfuscated name `k0`, not served here); callers
// use it as a type only.
package com.facebook;

public class k0 {
}
