/*
 * Holds one installation record as public mutable fields with no methods, so any code can set or
 * read them directly.
 */
package com.solvato.mobilecheckpoint.object;

public class Installation {
    public String id;
    public String name;
    public String description;
    public int timeZone;
    public boolean installationUserIsInstallationOwner;
    public boolean installationUserIsInstallationAdministrator;
    public boolean canWrite;
    public String creationTime;
}
