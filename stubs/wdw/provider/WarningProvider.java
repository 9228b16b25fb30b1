// Stand-in for the outside wrong-way-driver (WDW) warning provider, which can't be had here. The real
// one decides from the positions it is given whether a warning is due; this one keeps the listener
// and passes a warning on when one is raised through raise(), as the provider would (a run's or
// test's host part raises it).
package wdw.provider;

import android.location.Location;

public final class WarningProvider {

    public interface Listener {
        /** ownVehicle: the user's own car drives the wrong way; otherwise a wrong-way driver is ahead. */
        void onWarning(boolean ownVehicle);
    }

    private static Listener listener;

    private WarningProvider() {
    }

    public static synchronized void start(Listener l) {
        listener = l;
    }

    public static synchronized void stop() {
        listener = null;
    }

    public static void onLocation(Location location) {
    }

    /** Passes a warning to the running service; false when none runs. */
    public static boolean raise(boolean ownVehicle) {
        Listener l;
        synchronized (WarningProvider.class) {
            l = listener;
        }
        if (l == null) return false;
        l.onWarning(ownVehicle);
        return true;
    }
}
