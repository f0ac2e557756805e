/*
 * A plain name-and-value pair, filled by GetPropertiesTask.
 */
package com.solrovia.nsaba.entity;

/** One option of a product, e.g. "Cover": "Leather". */
public class OptionInfo {
    public String name;
    public String value;
}
