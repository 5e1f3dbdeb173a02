/*
 * Holds one service record in public fields; implementing Serializable lets instances pass through
 * Java serialization.
 */
package com.solvato.mobilecheckpoint.object;

import java.io.Serializable;

public class Service implements Serializable {
    public int id;
    public int organizationId;
    public String name;
    public int serviceType;
    public int delay;
}
