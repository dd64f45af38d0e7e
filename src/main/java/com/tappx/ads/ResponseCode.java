/*
 * Response outcomes, each stored by ConfigJsonMapper under its own cd_ key.
 */
package com.tappx.ads;

public enum ResponseCode {
    HTTP_200, 
    HTTP_204_NOFILL, 
    HTTP_400, 
    HTTP_408, 
    HTTP_500, 
    HTTP_502, 
    HTTP_503, 
    CERTIFICATE_ERROR, 
    OTHER;
}
