// Stand-in for the Adjust SDK's attribution (see Adjust.java).
package com.adjust.sdk;

public class AdjustAttribution {
    public String adid;
}
