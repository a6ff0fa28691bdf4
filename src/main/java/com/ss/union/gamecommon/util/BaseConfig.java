package com.ss.union.gamecommon.util;

/** Base of the SDK's static configuration holders (e.g. CarrierConfig). */
public class BaseConfig {
}
