/*
 * Entry points that give a config builder and an identity filter.
 */
package com.base.common.easylut;

public class LutFactory {

    public static LutConfig.ConfigBuilder createConfigBuilder() { return new LutConfig.ConfigBuilder(); }

    public static LutFilter createFilter() { return new IdentityLutFilter(); }
}
