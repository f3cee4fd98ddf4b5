// Stands in for MetaApp's build config (com.meta.config.LibBuildConfig), read by RouterModuleImpl.
package com.meta.config;

public final class LibBuildConfig {

    public static final int META_VERSION_CODE = 4010000;
    public static final String META_VERSION_NAME = "4.1.0";
}
