/*
 * Abstract Service subclass with no members; concrete subclasses must still implement onBind.
 */
package com.elretia.rig.base;

import android.app.Service;

public abstract class BaseService extends Service {
}
