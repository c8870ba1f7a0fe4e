package com.galvano.platform.common;

import com.galvano.platform.Galvano;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.utils.DeviceUtilsManager;

/**
 * Game-level settings of the SDK.
 */
public class JoypleGameInfoManager {
    /**
     * The store the game is set up for; null while no store is set up.
     */
    private Market market;

    public static JoypleGameInfoManager GetInstance() {
        return JoypleGameInfoManagerHolder.instance;
    }

    /**
     * The language of the SDK's context, as DeviceUtilsManager.getDeviceLanguage gives it.
     */
    public String getJoypleLanguage() {
        return DeviceUtilsManager.getDeviceLanguage(Galvano.getStaticContext());
    }

    public Market getMarket() {
        return market;
    }

    private static final class JoypleGameInfoManagerHolder {
        public static final JoypleGameInfoManager instance = new JoypleGameInfoManager();
    }
}
