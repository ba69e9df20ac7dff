/*
 * Plain result holder with an untyped payload, a message and an integer status.
 */
package com.quarinor.mobilecbb.sport.model;

public class BaseResult {
    public Object data;
    public String message;
    public int status;


}
