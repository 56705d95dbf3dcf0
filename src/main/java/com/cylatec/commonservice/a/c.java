package com.cylatec.commonservice.a;

/**
 * A picture was chosen and cropped for sharing: its file.
 */
public class c {
    /**
     * Path of the cropped picture's file, as given to the constructor.
     */
    public String filePath;

    public c(String filePath) {
        this.filePath = filePath;
    }
}
