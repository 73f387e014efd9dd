package com.lordalix.bean;

/**
 * Text and image parts of a post or reply body, both strings.
 */
public class QustionInfo {

    // "CTxt": "地方",
    // "CImg": "/Date(1453796445684)/",

    public String CTxt;
    public String CImg;
}
