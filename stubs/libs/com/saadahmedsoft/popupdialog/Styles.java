// Stand-in for the com.saadahmedsoft popup-dialog library: only the members this app calls.
package com.saadahmedsoft.popupdialog;

public enum Styles {
    PROGRESS,
    FAILED,
    IOS
}
