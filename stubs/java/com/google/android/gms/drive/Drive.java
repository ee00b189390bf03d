package com.google.android.gms.drive;

import com.google.android.gms.common.api.Scope;

/** Stand-in for the Play services Drive API (not served): only the file scope that sign-in asks for. */
public final class Drive {

    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");

    private Drive() {
    }
}
