package com.obvifen.platform;

import java.util.HashMap;

/**
 * Statistic types that _QdSendStatistic handles through its action table, each mapped to the
 * number of its case there.
 */
public class PlatformSdkAction {
    public static HashMap<String, Integer> sHashMap = new HashMap<String, Integer>();

    static {
        // the message is kept as the role's creation time
        sHashMap.put("Role_Create_Time_Action", 4);
        // SDK 4002, the anti-addiction check
        sHashMap.put("Anti_Addiction_Action", 9);
        sHashMap.put("Sdk_4003_Action", 10);
        sHashMap.put("Sdk_4001_Action", 11);
        // role info from the message; role level 1 reports createRole, others levelChange
        sHashMap.put("Level_Change_Action", 12);
        // every field of the message goes to SDK 1100
        sHashMap.put("Sdk_Statistic_Action", 13);
    }
}
