package com.solrovia.nsaba.entity;

/** A product's colour; the server sends none for the products this app sells. */
public class ColorItem {
}
