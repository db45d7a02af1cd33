package com.quateto;

public class Config {
    /**
     * Prefs key of the VIP flag (placeholder name: the code never shows the value).
     */
    public static final String VIP_PARAM = "vip_param";
}
