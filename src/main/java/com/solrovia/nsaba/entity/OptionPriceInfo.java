/*
 * Filled by GetPropertiesTask; price is NaN when the answer has no number for it.
 */
package com.solrovia.nsaba.entity;

/** What an option adds to a product's price. */
public class OptionPriceInfo {
    public String option;
    public double price;
}
