package com.google.android.gms.drive;

/** Stand-in for the Play services Drive API (not served); the code names the type only. */
public class DriveClient {
}
