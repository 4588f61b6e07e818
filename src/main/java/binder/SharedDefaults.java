/*
 * Holds one shared instance and a one-element array containing that same object.
 */
package binder;

import shared.SharedInstance;

public final class SharedDefaults {
    public static final SharedInstance sharedInstance = new SharedInstance();
    public static final SharedInstance[] sharedInstances = {sharedInstance};
}
