/*
 * One parsed row; count stays null when its column was "-".
 */
package com.selrovio.tsv;

public class TsvRecord {
    public String name;
    public String code;
    public int width;
    public int height;
    public Integer count;
}
