/*
 * Plain data holder pairing an image URL with a target URL.
 */
package com.meltetec.rush2.model;

public class Ad {
     public String img_url;
     public String url;
}
