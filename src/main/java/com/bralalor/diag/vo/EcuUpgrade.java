/*
 * Empty class with no fields or methods, usable only as a type.
 */
package com.bralalor.diag.vo;

public class EcuUpgrade {
}
