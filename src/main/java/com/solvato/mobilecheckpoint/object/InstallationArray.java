/*
 * Pairs a total count with a list of Installation records; total is stored separately and is not
 * derived from the size of data.
 */
package com.solvato.mobilecheckpoint.object;

import java.util.ArrayList;

public class InstallationArray {
    public int total;
    public ArrayList<Installation> data;
}
