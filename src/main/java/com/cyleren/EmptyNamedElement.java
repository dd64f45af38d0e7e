/*
 * NamedElement subclass whose constructor always passes an empty string upward.
 */
package com.cyleren;

public final class EmptyNamedElement extends NamedElement {
    public EmptyNamedElement() {
        super("");
    }
}
