/*
 * Maps a stored alarm sound filename to a raw resource id in two steps. A switch turns each of the
 * nineteen known filenames into a resource name by dropping the .mp3 extension, then
 * Resources.getIdentifier looks that name up in the app's own package at run time. Both methods
 * spell the fallback resource name as the same literal, so renaming that resource means changing
 * both.
 */
package com.obvetix.radiolikemee.commons.alarm;

import android.content.Context;

/**
 * Resolves a stored alarm sound filename (e.g. `auferstanden_gestanden.mp3`)
 * to the id of the matching raw resource. Unknown or missing filenames
 * resolve to the `notification_und_fallback` sound.
 */
public class NotificationSoundResolver {

    /**
     * Returns the raw resource id for the supplied filename, or the fallback
     * sound when the filename is null or unknown. The filename is matched verbatim.
     */
    public static int soundResourceId(Context context, String soundFilename) {
        String resourceName;
        // Null is handled before the switch because switching on a null String throws
        // NullPointerException.
        if (soundFilename == null) {
            resourceName = "notification_und_fallback";
        } else {
            // Matching is exact and case-sensitive, so "Marimba.mp3" or "marimba" without the
            // extension falls to the default, while "digi_wecker.mp3" gives "digi_wecker".
            switch (soundFilename) {
                case "auferstanden_gestanden.mp3":
                    resourceName = "auferstanden_gestanden";
                    break;
                case "babylachen.mp3":
                    resourceName = "babylachen";
                    break;
                case "digi_wecker.mp3":
                    resourceName = "digi_wecker";
                    break;
                case "hansa.mp3":
                    resourceName = "hansa";
                    break;
                case "himmlisch.mp3":
                    resourceName = "himmlisch";
                    break;
                case "kaffeemaschine.mp3":
                    resourceName = "kaffeemaschine";
                    break;
                case "leicht_locker.mp3":
                    resourceName = "leicht_locker";
                    break;
                case "marimba.mp3":
                    resourceName = "marimba";
                    break;
                case "meckerwecker.mp3":
                    resourceName = "meckerwecker";
                    break;
                case "moewen.mp3":
                    resourceName = "moewen";
                    break;
                case "nat_wecker.mp3":
                    resourceName = "nat_wecker";
                    break;
                case "pauken_trompeten.mp3":
                    resourceName = "pauken_trompeten";
                    break;
                case "playmates.mp3":
                    resourceName = "playmates";
                    break;
                case "retrowecker.mp3":
                    resourceName = "retrowecker";
                    break;
                case "schiffshupe.mp3":
                    resourceName = "schiffshupe";
                    break;
                case "segeln.mp3":
                    resourceName = "segeln";
                    break;
                case "sendestartsong.mp3":
                    resourceName = "sendestartsong";
                    break;
                case "strand.mp3":
                    resourceName = "strand";
                    break;
                case "waldvoegel.mp3":
                    resourceName = "waldvoegel";
                    break;
                // Adding a sound needs both a case here and a raw file of that name; a case alone
                // only yields an unfound name.
                default:
                    resourceName = "notification_und_fallback";
                    break;
            }
        }
        // getIdentifier returns 0 when no raw resource has this name, so a listed case whose file
        // is absent gives 0 rather than the fallback id.
        return context.getResources().getIdentifier(resourceName, "raw", context.getPackageName());
    }

    /**
     * Returns the raw resource id of the fallback sound.
     */
    public static int fallbackSoundResourceId(Context context) {
        // Also returns 0 if the fallback raw file is not packaged.
        return context.getResources().getIdentifier("notification_und_fallback", "raw", context.getPackageName());
    }
}
