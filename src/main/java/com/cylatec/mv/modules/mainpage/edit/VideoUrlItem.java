/*
 * Serializable holder pairing a name with a URL string.
 */
package com.cylatec.mv.modules.mainpage.edit;

import java.io.Serializable;

public class VideoUrlItem implements Serializable {
    public String name;
    public String url;
}
