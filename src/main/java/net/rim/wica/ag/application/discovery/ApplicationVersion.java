/*
 * Compares three-part dotted version numbers, given either as strings or as 3-element byte arrays.
 * The result is 1 when the first argument is lower, 0 when both are equal and -1 when the first is
 * higher, which is the reverse of the usual Comparable sign. Comparison stops at the first part
 * that differs. isLaterVersion builds on the string comparison.
 */
package net.rim.wica.ag.application.discovery;

import java.util.StringTokenizer;

public class ApplicationVersion {
    private static final int VERSION_PART_COUNT = 3;
    private static final String VERSION_PART_DELIM = ".";

    /**
     * Compare the given versions.
     *
     * @param versionA Version string.
     * @param versionB Version string.
     *
     * @return 1 if A < B
     *         0 if A == B
     *         -1 if A > B
     */
    public static int compareVersions(String versionA, String versionB) {
        StringTokenizer versionAParts = new StringTokenizer(versionA, VERSION_PART_DELIM);
        StringTokenizer versionBParts = new StringTokenizer(versionB, VERSION_PART_DELIM);

        if((versionAParts.countTokens() != VERSION_PART_COUNT) || (versionBParts.countTokens() != VERSION_PART_COUNT)) {
            throw new IllegalArgumentException();
        }

        int result = 0;

        for(int verPartIndex=0; verPartIndex<VERSION_PART_COUNT; verPartIndex++) {
            // Each part must be a decimal integer. A part like "1a" throws NumberFormatException.
            int verAPart = Integer.parseInt(versionAParts.nextToken());
            int verBPart = Integer.parseInt(versionBParts.nextToken());

            // Example: for "1.2.3" against "1.3.0", the first parts are equal, then 2 < 3, so the
            // result is 1 and the third parts are never read.
            if(verAPart < verBPart) {
                result = 1;
                break;
            }
            else if (verAPart > verBPart) {
                result = -1;
                break;
            }
        }

        return result;
    }

    /**
     * Compare byte arrays.
     *
     * @param versionA Version array.
     * @param versionB Version array.
     *
     * @return 1 if A < B
     *         0 if A == B
     *         -1 if A > B
     *
     * @throws IllegalArgumentException
     */
    public static int compareVersions(byte[] versionA, byte[] versionB) {
        if((versionA.length != VERSION_PART_COUNT) || (versionB.length != VERSION_PART_COUNT)) {
            throw new IllegalArgumentException();
        }

        int result = 0;

        for(int verPartIndex=0; verPartIndex<VERSION_PART_COUNT; verPartIndex++) {
            // Bytes are compared as signed values, so each part effectively ranges from -128 to
            // 127.
            if(versionA[verPartIndex] < versionB[verPartIndex]) {
                result = 1;
                break;
            }
            else if (versionA[verPartIndex] > versionB[verPartIndex]) {
                result = -1;
                break;
            }
        }

        return result;
    }

    /**
     * Returns true if the existing version is less than the later version.
     *
     * @param existingVersion
     * @param laterVersion
     */
    public static boolean isLaterVersion(String existingVersion, String laterVersion) {
        // The result is true only when the existing version is strictly lower. For example,
        // "1.0.0" against "1.1.0" gives true, and equal versions give false.
        return ApplicationVersion.compareVersions(existingVersion, laterVersion) > 0;
    }
}
