/*
 * Holds one service point record in public fields, including the installationId it belongs to;
 * unlike Service it is not Serializable.
 */
package com.solvato.mobilecheckpoint.object;

public class ServicePoint {
    public int id;
    public String name;
    public String description;
    public int type;
    public int controllerType;
    public int timeZone;
    public String secret;

    public int installationId;

    public boolean autoDetectDirection;
}
