/*
 * Pairs a name string with a Class object for type T.
 */
package com.quarinor.mobilecbb.sport.model;

public class LabItem<T>{
    public String name;
    public Class<T> target;
    public LabItem(String name ,Class<T> target){
        this.name = name;
        this.target = target;
    }
}
