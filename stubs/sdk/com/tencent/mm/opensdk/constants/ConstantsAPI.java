package com.tencent.mm.opensdk.constants;

/**
 * Stand-in for the WeChat SDK's command types (billing): the one the app checks.
 */
public interface ConstantsAPI {
    int COMMAND_PAY_BY_WX = 5;
}
