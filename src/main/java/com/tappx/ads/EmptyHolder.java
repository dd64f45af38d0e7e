package com.tappx.ads;

/**
 * Declares no members, so instances carry only their identity.
 */
public class EmptyHolder
{
}
