/*
 * Operation that maps one Object to another through transform.
 */
package com.cyleren;

public interface Transformer extends Operation {
    Object transform(Object input);
}
