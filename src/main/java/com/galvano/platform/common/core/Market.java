package com.galvano.platform.common.core;

/**
 * The app store a game is set up for.
 */
public interface Market {
    String getMarketCode(boolean isLegacyCode);
}
