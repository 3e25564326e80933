/*
 * Declares an empty XMLData class in this package, holding no members.
 */
package com.evrorix.unit.net;

public class XMLData {
}
