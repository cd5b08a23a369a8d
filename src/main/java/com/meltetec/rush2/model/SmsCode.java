/*
 * Single-field holder for a code string.
 */
package com.meltetec.rush2.model;

public class SmsCode {
    public String code;
}
