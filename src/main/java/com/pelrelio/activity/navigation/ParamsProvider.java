/*
 * Supplies the extras Bundle that Navigator attaches to launch Intents.
 */
package com.pelrelio.activity.navigation;

import android.os.Bundle;

public interface ParamsProvider {
    Bundle toBundle();
}
