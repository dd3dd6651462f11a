// Stand-in for the me.ibrahimsn smooth-bottom-bar library: only the members this app calls.
package me.ibrahimsn.lib;

public interface OnItemSelectedListener {
    boolean onItemSelect(int pos);
}
