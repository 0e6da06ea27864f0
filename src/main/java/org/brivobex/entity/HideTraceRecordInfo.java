/*
 * Declares an empty class that has no fields, constructors or methods.
 */
package org.brivobex.entity;

public class HideTraceRecordInfo {
}
