package com.tencent.mm.opensdk.constants;

/**
 * Stand-in for the WeChat SDK's version constants (billing): the API level pay needs.
 */
public final class Build {
    public static final int PAY_SUPPORTED_SDK_INT = 0x22000001;
}
