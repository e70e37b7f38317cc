// Stand-in for the Facebook Audience Network SDK (not served here): only the members this project calls.
package com.facebook.ads;

/** An ad that reports to an AdListener. */
public interface Ad {
}
