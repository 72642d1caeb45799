package net.renvifen.hamiapps.sdk.utility;

/**
 * Small helpers shared across the SDK.
 */
public class MiscUtility
{
    /**
     * Turns a hex string, two digits a byte, into the bytes it spells.
     */
    public static byte[] hexStringToByteArray(String s)
    {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }
}
