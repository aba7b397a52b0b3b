/*
 * Chooses the feature checker for a device from its integer device type.
 */
package com.nordaren.core.feature;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sys.XmSystemImpl;

public class CheckerFactory {

    public static FeatureChecker getChecker(XmDevice device) {
        // A null device gives a null checker, and the dispatcher reads that as unsupported.
        if (null == device) {
            return null;
        }
        FeatureChecker checker = createChecker(device);
        return checker;
    }

    private static FeatureChecker createChecker(XmDevice device) {
        FeatureChecker checker = null;
        int devType = device.getmDevType();
        // Types 0 to 3 and -1 each map to one subclass, for example type 3 gives
        // ProFeatureChecker.
        if (devType == 0) {
            checker = new BasicFeatureChecker();
        } else if (devType == 1) {
            checker = new LiteFeatureChecker();
        } else if (devType == 2) {
            checker = new SidelookFeatureChecker();
        } else if (devType == 3) {
            checker = new ProFeatureChecker();
        } else if(devType == -1){
            checker = new UnknownTypeFeatureChecker();
        } else {
            // Any other type is logged and gives null, so every feature of such a device is
            // reported unsupported.
            XmSystemImpl.getSystemInstance().getLoggerConfig()
                    .error("@getCheckerFromParseDev unkown devtype:" + devType);
            checker = null;
        }
        return checker;
    }
}
