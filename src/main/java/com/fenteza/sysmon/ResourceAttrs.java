/*
 * Declares an empty final class with no members.
 */
package com.fenteza.sysmon;

public final class ResourceAttrs {
}
