package com.ss.union.sdk.init.setup;

import android.content.Context;

import app.login.AgreementUrls;
import game.applog.internal.GameSdkConfig;

/**
 * Start-up setup that GameSdkInitializer.doInit runs before the privacy check: points the SDK's
 * server addresses at the configured server.
 */
public class SdkInitHelper {
    public static void init(Context context, GameSdkConfig config) {
        AgreementUrls.init(config.getServerUrl());
    }
}
