/*
 * Integer codes for download state: pending, done, failed.
 */
package model;

public class DownloadStatus
{
    public static final int TO_DOWNLOAD = 0;
    public static final int DONE = 1;
    public static final int FAILED = 2;
}
