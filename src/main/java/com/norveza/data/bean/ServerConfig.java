/*
 * Holds twelve server addresses in a 3×4 array, filled through setters named by row and column.
 * The getters read the same cells under standby names. getStandbyServer reads cell [0][0],
 * getStandbyServer1 to 3 read the rest of row 0, and the 1x and 2x getters read rows 1 and 2.
 * Cells never set stay null.
 */
package com.norveza.data.bean;

/**
 * One server line: three servers (0 main, 1 and 2 standby), each with four mirrors.
 */
public class ServerConfig {
    private final String[][] servers = new String[3][4];
    /**
     * Stored as text and not read back by any getter here.
     */
    private String index;

    public void setIndex(String value) { index = value; }

    public void setServer00(String value) { servers[0][0] = value; }
    public void setServer01(String value) { servers[0][1] = value; }
    public void setServer02(String value) { servers[0][2] = value; }
    public void setServer03(String value) { servers[0][3] = value; }
    public void setServer10(String value) { servers[1][0] = value; }
    public void setServer11(String value) { servers[1][1] = value; }
    public void setServer12(String value) { servers[1][2] = value; }
    public void setServer13(String value) { servers[1][3] = value; }
    public void setServer20(String value) { servers[2][0] = value; }
    public void setServer21(String value) { servers[2][1] = value; }
    public void setServer22(String value) { servers[2][2] = value; }
    public void setServer23(String value) { servers[2][3] = value; }

    /**
     * Returns row 0, column 0, the main server's first mirror, whatever the getter's name says.
     */
    public String getStandbyServer() { return servers[0][0]; }
    public String getStandbyServer1() { return servers[0][1]; }
    public String getStandbyServer2() { return servers[0][2]; }
    public String getStandbyServer3() { return servers[0][3]; }
    /**
     * Row 1 starts here: the digits after "StandbyServer1" give the column, so getStandbyServer12
     * reads [1][2].
     */
    public String getStandbyServer10() { return servers[1][0]; }
    public String getStandbyServer11() { return servers[1][1]; }
    public String getStandbyServer12() { return servers[1][2]; }
    public String getStandbyServer13() { return servers[1][3]; }
    public String getStandbyServer20() { return servers[2][0]; }
    public String getStandbyServer21() { return servers[2][1]; }
    public String getStandbyServer22() { return servers[2][2]; }
    public String getStandbyServer23() { return servers[2][3]; }
}
