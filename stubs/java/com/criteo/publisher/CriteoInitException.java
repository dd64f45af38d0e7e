// Stand-in for the Criteo SDK (not served): init failure.
package com.criteo.publisher;

public class CriteoInitException extends Exception { public CriteoInitException(String m) { super(m); } }
