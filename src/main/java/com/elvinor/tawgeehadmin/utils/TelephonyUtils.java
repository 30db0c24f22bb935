/*
 * Reads a device serial number by calling the hidden android.os.SystemProperties.get through
 * reflection, falling back to Build fields. getDeviceSerial chooses a route by manufacturer:
 * Lenovo devices read one vendor property through GetSystemPropertyString, and other devices try
 * several property names in turn. On either route, a result still empty or "unknown" falls back to
 * Build.SERIAL, then to Build.getSerial(). A reflection failure on the non-Lenovo route returns
 * null.
 */
package com.elvinor.tawgeehadmin.utils;

import android.os.Build;

import java.lang.reflect.Method;

public class TelephonyUtils {
    /** Telephony Utils class - contains methods that deal with device Telephony Info
     */

    private static String UNKNOWN = "unknown";
    public static String getDeviceSerial(){
        String deviceSerial = null;
        // The match is case-insensitive and by substring, so any manufacturer string containing
        // "lenovo" takes this route.
        if(Build.MANUFACTURER.toLowerCase().contains("lenovo")){
            deviceSerial = GetLenovoManufacturerSerialNumber();

            // GetSystemPropertyString passes "unknown" as the default, so that string marks an
            // unset property here.
            if ((deviceSerial.equals(UNKNOWN))) {
                deviceSerial = Build.SERIAL;
            }
            if (deviceSerial.equals(UNKNOWN) || deviceSerial.equals("")) {
                deviceSerial = Build.getSerial();
            }
        }else{
            try {
                Class  cls = Class.forName("android.os.SystemProperties");
                Method method = cls.getMethod("get", String.class);
                // try each property until one gives a value
                deviceSerial = (String) method.invoke(cls, "gsm.sn1");

                // An empty result moves on to the next property name, which fixes the order
                // gsm.sn1, ril.serialnumber, ro.serialno, then sys.serialnumber.
                if (deviceSerial.equals("")) {
                    deviceSerial = (String) method.invoke(cls, "ril.serialnumber");
                }
                if (deviceSerial.equals("")) {
                    deviceSerial = (String) method.invoke(cls, "ro.serialno");
                }
                if (deviceSerial.equals("")) {
                    deviceSerial = (String) method.invoke(cls, "sys.serialnumber");
                }
                if (deviceSerial.equals("") || deviceSerial.equals(UNKNOWN)) {
                    deviceSerial = Build.SERIAL;
                }
                if (deviceSerial.equals("") || deviceSerial.equals(UNKNOWN)) {
                    deviceSerial = Build.getSerial();
                }


            } catch (Exception e) {
                e.printStackTrace();
                // A failure anywhere in this block skips the Build fallbacks and returns null.
                return  null;
            }
        }

        return deviceSerial;
    }

    /*
        *A function to obtain the device serial number on Lenovo models
        *from the ro.lenovosn2 system property.
        */
    public static String GetLenovoManufacturerSerialNumber(){
        return GetSystemPropertyString("ro.lenovosn2");
    }

    public  static String GetSystemPropertyString(String propName) {
        String retval = "unknown";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // The two-argument get returns the given default, "unknown", when the property is
            // unset.
            retval = (String)get.invoke(c, propName, UNKNOWN);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return retval;
    }
}
